package com.zentavik.patterns.prefs;

/**
 * One grade of LevelTable: its number, the points (genius plus relax score) it needs, and the
 * coins paid when it is reached.
 */
public class GradeInfo {

    public final int grade;

    public final int minXp;

    public final int bonusCoins;

    public GradeInfo(int grade, int minXp, int bonusCoins) {
        this.grade = grade;
        this.minXp = minXp;
        this.bonusCoins = bonusCoins;
    }
}
