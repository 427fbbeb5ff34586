/*
 * Shows a flat list of TreeNode objects as an indented, collapsible tree. setNodes links each node
 * to its parent by pId, sets the starting expansion from each node's level, and calls refresh.
 * refresh walks depth-first from each root and adds a node, plus its children when it is expanded,
 * to visibleNodes. The ListView click handler toggles expansion and refreshes. Subclasses build
 * each row in the abstract getView, and the adapter adds the indent. allNodes holds the whole
 * tree, while visibleNodes is the derived display order that all positions refer to.
 */
package com.jalnevel.sale.widget.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a flat list of TreeNodes as a tree in a ListView. Tapping a node with children opens or
 * closes it; every tap also goes to the TreeNodeClickListener.
 */
public abstract class TreeListAdapter extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Rebuilt by every setNodes call; visibleNodes below is rebuilt by every refresh.
     */
    private List<TreeNode> allNodes = new ArrayList<>();
    private List<TreeNode> visibleNodes = new ArrayList<>();
    /**
     * Nodes whose level is below this start expanded: 0 keeps all closed, 1 opens only the roots.
     */
    private int defaultExpandLevel;
    private int collapsedIcon;
    private int expandedIcon;
    private TreeNodeClickListener onNodeClickListener;

    public TreeListAdapter(ListView tree, Context context, List<TreeNode> datas, int defaultExpandLevel,
                           int collapsedIcon, int expandedIcon) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.defaultExpandLevel = defaultExpandLevel;
        this.collapsedIcon = collapsedIcon;
        this.expandedIcon = expandedIcon;
        setNodes(datas);
        tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index visibleNodes, the same list getCount and getItem use, so a tap
                // maps to the node shown in that row.
                TreeNode node = visibleNodes.get(position);
                if (!node.isLeaf()) {
                    // Only nodes with children toggle; a leaf tap still reaches the listener
                    // below.
                    node.setExpand(!node.isExpand());
                    refresh();
                }
                if (onNodeClickListener != null) {
                    onNodeClickListener.onClick(node, position);
                }
            }
        });
    }

    public void setOnNodeClickListener(TreeNodeClickListener onNodeClickListener) {
        this.onNodeClickListener = onNodeClickListener;
    }

    /**
     * Replaces the nodes and links each to the node whose id is its pId.
     */
    public void setNodes(List<TreeNode> nodes) {
        // Copies the list, but the nodes themselves are shared and mutated in place.
        allNodes = new ArrayList<>(nodes);
        for (TreeNode node : allNodes) {
            // Resetting links first lets setNodes be called again with the same node objects
            // without doubling their children.
            node.setParent(null);
            node.getChildren().clear();
        }
        // Nested scan, n² comparisons: the first node whose id equals the child's pId becomes its
        // parent. A pId matching no id, or null, leaves the node a root. Every id must be
        // non-null, since equals is called on it.
        for (TreeNode child : allNodes) {
            for (TreeNode node : allNodes) {
                if (node.getId().equals(child.getpId())) {
                    child.setParent(node);
                    node.getChildren().add(child);
                    break;
                }
            }
        }
        for (TreeNode node : allNodes) {
            // Runs after linking because getLevel walks parents; with defaultExpandLevel 1, roots
            // open and their level-1 children stay closed.
            node.setExpand(node.getLevel() < defaultExpandLevel);
        }
        refresh();
    }

    private void refresh() {
        visibleNodes.clear();
        for (TreeNode node : allNodes) {
            // Roots keep allNodes order, and children were appended in that same order while
            // linking.
            if (node.getParent() == null) {
                addVisible(node);
            }
        }
        notifyDataSetChanged();
    }

    private void addVisible(TreeNode node) {
        // The icon is reset on every refresh so it matches the current expansion; leaves get -1.
        node.setIconRes(node.isLeaf() ? -1 : node.isExpand() ? expandedIcon : collapsedIcon);
        visibleNodes.add(node);
        if (node.isExpand()) {
            for (TreeNode child : node.getChildren()) {
                addVisible(child);
            }
        }
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift whenever nodes open or close.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNode node = visibleNodes.get(position);
        convertView = getView(node, position, convertView, parent);
        // Each level is indented by 30 pixels.
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getView(TreeNode node, int position, View convertView, ViewGroup parent);
}
