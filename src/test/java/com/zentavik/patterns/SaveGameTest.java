/*
 * Checks SaveGame.unionWith, which builds a merged save from a local and a remote one and leaves
 * the receiver as it was. Each field is set differently on the two sides, so the assertions show
 * which side, or which value, each merge rule keeps.
 */
package com.zentavik.patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The merge of the local and the remote save. */
public class SaveGameTest {

    @Test
    public void unionKeepsTheBestOfBothSaves() {
        // Both built from maps as Firebase gives them back: whole numbers are Long.
        SaveGame local = save(SaveGame.LEVELS_KEY, map("g_essential1", 5L, "r_karma1", 9L),
                SaveGame.INFO_LEVELS_KEY, map("g_essential2", 1L, "r_karma2", 2L),
                SaveGame.SCORE_ENCOURS_LEVELS_KEY, map("g_essential1", 40L), SaveGame.COINS_KEY, 10L,
                SaveGame.SCORE_GENIUS_KEY, 3000L, SaveGame.NB_MOVES_GENIUS_KEY, 50L, SaveGame.SCORE_RELAX_KEY, 100L,
                SaveGame.PRO_VERSION_KEY, true);
        SaveGame remote = save(SaveGame.LEVELS_KEY, map("g_essential1", 7L, "r_karma1", 2L),
                SaveGame.INFO_LEVELS_KEY, map("g_essential2", 0L, "r_karma2", 1L),
                SaveGame.SCORE_ENCOURS_LEVELS_KEY, map("g_essential1", 90L, "r_karma1", 30L), SaveGame.COINS_KEY, 25L,
                SaveGame.SCORE_GENIUS_KEY, 2000L, SaveGame.NB_MOVES_GENIUS_KEY, 80L, SaveGame.SCORE_RELAX_KEY, 400L,
                SaveGame.NEURASTYLE_ACTIVATED_KEY, true, SaveGame.INVITED_TYPE, 2L);

        SaveGame merged = local.unionWith(remote, false);

        // Levels keep the higher value: 5 against 7 gives 7, and 9 against 2 gives 9.
        assertEquals(7, merged.getLevelOfPack("g_essential1"));
        assertEquals(9, merged.getLevelOfPack("r_karma1"));
        // Status: local 1 and remote 0 give 1, and local 2 and remote 1 give 1.
        assertEquals(1, merged.getStatutOfPack("g_essential2"));
        assertEquals(1, merged.getStatutOfPack("r_karma2"));
        // The in-progress score keeps local's 40 over remote's 90, and a pack that only the remote
        // save has brings its 30.
        assertEquals(40, merged.getScoreEncoursOfPack("g_essential1"));
        assertEquals(30, merged.getScoreEncoursOfPack("r_karma1"));
        // With false, the coins are remote's 25 rather than local's 10.
        assertEquals(25, merged.getCoins());
        // The genius score keeps local's 3000, while its move count takes remote's 80.
        assertEquals(3000, merged.getScore_genius());
        assertEquals(80, merged.getNb_moves_genius());
        assertEquals(400, merged.getScore_relax());
        // A flag set on either side stays set; facebook_liked, set on neither side, reads false.
        assertTrue(merged.getPro_version());
        assertTrue(merged.getNeurastyle_activated());
        assertFalse(merged.getFacebook_liked());
        assertEquals(2, merged.getInvited_type());
        // The receiver still holds its own values after the merge.
        assertEquals(5, local.getLevelOfPack("g_essential1"));
        assertEquals(10, local.getCoins());

        // With true, the same merge keeps local's 10 coins.
        assertEquals(10, local.unionWith(remote, true).getCoins());
    }

    private static SaveGame save(Object... keysAndValues) {
        return new SaveGame(map(keysAndValues));
    }

    /**
     * Pairs each even-indexed key, which must be a String, with the value after it; an odd count
     * fails at the last i + 1.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
