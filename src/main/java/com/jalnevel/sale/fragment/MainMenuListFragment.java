/*
 * Shows the shop name above the main menu list and turns a tap on a menu row into starting the
 * matching screen. Creation registers the fragment with app, and setShopName then refreshes the
 * name label. The menu titles come from R.array.main_menu, but openMenu picks the screen by row
 * position alone, so the array order and the switch order must stay in step. Some screens also get
 * extras: the in/out type, an empty goods list, a title, or the current branch and supplier.
 */
package com.jalnevel.sale.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.hy.export.FormatActivity;
import com.jalnevel.sale.adapter.MainMenuAdapter;
import com.jalnevel.sale.base.ObmBaseFragment;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.ui.AccountUserInfoActivity;
import com.jalnevel.sale.ui.BillsActivity;
import com.jalnevel.sale.ui.CheckGoodsActivity;
import com.jalnevel.sale.ui.DistributionActivity;
import com.jalnevel.sale.ui.DistributionInAndOutActivity;
import com.jalnevel.sale.ui.ExportSettingActivity;
import com.jalnevel.sale.ui.GoodsOutInActivity;
import com.jalnevel.sale.ui.GoodsSelect2Activity;
import com.jalnevel.sale.ui.InformationActivity;
import com.jalnevel.sale.ui.LabelPrintActivity;
import com.jalnevel.sale.ui.PrintSettingActivity;
import com.jalnevel.sale.ui.QueryGoodsActivity;
import com.jalnevel.sale.ui.SelectGoodsOutActivity;
import com.jalnevel.sale.ui.SelectGoodsOutActivity2;
import com.jalnevel.sale.ui.SelectGoodsOutActivity3;
import com.jalnevel.sale.ui.SettingActivity;
import com.jalnevel.sale.ui.StockActivity;
import com.jalnevel.sale.ui.StockBillActivity;
import com.jalnevel.sale.ui.StorageActivity;
import com.jalnevel.sale.ui.VerifyGoodsOutActivity;
import com.jalnevel.tianmei.R;

import java.util.ArrayList;

/**
 * 主菜单：店名和功能列表，点击进入对应页面（标题见 R.array.main_menu，顺序与 openMenu 一致）
 */
public class MainMenuListFragment extends ObmBaseFragment {

    /**
     * Assigned in onCreateView; setShopName writes to it, so it needs the view to have been
     * created first.
     */
    private TextView shopNameView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this instance to the application object before any view exists.
        app.setMainMenuFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        shopNameView = (TextView) view.findViewById(R.id.tv_shop_name);
        // The saved shop name shows as soon as the view is built.
        setShopName(app.getSettings().getString("shopName"));
        ListView menuList = (ListView) view.findViewById(R.id.lv_menu);
        // Row titles come from the string array, and a row's index is the position that openMenu
        // switches on.
        menuList.setAdapter(new MainMenuAdapter(getActivity(), getResources().getStringArray(R.array.main_menu)));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row's title travels with the position, but only the stock screen case uses
                // it, as that screen's title.
                openMenu(position, (String) parent.getItemAtPosition(position));
            }
        });
        return view;
    }

    public void setShopName(String shopName) {
        shopNameView.setText(shopName);
    }

    /**
     * Maps a row position to an activity class plus extras and starts it.
     */
    private void openMenu(int position, String title) {
        Class<? extends Activity> cls;
        Bundle bundle = new Bundle();
        switch (position) {
            case 0:
                cls = GoodsOutInActivity.class;
                // Rows 0 and 1 open the same screen and differ only in out_in_type: in_type for
                // row 0, out_type for row 1.
                bundle.putString("out_in_type", "in_type");
                break;
            case 1:
                cls = GoodsOutInActivity.class;
                bundle.putString("out_in_type", "out_type");
                break;
            case 2:
                cls = StorageActivity.class;
                break;
            case 3:
                cls = DistributionActivity.class;
                break;
            case 4:
                cls = DistributionInAndOutActivity.class;
                break;
            case 5:
                cls = BillsActivity.class;
                break;
            case 6:
                cls = InformationActivity.class;
                break;
            case 7:
                cls = QueryGoodsActivity.class;
                break;
            case 8:
                cls = LabelPrintActivity.class;
                // The label screen starts with an empty goods list under the key list.
                bundle.putParcelableArrayList("list", new ArrayList<Goods>());
                break;
            case 9:
                cls = StockBillActivity.class;
                break;
            case 10:
                cls = StockActivity.class;
                // optype 1 and the tapped row's own title go to the stock screen.
                bundle.putInt("optype", 1);
                bundle.putString("title", title);
                break;
            case 11:
                cls = CheckGoodsActivity.class;
                break;
            case 12:
                cls = SelectGoodsOutActivity.class;
                break;
            case 13:
                cls = SelectGoodsOutActivity2.class;
                break;
            case 14:
                cls = SelectGoodsOutActivity3.class;
                break;
            case 15:
                cls = VerifyGoodsOutActivity.class;
                break;
            case 16:
                cls = GoodsSelect2Activity.class;
                // Besides an empty goods list, this screen gets the application's current branch
                // and supplier.
                bundle.putParcelableArrayList("list", new ArrayList<Goods>());
                bundle.putParcelable("branch", app.getBranch());
                bundle.putParcelable("supplier", app.getSupcust());
                break;
            case 17:
                cls = SettingActivity.class;
                break;
            case 18:
                cls = PrintSettingActivity.class;
                break;
            case 19:
                cls = ExportSettingActivity.class;
                break;
            case 20:
                cls = FormatActivity.class;
                break;
            default:
                // Any position without its own case, such as 21 or higher, opens the account info
                // screen.
                cls = AccountUserInfoActivity.class;
                break;
        }
        Intent intent = new Intent(getActivity(), cls);
        // The bundle is attached even when it is empty, for rows that put no extras in it.
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
