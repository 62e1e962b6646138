/*
 * Sets up the untimed, unlocked genius level with key g_link2, with limit 200 and 30 moves; board
 * size, colors, thresholds and currentMoves stay 0.
 */
package com.zentavik.genius;

public class GeniusLink2Level extends LevelSpec
{
    public GeniusLink2Level()
    {
        category="genius";
        levelKey="g_link2";
        limit=200;
        enabled=true;
        timed=false;
        special=false;
        hintEnabled=false;
        moveLimit=30;
        unlocked=true;
    }
    
}
