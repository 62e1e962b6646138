/*
 * Sets up the special, untimed genius level with key g_link1: a 20×20 board, seven colors, 30
 * moves, no hints, and both thresholds at 75.
 */
package com.zentavik.genius;

public class GeniusLink1Level extends LevelSpec
{

    public GeniusLink1Level()
    {
        category="genius";
        levelKey="g_link1";
        limit=50;
        enabled=true;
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
        unlocked=true;
    }

}
