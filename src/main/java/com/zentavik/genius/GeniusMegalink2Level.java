/*
 * Sets up the untimed, special genius level with key g_megalink2: a 20×20 board, seven colors, 30
 * moves, no hints, thresholds of 75, locked at start.
 */
package com.zentavik.genius;

public class GeniusMegalink2Level extends LevelSpec
{
    public GeniusMegalink2Level()
    {
            category="genius";
            levelKey="g_megalink2";
            limit=50;
            enabled=true;
            // Apart from levelKey, this flag is the only value set here that differs from
            // GeniusMegalink1Level.
            timed=false;
            special=true;
            colorCount=7;
            hintEnabled=false;
            moveLimit=30;
            currentMoves=moveLimit;
            boardWidth=20;
            boardHeight=20;
            threshold1=75;
            threshold2=75;
            unlocked=false;
    }
    
}
