/*
 * Checks the grade that LevelTable.findLevel returns at its borders: 0 below 180 and for
 * negatives, 1 at 180, 15 at 104999, and 16 from 105000 up to Integer.MAX_VALUE.
 */
package com.zentavik.patterns.prefs;

import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTableTest {

    @Test
    public void findLevelTakesTheHighestGradeReached() {
        assertEquals(0, LevelTable.findLevel(-1).grade);
        assertEquals(0, LevelTable.findLevel(179).grade);
        assertEquals(1, LevelTable.findLevel(180).grade);
        assertEquals(15, LevelTable.findLevel(104999).grade);
        assertEquals(16, LevelTable.findLevel(105000).grade);
        assertEquals(16, LevelTable.findLevel(Integer.MAX_VALUE).grade);
    }
}
