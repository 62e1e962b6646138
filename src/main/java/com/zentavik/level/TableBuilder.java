package com.zentavik.level;

import java.lang.reflect.Array;

/**
 * Responsible for filling up a new ConnectionTable.
 * Uses the reflection API!
 * @see ConnectionTable
 */
public class TableBuilder {

  /**
   * Types 0, 3, 4 and 5 are absent, so their parts of the built table stay null. Order matters: a
   * pair is derived from its rotation 0 data when first reached with the earlier type as tt1. It
   * is mirrored when reached the other way round.
   */
  public static final int[] iterationOrder = {1, 6, 7, 8, 2, 9, 10, 11, 12, 13, 14};
  
  /**
   * Constructs an empty table of the proper size and fills it with data for the default starting configuration
   */
  public static int[][][][][] buildTable() {
    
    // Only the four outer dimensions are allocated. Every int[] leaf starts null, so any
    // combination not written stays null, including rotations at or above the type's portCounts.
    Object object  = Array.newInstance(int[].class, 15, 4, 15, 4);
    
    int table[][][][][] = (int[][][][][])object;
    
    // Rotation 0 entries are written for each type against itself and every type after it in
    // iterationOrder, one per rotation of the second type (only index 0 for type 10). A missing
    // one can make the rotation loop below throw NullPointerException.
    table[1][0][1][0] = new int[]{1,0,1,0};
    table[1][0][1][1] = new int[]{0,0,0,0};
    
    table[1][0][6][0] = new int[]{1,0,0,0};
    table[1][0][6][1] = new int[]{1,0,0,0};
    table[1][0][6][2] = new int[]{0,0,1,0};
    table[1][0][6][3] = new int[]{0,0,1,0};
    
    table[1][0][2][0] = new int[]{0,0,0,0};
    table[1][0][2][1] = new int[]{0,0,0,0};
    
    table[1][0][7][0] = new int[]{1,0,0,0};
    table[1][0][7][1] = new int[]{0,0,0,0};
    table[1][0][7][2] = new int[]{0,0,1,0};
    table[1][0][7][3] = new int[]{0,0,0,0};
    
    table[1][0][8][0] = new int[]{0,0,1,0};
    table[1][0][8][1] = new int[]{0,0,0,0};
    table[1][0][8][2] = new int[]{1,0,0,0};
    table[1][0][8][3] = new int[]{0,0,0,0};
    
    table[1][0][9][0] = new int[]{1,0,1,0};
    table[1][0][9][1] = new int[]{1,0,0,0};
    table[1][0][9][2] = new int[]{1,0,1,0};
    table[1][0][9][3] = new int[]{0,0,1,0};
    
    table[1][0][10][0] = new int[]{1,0,1,0};
    
    table[1][0][11][0] = new int[]{1,0,0,0};
    table[1][0][11][1] = new int[]{0,0,0,0};
    table[1][0][11][2] = new int[]{0,0,1,0};
    table[1][0][11][3] = new int[]{0,0,0,0};
    
    table[1][0][12][0] = new int[]{1,0,0,0};
    table[1][0][12][1] = new int[]{0,0,1,0};
    table[1][0][12][2] = new int[]{0,0,1,0};
    table[1][0][12][3] = new int[]{1,0,0,0};
    
    table[1][0][13][0] = new int[]{1,0,0,0};
    table[1][0][13][1] = new int[]{1,0,0,0};
    table[1][0][13][2] = new int[]{0,0,1,0};
    table[1][0][13][3] = new int[]{0,0,1,0};
    
    table[1][0][14][0] = new int[]{0,0,0,0};
    table[1][0][14][1] = new int[]{0,0,0,0};
    table[1][0][14][2] = new int[]{0,0,0,0};
    table[1][0][14][3] = new int[]{0,0,0,0};
    
    // TYPE 6
    
    table[6][0][7][0] = new int[]{0,0,0,0};
    table[6][0][7][1] = new int[]{0,1,0,0};
    table[6][0][7][2] = new int[]{0,0,1,0};
    table[6][0][7][3] = new int[]{0,0,0,0};
    
    table[6][0][8][0] = new int[]{0,0,1,0};
    table[6][0][8][1] = new int[]{0,0,0,0};
    table[6][0][8][2] = new int[]{0,0,0,0};
    table[6][0][8][3] = new int[]{0,1,0,0};
    
    table[6][0][6][0] = new int[]{0,0,0,0};
    table[6][0][6][1] = new int[]{0,1,0,0};
    table[6][0][6][2] = new int[]{0,1,1,0};
    table[6][0][6][3] = new int[]{0,0,1,0};
    
    table[6][0][2][0] = new int[]{0,0,0,0};
    table[6][0][2][1] = new int[]{0,0,0,0};
    
    table[6][0][9][0] = new int[]{0,0,1,0};
    table[6][0][9][1] = new int[]{0,1,0,0};
    table[6][0][9][2] = new int[]{0,1,1,0};
    table[6][0][9][3] = new int[]{0,1,1,0};
    
    table[6][0][10][0] = new int[]{0,1,1,0};
    
    table[6][0][11][0] = new int[]{0,0,0,0};
    table[6][0][11][1] = new int[]{0,1,0,0};
    table[6][0][11][2] = new int[]{0,0,1,0};
    table[6][0][11][3] = new int[]{0,0,0,0};
    
    table[6][0][12][0] = new int[]{0,1,0,0};
    table[6][0][12][1] = new int[]{0,1,1,0};
    table[6][0][12][2] = new int[]{0,0,1,0};
    table[6][0][12][3] = new int[]{0,0,0,0};
    
    table[6][0][13][0] = new int[]{0,0,0,0};
    table[6][0][13][1] = new int[]{0,1,0,0};
    table[6][0][13][2] = new int[]{0,1,1,0};
    table[6][0][13][3] = new int[]{0,0,1,0};
    
    table[6][0][14][0] = new int[]{0,0,0,0};
    table[6][0][14][1] = new int[]{0,0,0,0};
    table[6][0][14][2] = new int[]{0,0,0,0};
    table[6][0][14][3] = new int[]{0,0,0,0};
    
    // TYPE 7
    
    table[7][0][7][0] = new int[]{0,0,0,0};
    table[7][0][7][1] = new int[]{0,0,0,0};
    table[7][0][7][2] = new int[]{0,1,1,0};
    table[7][0][7][3] = new int[]{0,0,0,0};
    
    table[7][0][8][0] = new int[]{0,0,1,0};
    table[7][0][8][1] = new int[]{0,0,0,0};
    table[7][0][8][2] = new int[]{0,1,0,0};
    table[7][0][8][3] = new int[]{0,0,0,0};
    
    table[7][0][2][0] = new int[]{0,0,0,0};
    table[7][0][2][1] = new int[]{0,1,0,0};
    
    table[7][0][9][0] = new int[]{0,0,1,0};
    table[7][0][9][1] = new int[]{0,0,0,0};
    table[7][0][9][2] = new int[]{0,0,1,0};
    table[7][0][9][3] = new int[]{0,0,1,0};
    
    table[7][0][10][0] = new int[]{0,0,1,0};
    
    table[7][0][11][0] = new int[]{0,1,0,0};
    table[7][0][11][1] = new int[]{0,0,0,0};
    table[7][0][11][2] = new int[]{0,1,1,0};
    table[7][0][11][3] = new int[]{0,0,0,0};
    
    table[7][0][12][0] = new int[]{0,0,0,0};
    table[7][0][12][1] = new int[]{0,0,1,0};
    table[7][0][12][2] = new int[]{0,1,1,0};
    table[7][0][12][3] = new int[]{0,0,0,0};
    
    table[7][0][13][0] = new int[]{0,1,0,0};
    table[7][0][13][1] = new int[]{0,0,0,0};
    table[7][0][13][2] = new int[]{0,0,1,0};
    table[7][0][13][3] = new int[]{0,0,1,0};
    
    table[7][0][14][0] = new int[]{0,0,0,0};
    table[7][0][14][1] = new int[]{0,0,0,0};
    table[7][0][14][2] = new int[]{0,1,0,0};
    table[7][0][14][3] = new int[]{0,1,0,0};
    
    // TYPE 8
    
    table[8][0][8][0] = new int[]{0,0,0,0};
    table[8][0][8][1] = new int[]{0,0,0,0};
    table[8][0][8][2] = new int[]{1,1,0,0};
    table[8][0][8][3] = new int[]{0,0,0,0};
    
    table[8][0][2][0] = new int[]{0,0,0,0};
    table[8][0][2][1] = new int[]{0,1,0,0};
    
    table[8][0][9][0] = new int[]{1,0,0,0};
    table[8][0][9][1] = new int[]{1,0,0,0};
    table[8][0][9][2] = new int[]{1,0,0,0};
    table[8][0][9][3] = new int[]{0,0,0,0};
    
    table[8][0][10][0] = new int[]{1,0,0,0};
    
    table[8][0][11][0] = new int[]{1,1,0,0};
    table[8][0][11][1] = new int[]{0,0,0,0};
    table[8][0][11][2] = new int[]{0,1,0,0};
    table[8][0][11][3] = new int[]{0,0,0,0};
    
    table[8][0][12][0] = new int[]{1,0,0,0};
    table[8][0][12][1] = new int[]{0,0,0,0};
    table[8][0][12][2] = new int[]{0,1,0,0};
    table[8][0][12][3] = new int[]{1,0,0,0};
    
    table[8][0][13][0] = new int[]{1,1,0,0};
    table[8][0][13][1] = new int[]{1,0,0,0};
    table[8][0][13][2] = new int[]{0,0,0,0};
    table[8][0][13][3] = new int[]{0,0,0,0};
    
    table[8][0][14][0] = new int[]{0,0,0,0};
    table[8][0][14][1] = new int[]{0,0,0,0};
    table[8][0][14][2] = new int[]{0,1,0,0};
    table[8][0][14][3] = new int[]{0,1,0,0};
    
    // TYPE 2
    
    table[2][0][2][0] = new int[]{1,0,1,0};
    table[2][0][2][1] = new int[]{0,0,0,0};
    
    table[2][0][9][0] = new int[]{0,0,0,0};
    table[2][0][9][1] = new int[]{0,0,0,0};
    table[2][0][9][2] = new int[]{0,0,0,0};
    table[2][0][9][3] = new int[]{0,0,0,0};
    
    table[2][0][10][0] = new int[]{0,0,0,0};
    
    table[2][0][11][0] = new int[]{0,0,0,0};
    table[2][0][11][1] = new int[]{1,0,1,0};
    table[2][0][11][2] = new int[]{0,0,0,0};
    table[2][0][11][3] = new int[]{1,0,1,0};
    
    table[2][0][12][0] = new int[]{0,0,0,0};
    table[2][0][12][1] = new int[]{1,0,0,0};
    table[2][0][12][2] = new int[]{0,0,0,0};
    table[2][0][12][3] = new int[]{0,0,1,0};
    
    table[2][0][13][0] = new int[]{0,0,0,0};
    table[2][0][13][1] = new int[]{0,0,1,0};
    table[2][0][13][2] = new int[]{0,0,0,0};
    table[2][0][13][3] = new int[]{1,0,0,0};
    
    table[2][0][14][0] = new int[]{0,0,1,0};
    table[2][0][14][1] = new int[]{1,0,0,0};
    table[2][0][14][2] = new int[]{1,0,0,0};
    table[2][0][14][3] = new int[]{0,0,1,0};
    
    // TYPE 9

    table[9][0][9][0] = new int[]{1,0,1,0};
    table[9][0][9][1] = new int[]{1,1,0,0};
    table[9][0][9][2] = new int[]{1,1,1,0};
    table[9][0][9][3] = new int[]{0,1,1,0};
    
    table[9][0][10][0] = new int[]{1,1,1,0};
    
    table[9][0][11][0] = new int[]{1,0,0,0};
    table[9][0][11][1] = new int[]{0,1,0,0};
    table[9][0][11][2] = new int[]{0,0,1,0};
    table[9][0][11][3] = new int[]{0,0,0,0};
    
    table[9][0][12][0] = new int[]{1,1,0,0};
    table[9][0][12][1] = new int[]{0,1,1,0};
    table[9][0][12][2] = new int[]{0,0,1,0};
    table[9][0][12][3] = new int[]{1,0,0,0};
    
    table[9][0][13][0] = new int[]{1,0,0,0};
    table[9][0][13][1] = new int[]{1,1,0,0};
    table[9][0][13][2] = new int[]{0,1,1,0};
    table[9][0][13][3] = new int[]{0,0,1,0};
    
    table[9][0][14][0] = new int[]{0,0,0,0};
    table[9][0][14][1] = new int[]{0,0,0,0};
    table[9][0][14][2] = new int[]{0,0,0,0};
    table[9][0][14][3] = new int[]{0,0,0,0};
    
    // TYPE 10
    
    table[10][0][10][0] = new int[]{1,1,1,1};
    
    table[10][0][11][0] = new int[]{1,0,0,0};
    table[10][0][11][1] = new int[]{0,1,0,0};
    table[10][0][11][2] = new int[]{0,0,1,0};
    table[10][0][11][3] = new int[]{0,0,0,1};
    
    table[10][0][12][0] = new int[]{1,1,0,0};
    table[10][0][12][1] = new int[]{0,1,1,0};
    table[10][0][12][2] = new int[]{0,0,1,1};
    table[10][0][12][3] = new int[]{1,0,0,1};
    
    table[10][0][13][0] = new int[]{1,0,0,1};
    table[10][0][13][1] = new int[]{1,1,0,0};
    table[10][0][13][2] = new int[]{0,1,1,0};
    table[10][0][13][3] = new int[]{0,0,1,1};
    
    table[10][0][14][0] = new int[]{0,0,0,0};
    table[10][0][14][1] = new int[]{0,0,0,0};
    table[10][0][14][2] = new int[]{0,0,0,0};
    table[10][0][14][3] = new int[]{0,0,0,0};
    
    // TYPE 11
       
    table[11][0][11][0] = new int[]{0,1,0,1};
    table[11][0][11][1] = new int[]{0,0,0,0};
    table[11][0][11][2] = new int[]{0,1,1,1};
    table[11][0][11][3] = new int[]{0,0,0,0};
    
    table[11][0][12][0] = new int[]{0,0,0,1};
    table[11][0][12][1] = new int[]{0,0,1,0};
    table[11][0][12][2] = new int[]{0,1,1,0};
    table[11][0][12][3] = new int[]{0,0,0,0};
    
    table[11][0][13][0] = new int[]{0,1,0,0};
    table[11][0][13][1] = new int[]{0,0,0,0};
    table[11][0][13][2] = new int[]{0,0,1,1};
    table[11][0][13][3] = new int[]{0,0,1,0};
    
    table[11][0][14][0] = new int[]{0,0,0,1};
    table[11][0][14][1] = new int[]{0,0,0,1};
    table[11][0][14][2] = new int[]{0,1,0,0};
    table[11][0][14][3] = new int[]{0,1,0,0};
    
    // TYPE 12
    
    table[12][0][12][0] = new int[]{0,0,0,0};
    table[12][0][12][1] = new int[]{0,0,1,0};
    table[12][0][12][2] = new int[]{0,1,1,1};
    table[12][0][12][3] = new int[]{0,0,0,1};
    
    table[12][0][13][0] = new int[]{0,1,0,1};
    table[12][0][13][1] = new int[]{0,0,0,0};
    table[12][0][13][2] = new int[]{0,0,1,0};
    table[12][0][13][3] = new int[]{0,0,1,1};
    
    table[12][0][14][0] = new int[]{0,0,0,0};
    table[12][0][14][1] = new int[]{0,0,0,0};
    table[12][0][14][2] = new int[]{0,1,0,0};
    table[12][0][14][3] = new int[]{0,1,0,0};
    
    // TYPE 13
    
    table[13][0][13][0] = new int[]{0,0,0,0};
    table[13][0][13][1] = new int[]{0,1,0,0};
    table[13][0][13][2] = new int[]{0,1,1,1};
    table[13][0][13][3] = new int[]{0,0,1,0};
    
    table[13][0][14][0] = new int[]{0,0,0,1};
    table[13][0][14][1] = new int[]{0,0,0,1};
    table[13][0][14][2] = new int[]{0,0,0,0};
    table[13][0][14][3] = new int[]{0,0,0,0};
    
    // TYPE 14
    
    table[14][0][14][0] = new int[]{0,0,0,0};
    table[14][0][14][1] = new int[]{1,0,0,0};
    table[14][0][14][2] = new int[]{1,1,0,0};
    table[14][0][14][3] = new int[]{0,1,0,0};
    
    // done[a][b] marks that pair (a, b) was derived from its rotation 0 data; the reverse pair (b,
    // a) is then filled by mirroring instead.
    boolean[][] done = (boolean[][])Array.newInstance(boolean.class, 15, 15);
    
    for (int tt1:iterationOrder) {
      for (int tt2:iterationOrder) {
        // This is true only when tt2 came earlier in iterationOrder, so all its rotations against
        // tt1 are already filled. A type paired with itself is never mirrored, because
        // done[tt1][tt1] is set only in the other branch.
        if (done[tt2][tt1]) {
          
          // fill anything we copied from what we calculated for the inverse.
          for (int r1=0; r1<=TileType.portCounts[tt1]-1; r1++) {
            for (int r2 = 0; r2<=TileType.portCounts[tt2]-1; r2++) {
              // The mirrored entry is the reverse entry with positions 0 and 2 swapped, and 1 and
              // 3 swapped, so {1,1,0,0} becomes {0,0,1,1}. This loop also fills rotation 0, which
              // is never written by hand for this direction.
              table[tt1][r1][tt2][r2] = new int[4];
              table[tt1][r1][tt2][r2][0] = table[tt2][r2][tt1][r1][2];
              table[tt1][r1][tt2][r2][1] = table[tt2][r2][tt1][r1][3];
              table[tt1][r1][tt2][r2][2] = table[tt2][r2][tt1][r1][0];
              table[tt1][r1][tt2][r2][3] = table[tt2][r2][tt1][r1][1];
            }
          }
        } else {
          
          done[tt1][tt2]=true;
          
          // fill the other rotations of tt1 from its rotation 0 entries given above.
          for (int r1 = 1; r1 <= TileType.portCounts[tt1]-1; r1++) {
            // Rotation 0 is kept as written. For a tt1 with a single rotation, such as type 10,
            // nothing is derived here.
            for (int r2 = 0; r2 <= TileType.portCounts[tt2]-1; r2++) {
              table[tt1][r1][tt2][r2] = new int[4];
              // Rotating tile1 by r1 reads its rotation 0 entry with tt2's rotation shifted back
              // by r1 and each end shifted back by r1. Example with portCounts[tt2] = 4, r1 = 1
              // and r2 = 0: tt2 rotation (8 - 1 + 0) % 4 = 3, and end 1 reads end 0, so {1,0,0,0}
              // becomes {0,1,0,0}. The 2 * portCounts[tt2] term keeps the sum non-negative when
              // tt2 has 2 or 4 rotations. With 1 rotation the sum can reach -1, but -1 % 1 is 0 in
              // Java, so the index is still 0. Ends always wrap by 4, whatever portCounts says.
              table[tt1][r1][tt2][r2][0] = table[tt1][0][tt2][((2 * TileType.portCounts[tt2] - r1 + r2) % TileType.portCounts[tt2])][(0 - r1 + 4) % 4];
              table[tt1][r1][tt2][r2][1] = table[tt1][0][tt2][((2 * TileType.portCounts[tt2] - r1 + r2) % TileType.portCounts[tt2])][(1 - r1 + 4) % 4];
              table[tt1][r1][tt2][r2][2] = table[tt1][0][tt2][((2 * TileType.portCounts[tt2] - r1 + r2) % TileType.portCounts[tt2])][(2 - r1 + 4) % 4];
              table[tt1][r1][tt2][r2][3] = table[tt1][0][tt2][((2 * TileType.portCounts[tt2] - r1 + r2) % TileType.portCounts[tt2])][(3 - r1 + 4) % 4];
            }
          }
        }
      }
    }
    
    return table;
  
  }
}
