/*
 * Checks the goods price and barcode change screens against the ERP session. Before each test the
 * rows 990001 and 990002 are deleted and inserted again, and after each test they are deleted.
 * lookUp opens a screen, waits for its connection, enters the old barcode, fires the search action
 * and waits until the barcode is shown. The tests then submit changes and read the result straight
 * from the ERP table through erpValue.
 */
package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.tianmei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Goods price and barcode changes against the ERP stand-in, on goods rows of this test's own. */
@RunWith(RobolectricTestRunner.class)
public class ModifyScreensTest {
    @Rule
    public final TestRule session = TestSession.erpSession();

    @Before
    public void storedState() throws Exception {
        // Deleting first keeps leftovers from a run that stopped before its @After out of the way
        // of the insert.
        dropOwnGoods();
        TestSession.sql("INSERT INTO Goods (GoodsID, ItemSubID, BarCode, Name, Unit, Price, PFPrice, BuyPrice, VipPrice) VALUES"
                + " ('990001', 'T901', '6909999990001', '改价测试', '个', 10, 8, 6, 9),"
                + " ('990002', 'T902', '6909999990002', '改码测试', '个', 10, 8, 6, 9)");
    }

    @After
    public void dropOwnGoods() throws Exception {
        TestSession.sql("DELETE FROM Goods WHERE GoodsID IN ('990001', '990002')");
    }

    /** Opens the screen, waits for its ERP connection and looks the goods up as the search key does. */
    private static <T extends BaseActivity> T lookUp(Class<T> screen, final String barcode) throws Exception {
        final T activity = TestSession.open(screen, null);
        TestSession.connected(activity);
        EditText code = (EditText) activity.findViewById(R.id.et_oldcode);
        code.setText(barcode);
        // IME_ACTION_SEARCH sends the same editor action as the keyboard's search key.
        code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final TextView shown = (TextView) activity.findViewById(R.id.tv_code);
        // The lookup is asynchronous, and the barcode showing in tv_code marks that the goods were
        // found.
        TestSession.waitFor(() -> barcode.equals(shown.getText().toString()));
        return activity;
    }

    private static String erpValue(String column, String goodsId) throws Exception {
        // The column name goes into the query text while the goods id is passed as a parameter;
        // the callers here pass fixed column names.
        return TestSession.sql("SELECT " + column + " FROM Goods WHERE GoodsID = ?", goodsId);
    }

    @Test
    public void modifyGoodsChangesThePriceInTheErp() throws Exception {
        final ModifyGoodsActivity screen = lookUp(ModifyGoodsActivity.class, "6909999990001");
        // The ERP price 10 shows as 10.0.
        assertEquals("10.0", ((EditText) screen.findViewById(R.id.et_sell_money)).getText().toString());
        screen.onSubmit(null);
        // Submitting without a change is refused with 没有修改任何信息.
        assertEquals("没有修改任何信息", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_sell_money)).setText("12.5");
        screen.onSubmit(null);
        TestSession.waitFor(screen::isFinishing);
        assertEquals("0,修改成功", ShadowToast.getTextOfLatestToast());
        // After the toast 0,修改成功 the ERP stores the typed 12.5 as 12.50.
        assertEquals("12.50", erpValue("Price", "990001"));
    }

    @Test
    public void modifyBarcodeChangesTheBarcodeAndRefusesOneInUse() throws Exception {
        ModifyBarcodeActivity screen = lookUp(ModifyBarcodeActivity.class, "6909999990002");
        ((EditText) screen.findViewById(R.id.et_newcode)).setText("6901234567001");
        // 6901234567001 already belongs to another goods, so the screen finishes with 条码已存在 and
        // the ERP barcode stays unchanged.
        screen.onSubmit(null);
        TestSession.waitFor(screen::isFinishing);
        assertEquals("条码已存在:6901234567001", ShadowToast.getTextOfLatestToast());
        assertEquals("6909999990002", erpValue("BarCode", "990002"));

        // The first screen has finished, so the second attempt opens and looks up a new one.
        final ModifyBarcodeActivity again = lookUp(ModifyBarcodeActivity.class, "6909999990002");
        ((EditText) again.findViewById(R.id.et_newcode)).setText("6909999990003");
        again.onSubmit(null);
        TestSession.waitFor(again::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("6909999990003", erpValue("BarCode", "990002"));
    }
}
