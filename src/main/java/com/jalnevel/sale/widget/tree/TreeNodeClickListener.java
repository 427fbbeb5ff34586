/*
 * Receives each tapped tree node with its visible row position, after any expand toggle.
 */
package com.jalnevel.sale.widget.tree;

public interface TreeNodeClickListener {
    void onClick(TreeNode node, int position);
}
