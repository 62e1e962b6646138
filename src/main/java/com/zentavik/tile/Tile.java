/*
 * Represents one board tile as a tree node with a type, a variant, a row and column, a Version
 * link and a stack count. connects decides whether this tile links to a neighbor by looking up the
 * static ConnectionTable.table with both tiles' type and variant and the direction.
 */
package com.zentavik.tile;

import com.zentavik.graph2.TreeNode;
import com.zentavik.level.ConnectionTable;
import com.zentavik.level.TileType;
import com.zentavik.level.Version;

public class Tile extends TreeNode{

	public int column;

	public int type;

	public int variant;

	public int row;

	public Version level;

	public int stackSize = 1;

	public Tile(int type, int variant, int row, int column) {
            this.type = type;
            this.variant = variant;
            this.row = row;
            this.column = column;
	}

	public Version getLevel() {
            return this.level;
	}

	@Override
    public String toString() {
       return "["+row+";"+column+";"+TileType.typeNames[type]+" "+variant+"]";
    }

	public void setLevel(Version level) {
            this.level = level;
	}

    public boolean connects(Tile other, int direction) {
        boolean result=false;
        // A missing neighbor, or type 0 on either side, never connects.
        if(other==null||other.type==0||this.type==0)
            return false;
        else
        {
            // getInstance runs before the static table is read; its return value is not used.
            ConnectionTable.getInstance();
            // The table is indexed [own type][own variant][other type][other variant][direction],
            // and an entry of 1 means the tiles connect.
            result= ConnectionTable.table[this.type][this.variant][other.type][other.variant][direction]==1;
        }
        return result;
    }
}
