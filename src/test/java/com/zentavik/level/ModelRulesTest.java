/*
 * Checks the game's rules without the database. For the genius and tutorial specs, each board must
 * reach its goal only in its target form. The connection table must keep single and double lines
 * apart and read the same from either side. The level codec must round trip, and each pack key
 * must give its spec.
 */
package com.zentavik.level;

import static org.junit.Assert.*;

import com.zentavik.genius.GeniusLevels;
import com.zentavik.genius.LevelSpec;
import com.zentavik.genius.TutorialLevel;
import com.zentavik.graph.RegionLabeler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the game rests on: regions, connections, level encoding and pack specs. */
public class ModelRulesTest {

    @BeforeClass
    public static void loadTable() {
        // ConnectionTable is a singleton filled once for the class, before any board is labelled
        // or the table is read.
        ConnectionTable.getInstance().loadDefault();
    }

    /**
     * Sizes of the regions labelRegions finds, in its order.
     */
    static int[] regionSizes(int[][][] board) {
        List<Map.Entry<Version, ArrayList>> regions = RegionLabeler.labelRegions(board);
        int[] sizes = new int[regions.size()];
        for (int i = 0; i < sizes.length; i++) sizes[i] = regions.get(i).getValue().size();
        return sizes;
    }

    @Test
    public void targetBoardsHaveTheGoalSizesAndStartBoardsDoNot() {
        for (LevelSpec spec : new LevelSpec[] {new GeniusLevels(), new TutorialLevel()}) {
            spec.setup();
            for (int l = 1; l < spec.rulesB.length; l++) {
                // Gaps in the arrays are skipped.
                if (spec.rulesB[l] == null) continue;
                assertArrayEquals(spec.levelKey + " " + l, spec.groupSizes[l], regionSizes(spec.rulesB[l]));
                // A start board must not already meet the goal, or the level would be solved
                // before any move.
                assertFalse(spec.levelKey + " " + l, Arrays.equals(spec.groupSizes[l], regionSizes(spec.rulesA[l])));
            }
        }
    }

    @Test
    public void singleGaugeEndsDoNotJoinDoubleGaugeEndsAndTheTableIsSymmetric() {
        // Indexes are type, rotation, other type, other rotation, then direction 0 to 3; the
        // checks below treat 0 as no join.
        int[][][][][] t = ConnectionTable.table;
        // A straight single line (1) beside a straight double line (2), both horizontal or vertical.
        for (int r1 = 0; r1 < 2; r1++)
            for (int r2 = 0; r2 < 2; r2++)
                for (int d = 0; d < 4; d++) assertEquals(0, t[1][r1][2][r2][d]);
        // Two single lines in line join.
        int joined = 0;
        // At least one direction must join two straight single lines in the same rotation.
        for (int d = 0; d < 4; d++) joined += t[1][0][1][0][d];
        assertTrue(joined > 0);
        // Symmetry: direction d from a to b must equal the opposite direction (d + 2) % 4 from b
        // to a, so 1 pairs with 3 and 0 with 2.
        for (int a : TableBuilder.iterationOrder)
            for (int ra = 0; ra < TileType.portCounts[a]; ra++)
                for (int b : TableBuilder.iterationOrder)
                    for (int rb = 0; rb < TileType.portCounts[b]; rb++)
                        for (int d = 0; d < 4; d++)
                            assertEquals(a + "/" + ra + " " + b + "/" + rb + " " + d,
                                    t[a][ra][b][rb][d], t[b][rb][a][ra][(d + 2) % 4]);
    }

    @Test
    public void levelCodecRoundTrips() {
        GeniusLevels spec = new GeniusLevels();
        spec.setup();
        int[][][] board = spec.rulesA[20];
        String json = new com.google.gson.Gson().toJson(LevelCodec.toStringGrid(board));
        // The quote shows the grid is written as strings, which parseTileGrid must read back to
        // the same ints.
        assertTrue(json.contains("\""));
        assertArrayEquals(board, LevelCodec.parseTileGrid(json));
        assertNull(LevelCodec.parseRowList(null));
        List<int[]> steps = Arrays.asList(new int[] {0, 1}, new int[] {2, 3});
        // Hint steps keep their order through toJson and parseRowList.
        List<int[]> back = LevelCodec.parseRowList(LevelCodec.toJson(steps));
        assertArrayEquals(steps.toArray(), back.toArray());
        assertEquals(2, LevelCodec.wrappedDistance(6, 3, 1));
        assertEquals(1, LevelCodec.wrappedDistance(1, 1, 0));
        assertEquals(0, LevelCodec.wrappedDistance(10, 0, 0));
    }

    @Test
    public void everyPackKeyGivesItsSpec() {
        String[] keys = {"g_essential1", "g_essential2", "g_link1", "g_link2", "r_karma1", "r_karma2", "r_evolution1",
                "r_evolution2", "g_megalink1", "g_megalink2", "r_niagara1", "r_niagara2", "tuto"};
        // Each of the 13 keys maps to a spec carrying that key and a positive limit; an unknown
        // key and null both give null.
        for (String key : keys) {
            LevelSpec spec = LevelSpec.fromKey(key);
            assertEquals(key, spec.levelKey);
            assertTrue(key, spec.limit > 0);
        }
        assertNull(LevelSpec.fromKey("nope"));
        assertNull(LevelSpec.fromKey(null));
        LevelSpec g = LevelSpec.fromKey("g_essential1");
        g.setup();
        assertEquals(4, g.groupSize(1));
        assertEquals(1, g.positionOf(5));
        assertEquals(3, g.positionOf(3));
        // groupSize must agree with the length of the group that groupIndex assigns to the level.
        assertEquals(g.groups[g.groupIndex[50]].length, g.groupSize(50));
    }
}
