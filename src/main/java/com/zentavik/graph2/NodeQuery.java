/*
 * Looks up the child nodes of an implied node or of a given cursor node.
 */
package com.zentavik.graph2;

import java.util.ArrayList;

public interface NodeQuery
{
           public ArrayList<TreeNode> getChildren();

           public ArrayList<TreeNode> getChildrenOf(TreeNode cursor);
}
