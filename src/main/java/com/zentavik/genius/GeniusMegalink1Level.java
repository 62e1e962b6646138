/*
 * Sets up the timed, special genius level with key g_megalink1: a 20×20 board, seven colors, 30
 * moves, no hints, thresholds of 75, locked at start.
 */
package com.zentavik.genius;

public class GeniusMegalink1Level extends LevelSpec
{
    public GeniusMegalink1Level()
    {
            category="genius";
            levelKey="g_megalink1";
            limit=50;
            enabled=true;
            timed=true;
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
