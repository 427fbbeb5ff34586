/*
 * Replaces the process-wide default uncaught-exception handler with one shared CrashHandler, bound
 * to the application context at the first install call. On a crash, uncaughtException asks
 * getCurrentGoods whether the relevant screen is one of the three activities that expose a goods
 * list. If it is, that list and the screen's current index travel with the exception to
 * CrashLogActivity, and the process is then killed.
 */
package com.jalnevel.sale.crashhandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.jalnevel.sale.app.AppManager;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.ui.DistributionActivity;
import com.jalnevel.sale.ui.GoodsOutInActivity;
import com.jalnevel.sale.ui.GoodsSelectActivity;
import com.jalnevel.sale.ui.StorageActivity;

import java.util.ArrayList;
import java.util.List;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    /**
     * Set only as a side effect of getCurrentGoods, so it holds a valid value only right after
     * that call, which is when uncaughtException reads it.
     */
    private int type;
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes a thread that sees
     * a non-null reference also see the fully constructed object.
     */
    private volatile static CrashHandler instance;

    private static CrashHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler(context);
                }
            }
        }
        return instance;
    }

    public static void install(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(getInstance(context));
    }


    private CrashHandler(Context context) {
        // Stores the application context, not the given one, so a handler that lives as long as
        // the process keeps no activity alive; later install calls reuse the first instance and
        // its context.
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Intent intent = new Intent(context, CrashLogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("e", e);
        List<Goods> goodsList = getCurrentGoods();
        if (goodsList != null) {
            // The cast checks at runtime only that the list is an ArrayList, so the activities'
            // getGoodsList methods must return one or this line throws inside the handler.
            bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) goodsList);
            bundle.putInt("type", type);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
        // The previous default handler is never saved or called, so this kill is how the crashed
        // process ends.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns null when no activity is tracked or the relevant one has no goods list. A
     * GoodsSelectActivity on top is skipped in favour of the activity below it: with
     * StorageActivity under GoodsSelectActivity, the storage list and index are returned.
     */
    private List<Goods> getCurrentGoods() {
        List<Goods> goodsList = null;
        Activity activity = AppManager.getInstance().currentActivity();
        if (activity != null) {
            if (activity instanceof GoodsSelectActivity) {
                activity = AppManager.getInstance().previousActivity();
            }
            if (activity != null) {
                if (activity instanceof GoodsOutInActivity) {
                    GoodsOutInActivity goodsOutInActivity = (GoodsOutInActivity) activity;
                    goodsList = goodsOutInActivity.getGoodsList();
                    int currentIndex = goodsOutInActivity.getCurrentIndex();
                    type = currentIndex;
                } else if (activity instanceof StorageActivity) {
                    StorageActivity storageActivity = (StorageActivity) activity;
                    goodsList = storageActivity.getGoodsList();
                    int currentIndex = storageActivity.getCurrentIndex();
                    type = currentIndex;
                } else if (activity instanceof DistributionActivity) {
                    DistributionActivity distributionActivity = (DistributionActivity) activity;
                    goodsList = distributionActivity.getGoodsList();
                    int currentIndex = distributionActivity.getCurrentIndex();
                    type = currentIndex;
                } else {
                    goodsList = null;
                }
            }
        }
        return goodsList;
    }
}
