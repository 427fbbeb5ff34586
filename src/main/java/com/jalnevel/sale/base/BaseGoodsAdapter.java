/*
 * Base list adapter over a list of Goods: the count and items come straight from that list, and
 * each row's id is simply its position.
 */
package com.jalnevel.sale.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.jalnevel.sale.bean.Goods;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGoodsAdapter extends BaseAdapter {
    /**
     * Backing list for getCount and getItem. getItem throws for a position outside it.
     */
    protected List<Goods> goods = new ArrayList<Goods>();
    protected Context context;
    protected boolean checkable = false;
    protected boolean modified;
    protected boolean loaded;
    protected boolean showDetail = true;
    protected int listMode;

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only stores the flag.
     */
    public void setCheckable(boolean b) {
        checkable = b;
    }

    /**
     * Only ever sets the flag to true, and nothing here clears it.
     */
    public void setModified() {
        modified = true;
    }
}
