/*
 * Adds goods through the ERP session rule and checks what reaches the ERP Goods table. Before each
 * test the row with barcode 6908800000001 is deleted, so the add never meets a leftover. The main
 * test goes from InformationActivity's submit into GoodsAddActivity, fills in the text fields,
 * picks type, brand, colour, size, unit, supplier and category, confirms, and then checks the
 * result intent, the ERP row and the refreshed goods list. The other two tests check refusals: a
 * missing barcode or name, and a sell price below the in-price on a synced goods opened from its
 * detail.
 */
package com.jalnevel.sale.ui;

import static com.jalnevel.sale.TestSession.connected;
import static com.jalnevel.sale.TestSession.open;
import static com.jalnevel.sale.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.tianmei.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** New goods through InformationActivity's goods page and GoodsAddActivity, into the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoodsAddTest {
    @Rule
    public final TestRule session = TestSession.erpSession();

    private static final String BARCODE = "6908800000001";

    @Before
    public void session() throws Exception {
        // Cleaning up before each test rather than after means a run that stopped midway still
        // starts clean.
        TestSession.sql("DELETE FROM Goods WHERE BarCode = ?", BARCODE);
    }

    @Test
    public void newGoodsWithPickedDetailsIsAddedToTheErp() throws Exception {
        InformationActivity info = open(InformationActivity.class, null);
        connected(info);
        // Submitting on the information screen opens the add screen, which TestSession.picker
        // returns as started from it.
        info.onSubmit(null);
        final GoodsAddActivity add = TestSession.picker(info);
        connected(add);
        ((EditText) add.findViewById(R.id.et_code)).setText(BARCODE);
        ((EditText) add.findViewById(R.id.et_name)).setText("信息测试衬衫");
        ((EditText) add.findViewById(R.id.et_input_money)).setText("20");
        ((EditText) add.findViewById(R.id.et_sell_money)).setText("39.9");
        add.onType(null);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content)).performItemClick(null, 2, 2); // 服装鞋类
        add.onBrand(null);
        // The predicate accepts any item, so any entry offered for the brand will do, and the same
        // holds for colour, size and unit below.
        TestSession.pick(add, R.id.lv_data, item -> true);
        add.onColor(null);
        TestSession.pick(add, R.id.lv_data, item -> true);
        add.onSize(null);
        TestSession.pick(add, R.id.lv_data, item -> true);
        add.onUnit(null);
        TestSession.pick(add, R.id.lv_data, item -> true);
        add.onAddCompany(null);
        // Only an entry whose type is S is taken as the supplier.
        TestSession.pick(add, R.id.lv_goods, item -> "S".equals(((Supcust) item).getType()));
        add.onAddGategory(null);
        GoodsTypeActivity types = TestSession.picker(add);
        final ListView big = (ListView) types.findViewById(R.id.lv_type_big);
        // The category list fills asynchronously, so submit waits until it has entries.
        waitFor(() -> big.getAdapter().getCount() > 0);
        types.onSubmit(null);
        // Going back from the category screen hands its choice to the add screen.
        TestSession.back(add, types);
        add.onAddSure(null);
        waitFor(add::isFinishing);
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());

        // The add screen returns the saved goods as the first element of its product list.
        Goods saved = shadowOf(add).getResultIntent().<Goods>getParcelableArrayListExtra("product").get(0);
        for (String picked : new String[] {saved.getItem_brand_no(), saved.getColor_no(), saved.getSize_no(), saved.getUnit(),
                saved.getSupcust_no(), saved.getItem_clsno()}) {
            // Each code chosen through a picker must come back non-null and non-empty.
            assertFalse(picked == null || picked.isEmpty());
        }
        // The ERP row joined with '|' must carry the typed name and the picked codes; the typed
        // 39.9 is stored as 39.90, and Type is 2.
        assertEquals(String.join("|", "信息测试衬衫", saved.getItem_brand_no(), saved.getSupcust_no(), saved.getUnit(), saved.getItem_clsno(),
                "39.90", "2"), TestSession.sql("SELECT CONCAT_WS('|', Name, Brand, VendorID, Unit, KindCode, Price, Type) FROM Goods WHERE BarCode = ?", BARCODE));
        TestSession.back(info, add);
        // After returning to the information screen, the new barcode is the first row of the goods
        // page.
        assertEquals(BARCODE, ((Goods) GoodsListTest.list(info, 0).getAdapter().getItem(0)).getBarcode());
    }

    @Test
    public void goodsWithoutBarcodeOrNameIsRefused() throws Exception {
        GoodsAddActivity add = open(GoodsAddActivity.class, null);
        // Checks run barcode first: with both fields empty only the barcode message shows, and the
        // name check follows once a barcode is set.
        add.onAddSure(null);
        assertEquals("商品条码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_code)).setText(BARCODE);
        add.onAddSure(null);
        assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void editedGoodsWithAPriceBelowItsInPriceStaysOpenToBeCorrected() throws Exception {
        // Syncs first so the goods page has a row to open.
        GoodsListTest.synced();
        InformationActivity info = open(InformationActivity.class, null);
        final ListView goods = GoodsListTest.list(info, 0);
        waitFor(() -> goods.getAdapter().getCount() > 0);
        goods.performItemClick(null, 0, 0);
        GoodsDetailActivity detail = TestSession.picker(info);
        detail.onSubmit(null);
        GoodsAddActivity edit = TestSession.picker(detail);
        connected(edit);
        ((EditText) edit.findViewById(R.id.et_sell_money)).setText("0");
        edit.onAddSure(null);
        assertEquals("售价不能小于进价", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
