/*
 * Shows one goods record, read from the "product" parcelable extra, as read-only text fields and
 * lets the user open an edit screen for it. onCreate binds the views, where stored settings and
 * the user's permission decide whether the in-price row is hidden, then fills them from the
 * record. submitAction opens GoodsAddActivity with request code 2002. When that returns OK with a
 * non-empty "product" list, the first entry replaces the record, the fields are refilled and the
 * modified flag is set. On back, a modified record is returned to the caller under the "good"
 * extra.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.util.NetworkUtils;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;

public class GoodsDetailActivity extends BaseActivity {
    private Goods goods;
    private TextView unitView, categoryView, colorView, sizeView, itemNoView, barcodeView, nameView, brandView;
    private TextView addressView, specView, costPriceView, sellPriceView, vipPriceView, inPriceView, periodView,
            supplyView, typeView;
    /**
     * Set only after an edit returns a new record; handleBack uses it to decide whether to return
     * a result.
     */
    private boolean modified = false;
    private CharSequence layoutTypeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        setTopBarTitle(getString(R.string.goods_detail_title));
        setSubmitText(getString(R.string.app_button_modify));
        // getExtras returns null when the intent carries no extras, so the caller must always
        // supply the record under "product".
        goods = getIntent().getExtras().getParcelable("product");
        bindViews();
        showGoodsInfo();
    }

    private void bindViews() {
        barcodeView = (TextView) findViewById(R.id.tv_code);
        nameView = (TextView) findViewById(R.id.tv_name);
        costPriceView = (TextView) findViewById(R.id.tv_cost_money);
        sellPriceView = (TextView) findViewById(R.id.tv_sell_money);
        inPriceView = (TextView) findViewById(R.id.tv_input_money);
        vipPriceView = (TextView) findViewById(R.id.tv_vip_money);
        specView = (TextView) findViewById(R.id.tv_guige);
        brandView = (TextView) findViewById(R.id.tv_brand);
        addressView = (TextView) findViewById(R.id.tv_address);
        itemNoView = (TextView) findViewById(R.id.tv_itemno);
        periodView = (TextView) findViewById(R.id.tv_day);
        typeView = (TextView) findViewById(R.id.tv_type);
        // Read before showGoodsInfo first sets this view's text, so the layout's own label
        // survives and can be restored for types other than 1 to 3.
        layoutTypeText = typeView.getText();
        supplyView = (TextView) findViewById(R.id.tv_supply);
        unitView = (TextView) findViewById(R.id.tv_unit);
        categoryView = (TextView) findViewById(R.id.tv_category);
        colorView = (TextView) findViewById(R.id.tv_color);
        sizeView = (TextView) findViewById(R.id.tv_size);

        // The in-price row shows by default. When SP_USER_RIGHT is on, it stays visible only if
        // both the setting and the user's permission allow it; for example, setting true and
        // permission false gives hidden.
        boolean haveInprice = BaseApplication.getInstance().getSettings()
                .getBoolean("SP_PSHOW_INPRICE", true);
        if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
            boolean hasInprice = BaseApplication.getInstance().getPermission().isInPrice_show();
            if (haveInprice && hasInprice) {
                haveInprice = true;
            } else {
                haveInprice = false;
            }
        }
        if (haveInprice == false) {
            // Both the label and the value are hidden so no empty row is left.
            findViewById(R.id.tv_title1).setVisibility(View.GONE);
            inPriceView.setVisibility(View.GONE);
        }

    }

    private void showGoodsInfo() {
        // Attaches the activity's DAO session to the record before reading it; this is repeated on
        // every refill, including for a record returned from the edit screen.
        goods.__setDaoSession(daoSession);
        barcodeView.setText(goods.getBarcode());
        nameView.setText(goods.getGoodsname());
        itemNoView.setText(goods.getItem_subid());
        // Concatenating with an empty string turns the numeric values into text before they are
        // shown.
        costPriceView.setText(goods.getOutprice2() + "");
        specView.setText(goods.getSpec());
        inPriceView.setText(goods.getInprice() + "");
        vipPriceView.setText(goods.getVipprice() + "");
        sellPriceView.setText(goods.getOutprice() + "");
        addressView.setText(goods.getProduct_area());
        periodView.setText(goods.getPeriod() + "");
        supplyView.setText(goods.getSupcust_name());
        unitView.setText(goods.getUnit());
        categoryView.setText(goods.getItem_clsname());
        sizeView.setText(goods.getSize_no());
        brandView.setText(goods.getItem_brand_name());
        colorView.setText(goods.getColor_no());
        // Both type sections are hidden first, then the matching one is shown. Types other than
        // 1 to 3 show the type text as laid out.
        findViewById(R.id.ll_cloth).setVisibility(View.GONE);
        findViewById(R.id.ll_batch).setVisibility(View.GONE);
        switch (goods.getType()) {
            default:
                typeView.setText(layoutTypeText);
                break;
            case 1:
                typeView.setText("称重商品");
                break;
            case 2:
                typeView.setText("服装鞋类");
                findViewById(R.id.ll_cloth).setVisibility(View.VISIBLE);
                break;
            case 3:
                typeView.setText("管理批号");
                findViewById(R.id.ll_batch).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void submitAction() {
        // Editing needs both a network connection and a non-trial account; either failure shows
        // the same toast and opens nothing.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast("离线或试用无法修改");
            return;
        } else if (BaseApplication.getInstance().isProbational()) {
            showToast("离线或试用无法修改");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("goods", goods);
        // Request code 2002 is the one onActivityResult matches.
        startActivityForResultWithAnimation(GoodsAddActivity.class, bundle, 2002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 2002 && data != null) {
            Bundle bundle = data.getExtras();
            // The edit screen's result is a list under "product"; a missing bundle, missing list
            // or empty list leaves the shown record and the modified flag unchanged.
            ArrayList<Goods> list = bundle == null ? null : bundle.<Goods>getParcelableArrayList("product");
            if (list == null || list.isEmpty()) {
                return;
            }
            goods = list.get(0);
            showGoodsInfo();
            modified = true;
        }
    }

    @Override
    public void handleBack() {
        if (modified) {
            Intent intent = new Intent();
            // The key here is "good", not the "product" key this screen was opened with.
            intent.putExtra("good", goods);
            setResult(Activity.RESULT_OK, intent);
        }
        // Finishes either way; without an edit no result is set.
        finishWithAnimation();
    }

}
