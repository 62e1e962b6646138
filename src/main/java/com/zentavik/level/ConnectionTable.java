package com.zentavik.level;

import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Keeps everything which needs to know what ends can connect to other ends
 * 
 * It allows loading and selecting connection tables
 *
 */
public class ConnectionTable {
  
  /**
   * The array contains all information about which end can be linked to other ends for all TileTypes, rotations and ends of the tile.
   * 
   * The semantics are:
   * 
   * TABLE[tile1Type][tile1Rotation][tile2Type][tile2Rotation] =
   * 
   * an array of how the other ends of the alternative ends of tile2 contribute to each end tile1.
   * 
   */
  public static int[][][][][] table = null;   
  private final static ConnectionTable instance = new ConnectionTable();
  
  public static ConnectionTable getInstance() {
    return instance;
  }
  
  public void loadFrom(InputStream dataIS) {
    try {
      // On any failure, including a stream holding another type, the stack trace is printed and
      // table keeps its previous value, which is null before any load.
      table = (int[][][][][])new ObjectInputStream(dataIS).readObject();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void loadDefault() {
    table = TableBuilder.buildTable();
  }

}
