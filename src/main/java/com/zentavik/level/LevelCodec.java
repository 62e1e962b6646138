/*
 * Converts level data between JSON text and Java arrays with Gson, turns tile grids of string
 * names into int codes and back through the TileType tables, and copies 3-D arrays. A tile grid is
 * rows × columns of [type, variant] pairs.
 */
package com.zentavik.level;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

public class LevelCodec{
    
    // steps from port to variant, wrapping around the port count of the type; type 10 always gives 0
    public static int wrappedDistance(int type,int port,int variant)
    {
        // For example, if portCounts[type] is 4, port 3 to variant 1 gives (1+4-3)%4=2, and port 1
        // to variant 3 gives 2.
        if((type==10)||(port==variant))
            return 0;
        else if(port<variant)
            return (variant-port)%TileType.portCounts[type];
        else
            return (variant+TileType.portCounts[type]-port)%TileType.portCounts[type];
    }
    
    public static int[][][] parse3dIntArray(String json)
    {
        return 
                new Gson().fromJson(json,new TypeToken<int[][][]>(){}.getType());
    }

    public static int[][] parse2dIntArray(String json)
    {
        return 
                new Gson().fromJson(json,new TypeToken<int[][]>(){}.getType());
    }

    /**
     * Each cell must be a [name, number] pair of strings: the name is looked up in
     * TileType.typeCodes, and Integer.valueOf throws on non-numeric text.
     */
    public static int[][][] parseTileGrid(String json)
    {
        String[][][] codes=new Gson().fromJson(json,new TypeToken<String[][][]>()
        {
        }.getType());

        // Every row takes its width from row 0, so the grid must be rectangular.
        int[][][] result=new int[codes.length][codes[0].length][];

        for(int i=0;i<codes.length;i++)
            for(int j=0;j<codes[0].length;j++)
                result[i][j]=new int[]{TileType.typeCodes.get(codes[i][j][0]),Integer.valueOf(codes[i][j][1])};

        return result;
    }
    
    /**
     * Returns null for null input; otherwise returns a fixed-size Arrays.asList view, so add and
     * remove throw.
     */
    public static List<int[]> parseRowList(String json)
    {
        if(json!=null)
            return 
                Arrays.asList((int[][])new Gson().fromJson(json,new TypeToken<int[][]>(){}.getType()));
        else
            return null;
    }

    public static int[] parseIntArray(String json)
    {
        return new Gson().fromJson(json,new TypeToken<int[]>(){}.getType());
    }

    /**
     * Builds the string form that parseTileGrid reads: each type code becomes its
     * TileType.typeNames entry and the variant becomes decimal text.
     */
    public static String[][][] toStringGrid(int[][][] converted)
    {
        String[][][] stringArray=new String[converted.length][converted[0].length][];
        for(int i=0;i<converted.length;i++)
	      for(int j=0;j<converted[0].length;j++)
	      {
		  stringArray[i][j]=new String[]{TileType.typeNames[converted[i][j][0]],String.valueOf(converted[i][j][1])};
	      }
        return stringArray;
    }
    
    public static String toJson(List<int[]> rows)
    {
        Gson gson=new Gson();
        // Turns the list into an int[][] so Gson writes one nested JSON array; a null list throws.
        return gson.toJson(rows.toArray(new int[rows.size()][]));
    }
    
    /**
     * Sizes the copy from the first row and first cell, so the input must be a full box: a 2×3
     * grid of pairs gives int[2][3][2].
     */
    public static int[][][] copy3d(int[][][] original)
    {
        int[][][] copy=new int[original.length][original[0].length][original[0][0].length];
        for(int i=0;i<original.length;i++)
            for(int j=0;j<original[0].length;j++)
                for(int k=0;k<original[0][0].length;k++)
                    copy[i][j][k]=original[i][j][k];
        return copy;
    }

}
