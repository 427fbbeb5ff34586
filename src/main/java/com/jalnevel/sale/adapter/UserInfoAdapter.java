/*
 * Reuses the item_user_list row layout for UserInfo records. It puts the store id in the label
 * view and the store name in the name view, and hides the ll_liner2 container. The list is held by
 * reference, and rows are recycled through a holder in the view tag.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevel.sale.bean.UserInfo;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class UserInfoAdapter extends BaseAdapter {
    private List<UserInfo> userInfos = new ArrayList<>();
    private Context context;

    public UserInfoAdapter(Context context, List<UserInfo> userInfos) {
        this.context = context;
        this.userInfos = userInfos;
    }


    @Override
    public int getCount() {
        return userInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return userInfos.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfo userInfo = userInfos.get(position);
        UserInfoViewHolder holder;
        if (convertView == null) {
            holder = new UserInfoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_namelabel);
            // The container is cast to LinearLayout, so the layout must declare ll_liner2 as that
            // type, or this cast throws.
            holder.liner2View = (LinearLayout) convertView.findViewById(R.id.ll_liner2);
            convertView.setTag(holder);
        } else {
            holder = (UserInfoViewHolder) convertView.getTag();
        }

        // The store id goes into the label view and the store name into the name view.
        holder.labelView.setText(userInfo.getStoreid());
        holder.nameView.setText(userInfo.getStorename());
        // Hidden on every bind, so recycled rows stay collapsed too.
        holder.liner2View.setVisibility(View.GONE);
        return convertView;
    }

    private static class UserInfoViewHolder {
        private TextView nameView;
        private TextView numberView;
        private TextView labelView;
        private LinearLayout liner2View;
    }
}
