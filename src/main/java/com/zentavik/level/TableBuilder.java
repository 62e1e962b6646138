/*
 * Builds the default connection table: a grid of four-element int arrays indexed by first tile
 * type, its rotation, second tile type and its rotation. Only rotation 0 of each type is written
 * by hand, against itself and every later type in iterationOrder. The loop then derives the
 * remaining rotations of the first type by shifting both the second type's rotation and the end
 * indices. It fills each reversed pair by shifting the ends by two places. TileType.portCounts
 * bounds how many rotations are filled per type, and ConnectionTable.loadDefault stores the result
 * in its static table.
 */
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
   * pair is derived from its rotation 0 data when first reached with the earlier type as type1. It
   * is mirrored when reached the other way round.
   */
  public static final int[] iterationOrder = {1, 6, 7, 8, 2, 9, 10, 11, 12, 13, 14};
  
  /**
   * Constructs an empty table of the proper size and fills it with data for the default starting configuration
   */
  public static int[][][][][] buildTable() {
    
    // The dimensions are type 0 to 14, rotation slot 0 to 3, other type and other rotation slot,
    // and the innermost int[] slots start null. Any entry not set below or by the loop stays null,
    // including every entry for types 0, 3, 4 and 5 and rotation slots at or above a type's
    // portCounts.
    int table[][][][][] = (int[][][][][])Array.newInstance(int[].class, 15, 4, 15, 4);
    
    // Each hand-written group gives rotation 0 of the first type against each rotation of the
    // second, one entry per rotation below that type's portCounts: four for most types, two for
    // types 1 and 2, one for type 10. A missing entry leaves a null that the derivation loop reads
    // and fails on.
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
    // Type 6 is not written against type 1: those pairs come from the (1, 6) entries above, since
    // type 1 is first in iterationOrder.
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
    // Type 7 is written only against itself and the types after it in iterationOrder (8, 2, 9 to
    // 14), and its pairs with 1 and 6 are mirrored.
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
    // Type 8 likewise skips types 1, 6 and 7, whose pairs with it are mirrored.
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
    // Type 2 has two rotations, so only rotation slots 0 and 1 are written for the second tile.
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
    
    // Type 10 has one rotation, so these rotation 0 rows are final for it: the derivation loop
    // runs no rotation1 step, and types 11 to 14 get their pairs with 10 by mirroring these.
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
    // Type 14 is last in iterationOrder, so only its pair with itself is written, and every other
    // pair with 14 as first type is mirrored.
    table[14][0][14][1] = new int[]{1,0,0,0};
    table[14][0][14][2] = new int[]{1,1,0,0};
    table[14][0][14][3] = new int[]{0,1,0,0};
    
    // done[a][b] records that pair (a, b) was derived from hand-written rotation 0 data. It starts
    // all false, and only the else branch sets it, so the later visit of (b, a) mirrors it.
    boolean[][] done = (boolean[][])Array.newInstance(boolean.class, 15, 15);
    
    // Both loops walk iterationOrder, so each ordered pair of listed types is visited exactly
    // once, and types 0, 3, 4 and 5 are never visited.
    for (int type1:iterationOrder) {
      for (int type2:iterationOrder) {
        // This is true only when type2 came earlier in iterationOrder, so all its rotations against
        // type1 are already filled. A type paired with itself is never mirrored, because
        // done[type1][type1] is set only in the other branch.
        if (done[type2][type1]) {
          
          // fill anything we copied from what we calculated for the inverse.
          for (int rotation1=0; rotation1<=TileType.portCounts[type1]-1; rotation1++) {
            // The bounds come from portCounts, so for a type1 with two rotations only slots 0 and
            // 1 are mirrored, and slots 2 and 3 stay null.
            for (int rotation2 = 0; rotation2<=TileType.portCounts[type2]-1; rotation2++) {
              // Rotation 0 of type1 is also produced here, since no hand-written entries exist for
              // this order of the pair.
              table[type1][rotation1][type2][rotation2] = new int[4];
              // Example: table[1][0][6][0] is {1,0,0,0}, so table[6][0][1][0] becomes {0,0,1,0},
              // with ends 0 and 2 trading places, as do 1 and 3. The source must already hold
              // every rotation of type2 against type1, which the earlier else-branch visit of
              // (type2, type1) produced.
              table[type1][rotation1][type2][rotation2][0] = table[type2][rotation2][type1][rotation1][2];
              table[type1][rotation1][type2][rotation2][1] = table[type2][rotation2][type1][rotation1][3];
              table[type1][rotation1][type2][rotation2][2] = table[type2][rotation2][type1][rotation1][0];
              table[type1][rotation1][type2][rotation2][3] = table[type2][rotation2][type1][rotation1][1];
            }
          }
        } else {
          
          // This is set before deriving so that the later visit with the types swapped takes the
          // mirror branch instead of deriving from rotation 0 data that was never written for that
          // order.
          done[type1][type2]=true;
          
          // fill the other rotations of type1 from its rotation 0 entries given above.
          for (int rotation1 = 1; rotation1 <= TileType.portCounts[type1]-1; rotation1++) {
            // Rotation 0 is kept as written. For a type1 with a single rotation, such as type 10,
            // nothing is derived here.
            for (int rotation2 = 0; rotation2 <= TileType.portCounts[type2]-1; rotation2++) {
              // With a two-rotation type2 such as type 2, rotation1 = 1 and rotation2 = 0 give
              // source rotation (4 - 1 + 0) % 2 = 1, so table[1][1][2][0] comes from
              // table[1][0][2][1] with its ends shifted by one.
              table[type1][rotation1][type2][rotation2] = new int[4];
              // Rotating tile1 by rotation1 reads its rotation 0 entry with type2's rotation shifted back
              // by rotation1 and each end shifted back by rotation1. Example with portCounts[type2] = 4, rotation1 = 1
              // and rotation2 = 0: type2 rotation (8 - 1 + 0) % 4 = 3, and end 1 reads end 0, so {1,0,0,0}
              // becomes {0,1,0,0}. The 2 * portCounts[type2] term keeps the sum non-negative when
              // type2 has 2 or 4 rotations. With 1 rotation the sum can reach -1, but -1 % 1 is 0 in
              // Java, so the index is still 0. Ends always wrap by 4, whatever portCounts says.
              table[type1][rotation1][type2][rotation2][0] = table[type1][0][type2][((2 * TileType.portCounts[type2] - rotation1 + rotation2) % TileType.portCounts[type2])][(0 - rotation1 + 4) % 4];
              table[type1][rotation1][type2][rotation2][1] = table[type1][0][type2][((2 * TileType.portCounts[type2] - rotation1 + rotation2) % TileType.portCounts[type2])][(1 - rotation1 + 4) % 4];
              table[type1][rotation1][type2][rotation2][2] = table[type1][0][type2][((2 * TileType.portCounts[type2] - rotation1 + rotation2) % TileType.portCounts[type2])][(2 - rotation1 + 4) % 4];
              table[type1][rotation1][type2][rotation2][3] = table[type1][0][type2][((2 * TileType.portCounts[type2] - rotation1 + rotation2) % TileType.portCounts[type2])][(3 - rotation1 + 4) % 4];
            }
          }
        }
      }
    }
    
    // The result still holds null slots for absent types and unused rotation slots, so callers
    // must index only within portCounts.
    return table;
  
  }
}
