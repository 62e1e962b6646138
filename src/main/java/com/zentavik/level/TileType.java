/*
 * Assigns each five-character type code a number from 0 to 14, keeps the reverse lookup in
 * typeNames, and records in portCounts how many rotations each type has. TableBuilder uses those
 * counts to bound and wrap rotation indexes.
 */
package com.zentavik.level;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the different TileTypes possible and the number of distinct rotations each type has.
 * 
 *
 */
public class TileType {

  public static final String[] typeNames = new String[15]; 
  public static final int[] portCounts = new int[15];   
  
  public static final Map<String, Integer> typeCodes;
  
  static {
    Map<String, Integer> typeCodes_temp = new HashMap<>(); 
    typeCodes_temp.put("NONE_", 0);
    typeCodes_temp.put("L1___", 1);
    typeCodes_temp.put("L2___", 2);
    typeCodes_temp.put("LH1__", 3);
    typeCodes_temp.put("LH2__", 4);
    typeCodes_temp.put("LH3__", 5);
    typeCodes_temp.put("LH2C_", 6);
    typeCodes_temp.put("LH3C_", 7);
    typeCodes_temp.put("LH3CX", 8);
    typeCodes_temp.put("LLHC_", 9);
    typeCodes_temp.put("CROSS", 10);
    typeCodes_temp.put("L5___", 11);
    typeCodes_temp.put("L4F__", 12);
    typeCodes_temp.put("L4FX_", 13);
    typeCodes_temp.put("L4H__", 14);
    typeCodes = Collections.unmodifiableMap(typeCodes_temp);
    // The codes map to distinct values 0 to 14, so each typeNames slot gets exactly one code.
    for (Map.Entry<String, Integer> entry : typeCodes_temp.entrySet()) {
      typeNames[entry.getValue()] = entry.getKey();
    }
    // Types 0 and 10 have one rotation, types 1 and 2 have two, and the rest have four.
    portCounts[0] = 1;
    portCounts[1] = 2;
    portCounts[2] = 2;
    portCounts[3] = 4;
    portCounts[4] = 4;
    portCounts[5] = 4;
    portCounts[6] = 4;
    portCounts[7] = 4;
    portCounts[8] = 4;
    portCounts[9] = 4;
    portCounts[10] = 1;
    portCounts[11] = 4;
    portCounts[12] = 4;
    portCounts[13] = 4;
    portCounts[14] = 4;
  }
  
  /**
   * Number of rotation steps needed to get from rotation to desiredRotation; always 0 for CROSS.
   */
  public static int rotationDistance(int tileType, int rotation, int desiredRotation) {
    // Otherwise it counts forward steps with wraparound: for type 6, rotation 3 to 1 gives (1 + 4
    // - 3) % 4 = 2, and rotation 1 to 3 gives (3 - 1) % 4 = 2.
    if (tileType == 10 || rotation == desiredRotation) return 0;
    return (rotation < desiredRotation)
        ? (desiredRotation - rotation) % portCounts[tileType]
        : (desiredRotation + portCounts[tileType] - rotation) % portCounts[tileType];
  }
}
