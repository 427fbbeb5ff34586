/*
 * Lists User records in item_user_list rows, with the user name and user number. The list is held
 * by reference, and rows are recycled through a holder in the view tag.
 */
package com.jalnevel.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnevel.sale.bean.User;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends BaseAdapter {
    private List<User> users = new ArrayList<>();
    private Context context;

    public UserAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }


    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user=users.get(position);
        UserViewHolder holder;
        if(convertView==null){
            holder=new UserViewHolder();
            // Views are looked up only on first inflation. Later binds reuse the holder taken from
            // the tag.
            convertView= LayoutInflater.from(context).inflate(R.layout.item_user_list,null);
            holder.nameView=(TextView)convertView.findViewById(R.id.tv_name);
            holder.numberView=(TextView)convertView.findViewById(R.id.tv_number);
            convertView.setTag(holder);
        }else{
            holder=(UserViewHolder)convertView.getTag();
        }

        // Both fields are set on every bind, so no value from a previous user remains.
        holder.nameView.setText(user.getUser_name());
        holder.numberView.setText(user.getUser_no());
        return convertView;
    }

    private static class UserViewHolder{
        private TextView nameView;
        private TextView numberView;
    }
}
