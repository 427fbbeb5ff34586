/*
 * One node of TreeListAdapter's tree. Id, pId, label and data are fixed when the node is built.
 * Parent, children, expand and iconRes are set by the adapter as it links nodes and lays out the
 * visible rows.
 */
package com.jalnevel.sale.widget.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a tree list. Nodes are handed over flat; pId names the id of the parent node.
 */
public class TreeNode {
    private String id;
    private String pId;
    private String label;
    private Object data;
    /**
     * Set by TreeListAdapter.setNodes; null marks a root.
     */
    private TreeNode parent;
    /**
     * The live list is returned by getChildren, so changing it changes the tree.
     */
    private List<TreeNode> children = new ArrayList<>();
    private boolean expand;
    private int iconRes = -1;

    public TreeNode(String id, String pId, String label, Object data) {
        this.id = id;
        this.pId = pId;
        this.label = label;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public String getLabel() {
        return label;
    }

    public Object getData() {
        return data;
    }

    public TreeNode getParent() {
        return parent;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        // A node is a leaf whenever no child has been linked to it, whatever its data.
        return children.isEmpty();
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getLevel() {
        // Computed on each call by walking up the parents: a root is 0 and its child is 1, and the
        // cost grows with depth.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * -1 for a leaf, which has no icon.
     */
    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
