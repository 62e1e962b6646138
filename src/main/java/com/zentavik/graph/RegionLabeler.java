/*
 * Labels connected regions of a NodeQuery with a breadth-first flood that starts from the first
 * node still in the work list. Each newly reached neighbour records its parent, adds the parent's
 * stackSize to its own and takes the lesser of its own Version and the parent's.
 * labelRegions(int[][][]) runs this over a GridGraph and returns that grid's groups.
 */
package com.zentavik.graph;

import com.zentavik.graph2.NodeQuery;
import com.zentavik.graph2.TreeNode;
import com.zentavik.level.Version;
import com.zentavik.tile.Tile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RegionLabeler {

	protected NodeQuery graph;

	public RegionLabeler(NodeQuery graph) {
		this.graph = graph;

	}

	static public List<Map.Entry<Version, ArrayList>> labelRegions(int[][][] data) {
		GridGraph grid = new GridGraph(data);
		RegionLabeler labeler = new RegionLabeler(grid);
		labeler.labelRegions();
		return grid.groupByPosition();
	}

	public void labelRegions() {

		LinkedList<TreeNode> queue = new LinkedList<TreeNode>();
		ArrayList<TreeNode> unlabeled = graph.getChildren();
		ArrayList<TreeNode> unexhausted = graph.getChildren();

		while (unexhausted.size() != 0) {

			TreeNode firstUnlabeled = unexhausted.get(0);
			queue.add(firstUnlabeled);
			unlabeled.remove(firstUnlabeled);

			while (queue.size() != 0) {

				TreeNode currentNode = queue.removeFirst();
				ArrayList<TreeNode> neighbors = graph.getChildrenOf(currentNode);

				for (TreeNode neighbor : neighbors) {
					if (unlabeled.contains(neighbor)) {
						unlabeled.remove(neighbor);
						neighbor.parent = currentNode;

						Tile parent = (Tile) currentNode;
						// The parent has already been updated, so a node ends with the sum of its
						// own original stackSize and those of all its ancestors.
						int stackSize = parent.stackSize + ((Tile) neighbor).stackSize;
						Version min = ((Tile) neighbor).getLevel().min(parent.getLevel());
						((Tile) neighbor).stackSize = stackSize;
						((Tile) neighbor).setLevel(min);
						queue.add(neighbor);
					}
				}

			}

			unexhausted.remove(firstUnlabeled);
		}
	}
}
