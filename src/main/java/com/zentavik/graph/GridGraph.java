/*
 * Wraps a grid of tiles as a NodeQuery. The constructor builds one Tile per cell from the first
 * two values of each data entry and gives it a Version made from its row and column. getChildren
 * lists every tile in row-major order, and getChildrenOf returns the orthogonal neighbours whose
 * connects check passes. Once tile levels have been changed, groupByPosition collects the tiles
 * whose type is not 0 by their level and sorts the groups.
 */
package com.zentavik.graph;

import com.zentavik.graph2.NodeQuery;
import com.zentavik.graph2.TreeNode;
import com.zentavik.level.Version;
import com.zentavik.tile.Tile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridGraph implements NodeQuery {

	ArrayList<TreeNode> nodes = null;
	Tile[][] cells;
	int rows, cols;

	public GridGraph(int[][][] data) {
		rows = data.length;
		// The column count is taken from the first row, so data needs at least one row and every
		// row must have that many columns.
		cols = data[0].length;
		cells = new Tile[rows][cols];

		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++) {
				cells[i][j] = new Tile(data[i][j][0], data[i][j][1], i, j);
				cells[i][j].setLevel(new Version(i, j));

			}
		Tile start = cells[0][0];
		getChildren();
	}

	@Override
	public ArrayList<TreeNode> getChildren() {
		// Built once and cached: later calls return the same list object, so a caller that removes
		// from it changes what every later caller sees.
		if (nodes == null) {
			nodes = new ArrayList<TreeNode>();
			for (int y = 0; y < rows; y++)
				nodes.addAll(Arrays.asList(cells[y]));
		}
		return nodes;
	}

	/**
	 * Tiles with type 0 are left out. Groups are sorted largest first.
	 */
	public List groupByPosition() {
		Map<Version, ArrayList> map = new HashMap<Version, ArrayList>();
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				if (cells[i][j].type == 0)
					continue;
				Version key = cells[i][j].getLevel();
				if (!map.containsKey(key)) {
					ArrayList<Tile> tileList = new ArrayList<Tile>();
					tileList.add(cells[i][j]);
					map.put(cells[i][j].getLevel(), tileList);
				} else
					map.get(key).add(cells[i][j]);
			}
		}
		ArrayList list = new ArrayList(map.entrySet());
		Collections.sort(list, new EntryComparator());
		return list;
	}

	/**
	 * Orders groups by size, largest first. When sizes are equal, other is placed first if
	 * Version.min returns other's key; otherwise o is placed first.
	 */
	private static class EntryComparator implements Comparator<Map.Entry<Version, ArrayList>> {

		@Override
		public int compare(Map.Entry<Version, ArrayList> o, Map.Entry<Version, ArrayList> other) {
			if (other.getValue().size() < o.getValue().size())
				return -1;
			if (other.getValue().size() > o.getValue().size())
				return 1;
			if (other.getValue().size() == o.getValue().size()) {
				Version min = other.getKey().min(o.getKey());
				if (min == other.getKey()) {
					return 1;
				} else
					return -1;
			}
			return 0;
		}
	}

	@Override
	public ArrayList<TreeNode> getChildrenOf(TreeNode node) {
		ArrayList<TreeNode> neighbors = new ArrayList<TreeNode>();

		// node must be a Tile of this grid, because its row and column index cells directly.
		int row = ((Tile) node).row;
		int col = ((Tile) node).column;

		// direction codes passed to connects: 0 up, 1 right, 2 down, 3 left
		if (col - 1 >= 0 && ((Tile) node).connects(cells[row][col - 1], 3))
			neighbors.add(cells[row][col - 1]);
		if (col + 1 < cols && ((Tile) node).connects(cells[row][col + 1], 1))
			neighbors.add(cells[row][col + 1]);
		if (row - 1 >= 0 && ((Tile) node).connects(cells[row - 1][col], 0))
			neighbors.add(cells[row - 1][col]);
		if (row + 1 < rows && ((Tile) node).connects(cells[row + 1][col], 2))
			neighbors.add(cells[row + 1][col]);

		return neighbors;
	}
}
