package com.zentavik.patterns.adapter;

/**
 * One row of ScoreAdapter: a level number, its score and its bonus.
 */
public class ScoreItem {

    public int level;

    public int score;

    public int bonus;

    public ScoreItem(int level, int score, int bonus) {
        this.level = level;
        this.score = score;
        this.bonus = bonus;
    }
}
