/*
 * Sets up the genius level with key g_essential2: untimed, a 20×20 board, eight colors, 30 moves,
 * no hints, and both thresholds at 65.
 */
package com.zentavik.genius;

public class GeniusEssential2Level extends LevelSpec
{
    public static boolean defaultEnabled=true;

    public GeniusEssential2Level()
    {
            category="genius";
            levelKey="g_essential2";
            limit=50;
            // defaultEnabled starts true and is copied only when an instance is built, so a later
            // change affects only new instances.
            enabled=defaultEnabled;
            timed=false;
            colorCount=8;
            hintEnabled=false;
            moveLimit=30;
            currentMoves=moveLimit;
            boardWidth=20;
            boardHeight=20;
            threshold1=65;
            threshold2=65;
            unlocked=true;
    }
    
}
