package com.zentavik.patterns.prefs;

public class LevelTable {

    /**
     * findLevel scans from the end, so entries must stay in ascending order of minXp.
     */
    public static GradeInfo levels[] = createLevels();

    static GradeInfo[] createLevels() {
        return new GradeInfo[]{
                new GradeInfo(0, 0, 0),
                new GradeInfo(1, 180, 3),
                new GradeInfo(2, 500, 0),
                new GradeInfo(3, 1500, 3),
                new GradeInfo(4, 2500, 5),
                new GradeInfo(5, 4000, 5),
                new GradeInfo(6, 6000, 5),
                new GradeInfo(7, 8000, 5),
                new GradeInfo(8, 10000, 5),
                new GradeInfo(9, 13000, 5),
                new GradeInfo(10, 16000, 5),
                new GradeInfo(11, 21000, 5),
                new GradeInfo(12, 30000, 5),
                new GradeInfo(13, 45000, 5),
                new GradeInfo(14, 65000, 5),
                new GradeInfo(15, 85000, 5),
                new GradeInfo(16, 105000, 5)
        };
    }

    /**
     * Returns the last entry whose minXp is at most points, so any score at or above the top
     * entry's minimum returns that top entry.
     */
    public static GradeInfo findLevel(final int points) {
        for (int i = levels.length - 1; i >= 0; i--) {
            // levels are sorted in ascending order of score,
            // so we start by the end.
            if (points >= levels[i].minXp) {
                return levels[i];
            }
        }
        // points < 0
        return levels[0];
    }
}
