/*
 * Sets up the untimed relax level with key r_karma2: limit 80, a 20×20 board, seven colors, 30
 * moves, no hints, thresholds of 45.
 */
package com.zentavik.genius;

public class RelaxKarma2Level extends LevelSpec
{
    public static boolean defaultEnabled;

    public RelaxKarma2Level()
    {
        category="relax";
        levelKey="r_karma2";
        limit=80;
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

    /**
     * Maps every member type of groups[i] to i in groupIndex and skips row 0. The constructor
     * leaves both arrays null, so they must be assigned before this runs.
     */
    @Override
    public void setup()
    {
        for(int i=1;i<groups.length;i++)
        { for(int j=0;j<groups[i].length;j++)
                  {
                      groupIndex[groups[i][j]]=i;
                  }
        }
    }

}
