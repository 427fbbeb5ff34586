/*
 * Renders the rows of a tree list of downloadable files on top of TreeListAdapter, which hands
 * this class the node for each position and supplies the inflater. Nodes with an icon resource
 * show that icon and no remark; nodes whose icon resource is -1 are treated as file entries
 * carrying a FileBean and show an optional bracketed remark instead of an icon. The title always
 * comes from the node's label.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.bean.FileBean;
import com.jalnevel.sale.widget.tree.TreeListAdapter;
import com.jalnevel.sale.widget.tree.TreeNode;
import com.jalnevel.tianmei.R;

import java.util.List;

public class FileDownloadAdapter extends TreeListAdapter {

	public FileDownloadAdapter(ListView tree, Context context,
			List<TreeNode> datas, int defaultExpandLevel,
			int collapsedIcon, int expandedIcon)  {
		super(tree, context, datas, defaultExpandLevel, collapsedIcon, expandedIcon);
	}

	@Override
	public View getView(TreeNode node, int position, View convertView,
			ViewGroup parent) {
		FileDownloadViewHolder holder = null;
		if (convertView == null) {
			// Passing parent with attachToRoot false keeps the parent's layout parameters for the
			// row without adding it to the parent; the list attaches it itself.
			convertView = inflater.inflate(R.layout.item_filedownload, parent,
					false);
			holder = new FileDownloadViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.id_treenode_label);
			holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (FileDownloadViewHolder) convertView.getTag();
		}
		// An icon resource of -1 marks a node without an icon; INVISIBLE rather than GONE keeps
		// the icon's space so titles line up with nodes that have one. Such a node's data must be
		// a FileBean with a non-null remark, or the cast or the length call throws.
		if (node.getIconRes() == -1) {
			holder.icon.setVisibility(View.INVISIBLE);
			FileBean fb = (FileBean) node.getData();
			if(fb.getRemark().length() > 0) {
				// The remark is wrapped in brackets, so "pdf" is shown as "(pdf)". An empty remark
				// hides the remark view.
				String remark = "("+fb.getRemark()+")";
				holder.remark.setText(remark);
				holder.remark.setVisibility(View.VISIBLE);
			} else {
				holder.remark.setVisibility(View.GONE);
			}
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(node.getIconRes());
			// Any node with an icon hides the remark, so a recycled row never keeps a remark from
			// a file entry.
			holder.remark.setVisibility(View.GONE);
		}
		holder.title.setText(node.getLabel());
		return convertView;
	}
	private final class FileDownloadViewHolder {
	    ImageView icon;
		TextView title;
		TextView remark;
	}
}
