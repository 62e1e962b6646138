/*
 * Sets up the untimed relax level with key r_karma1: limit 80, a 20×20 board, seven colors, 30
 * moves, thresholds of 45, and hints on, unlike the other relax presets.
 */
package com.zentavik.genius;

public class RelaxKarma1Level extends LevelSpec
{
    public static boolean defaultEnabled;

    public RelaxKarma1Level()
    {
        category="relax";
        levelKey="r_karma1";
        limit=80;
        enabled=defaultEnabled;
            timed=false;
            colorCount=7;
            boardWidth=20;
            boardHeight=20;
            threshold1=45;
            threshold2=45;
            hintEnabled=true;
            moveLimit=30;
            currentMoves=moveLimit;
            unlocked=true;
    }
    
}
