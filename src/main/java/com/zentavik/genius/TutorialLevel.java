/*
 * Sets up the timed tutorial level with key tuto and category normal: limit 5, a 20×20 board,
 * seven colors, hints on, and moveLimit left at 0. It is the only preset that allocates its own
 * group and rule arrays in the constructor. setup then fills one group of types 1 to 4, each
 * type's rule grids and group sizes, and finally groupIndex, so setup must run before positionOf
 * or groupSize.
 */
package com.zentavik.genius;

public class TutorialLevel extends LevelSpec
{
    public TutorialLevel()
    {
        super();
        category="normal";
        levelKey="tuto";
        limit=5;
        // defaultEnabled is declared below; it is false unless it is set before construction.
        enabled=defaultEnabled;
            timed=true;
            colorCount=7;
            hintEnabled=true;
            boardWidth = 20;
            boardHeight = 20;
            threshold1 = 45;
            threshold2 = 45;
            // Row 0 of groups is never filled, and setup only walks from row 1.
            groups=new int[2][];
            groupIndex=new int[6];
            groupSizes=new int[6][];
            groupScores=new int[6];
            extraRulesA=new int[6][][][];
            extraRulesB=new int[6][][];
            rulesA=new int[6][][][];
            rulesB=new int[6][][][];
    }

    public static boolean defaultEnabled;

    public void setup(){
        groups[1]=new int[]{1,2,3,4};
        rulesA[1]=new int[][][]{{{6,1},{6,0},},{{6,1},{6,0},}};
        rulesB[1]=new int[][][]{{{6,1},{6,0}},{{6,2},{6,2}}};
        groupSizes[1]=new int[]{2,2};

        rulesA[2]=new int[][][]{{{6,0},{6,3}},{{6,1},{6,2},}};
        rulesB[2]=new int[][][]{{{6,0},{6,3}},{{6,3},{6,2}}};
        groupSizes[2]=new int[]{3,1};
        
        
        rulesA[3]=new int[][][]{{{6,0},{6,1}},{{6,2},{6,3}}};
        rulesB[3]=new int[][][]{{{6,1},{6,1}},{{6,2},{6,0}}};
        groupSizes[3]=new int[]{2,1,1};
        
        rulesA[4]=new int[][][]{{{6,3},{6,1}},{{6,1},{6,3}}};
        rulesB[4]=new int[][][]{{{6,0},{6,1}},{{6,2},{6,3}}};
        groupSizes[4]=new int[]{4};
        
        // Puts types 1 to 4 in group 1, so, for example, groupSize(2)=4 and positionOf(3)=3.
        for(int i=1;i<groups.length;i++)
        { for(int j=0;j<groups[i].length;j++)
                  {
                      groupIndex[groups[i][j]]=i;
                  }
        }
    }

}
