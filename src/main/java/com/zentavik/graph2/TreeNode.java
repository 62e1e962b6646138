/*
 * Base tree node that holds only a link to its parent node.
 */
package com.zentavik.graph2;

public abstract class TreeNode
{
    public TreeNode parent;
}
