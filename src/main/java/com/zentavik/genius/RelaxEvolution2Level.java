/*
 * Sets up the untimed relax level with key r_evolution2: limit 80, a 20×20 board, seven colors, 30
 * moves, no hints, thresholds of 45.
 */
package com.zentavik.genius;

public class RelaxEvolution2Level extends LevelSpec
{
    public static boolean defaultEnabled;

    public RelaxEvolution2Level()
    {
        category="relax";
        levelKey="r_evolution2";
        limit=80;
        // defaultEnabled starts false and is copied only when an instance is built.
        enabled=defaultEnabled;
            timed=false;
            colorCount=7;
            boardWidth=20;
            boardHeight=20;
            threshold1=45;
            threshold2=45;
            hintEnabled=false;
            moveLimit=30;
            currentMoves=moveLimit;
            unlocked=true;
    }
}
