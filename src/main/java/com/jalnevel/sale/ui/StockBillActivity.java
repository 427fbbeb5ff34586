/*
 * Menu screen for warehouse jobs: each button handler builds a Bundle and opens a follow-up screen
 * with an animation. The activity registers itself with AppManager in onCreate and removes itself
 * in onDestroy, so the manager's list tracks only live instances. The onBills handlers send an
 * optype code plus a title to VerifyGoodsInActivity. onCheck and onCheck2 open CheckGoodsActivity2
 * the same way with codes 5 and 6. onPurchase instead passes an in-type marker and type 1 to
 * GoodsOutInActivity. onBills and onSheet open their screens with no extras.
 */
package com.jalnevel.sale.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.jalnevel.sale.app.AppManager;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.tianmei.R;

/**
 * 描述：仓库作业
 */
public class StockBillActivity extends BaseActivity {


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy; dropping either side leaves AppManager's list
        // out of step with the screens actually alive.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_stock_menu);
        String user = BaseApplication.getInstance().getCurrentUser().getUser_no();

        setTopBarTitle("仓库作业");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    /**
     * The clicked View is cast to Button, so this handler may only be bound to a Button; any other
     * view type throws ClassCastException. The button's visible text becomes the title of the next
     * screen, and optype tells VerifyGoodsInActivity which bill it handles.
     */
    public void onBills20(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("optype", 20);
        bundle.putString("title", ((Button) view).getText().toString());
        startActivityWithAnimation(VerifyGoodsInActivity.class, bundle);
    }

    public void onBills21(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("optype", 21);
        bundle.putString("title", ((Button) view).getText().toString());
        startActivityWithAnimation(VerifyGoodsInActivity.class, bundle);
    }

    public void onBills22(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("optype", 22);
        bundle.putString("title", ((Button) view).getText().toString());
        startActivityWithAnimation(VerifyGoodsInActivity.class, bundle);
    }

    public void onBills23(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("optype", 23);
        bundle.putString("title", ((Button) view).getText().toString());
        startActivityWithAnimation(VerifyGoodsInActivity.class, bundle);
    }

    public void onBills24(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("optype", 24);
        bundle.putString("title", ((Button) view).getText().toString());
        startActivityWithAnimation(VerifyGoodsInActivity.class, bundle);
    }

    public void onBills25(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("optype", 25);
        bundle.putString("title", ((Button) view).getText().toString());
        startActivityWithAnimation(VerifyGoodsInActivity.class, bundle);
    }

    public void onBills26(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("optype", 27);
        bundle.putString("title", ((Button) view).getText().toString());
        startActivityWithAnimation(VerifyGoodsInActivity.class, bundle);
    }
    /**
     * 采购入库单
     *
     * @param view
     */
    public void onPurchase(View view) {
        // Unlike the optype handlers, this passes no title; GoodsOutInActivity reads an in/out
        // marker plus a numeric type instead.
        Bundle bundle = new Bundle();
        bundle.putString("out_in_type", "in_type");
        bundle.putInt("type", 1);
        startActivityWithAnimation(GoodsOutInActivity.class, bundle);
    }

    /**
     * No Bundle is passed, so BillsActivity gets no extras from here.
     */
    public void onBills(View view) {
        startActivityWithAnimation(BillsActivity.class);
    }

    /**
     * 盘点单
     *
     * @param view
     */
    public void onCheck(View view) {
        // Both check handlers open the same screen; only optype (5 here, 6 in onCheck2) and the
        // button label tell the two modes apart.
        Bundle bundle = new Bundle();
        bundle.putInt("optype", 5);
        bundle.putString("title", ((Button) view).getText().toString());
        startActivityWithAnimation(CheckGoodsActivity2.class, bundle);

    }

    public void onCheck2(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("optype", 6);
        bundle.putString("title", ((Button) view).getText().toString());
        startActivityWithAnimation(CheckGoodsActivity2.class, bundle);
    }

    public void onSheet(View view) {
        startActivityWithAnimation(SheetsActivity.class);
    }

}
