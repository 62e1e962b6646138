/*
 * Holds the public settings of a level, which each subclass constructor fills in; fromKey turns a
 * level key string into a new instance of the matching preset. The group data links each type
 * number to the partition in groups that contains it, through groupIndex. setup is an empty hook
 * that TutorialLevel and RelaxKarma2Level override to build that data. positionOf and groupSize
 * read the data, so setup must run first.
 */
package com.zentavik.genius;

public abstract class LevelSpec {

    public int boardHeight;

    public int boardWidth;

    public int colorCount;

    public int currentMoves;

    public String category;

    public int limit;

    public int moveLimit;

    public boolean enabled;

    public boolean unlocked;

    public boolean timed;

    public String levelKey;

    public boolean special = false;

    public boolean hintEnabled = false;

    public int[][] groups;

    /**
     * Indexed by type number and holds the index into groups of that type's partition.
     */
    public int[] groupIndex;

    public int[][][][] rulesB;

    public int[][][][] rulesA;

    public int[][] groupSizes;

    public int[] groupScores;

    public int[][][][] extraRulesA;

    public int[][][] extraRulesB;

    public int threshold1;

    public int threshold2;

    /**
     * Returns null for a null key or any key not listed below; each call builds a new instance.
     */
    public static LevelSpec fromKey(String key) {
        LevelSpec spec=null;
        if(key==null)
            return null;
        switch(key)
        {
            case "g_essential1": spec=new GeniusLevels(); break;
            case "g_essential2": spec=new GeniusEssential2Level(); break;
            case "g_link1": spec=new GeniusLink1Level(); break;
            case "g_link2": spec=new GeniusLink2Level(); break;
            case "r_karma1": spec=new RelaxKarma1Level(); break;
            case "r_karma2": spec=new RelaxKarma2Level(); break;
            case "r_evolution1": spec=new RelaxEvolution1Level(); break;
            case "r_evolution2": spec=new RelaxEvolution2Level(); break;
            case "g_megalink1": spec=new GeniusMegalink1Level(); break;
            case "g_megalink2": spec=new GeniusMegalink2Level(); break;
            case "r_niagara1": spec=new RelaxNiagara1Level(); break;
            case "r_niagara2": spec=new RelaxNiagara2Level(); break;
            case "tuto": spec=new TutorialLevel(); break;
        }
        return spec ;
    }

    public void setup()
    {
    }

    /**
     * Returns the 1-based position of x in its partition: with groups[1]={1,2,3,4}, positionOf(3)
     * finds index 2 and returns 3. A value missing from its partition also gives 1, and if a value
     * repeats, the last match wins.
     */
    public int positionOf(int x)
    {
        int[] partition=groups[groupIndex[x]];
        int result=0;
        for(int i=0;i<partition.length;i++)
        {
            if(partition[i]==x)
                result=i;
        }
        return result+1;
    }

    public void setMoveLimits(int current,int max)
    {
        currentMoves=current;
        moveLimit=max;
    }

    public int groupSize(int type) {
        return groups[groupIndex[type]].length;
    }
}
