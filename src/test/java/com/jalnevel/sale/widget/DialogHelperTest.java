/*
 * Exercises DialogHelper's two-button dialog and its allot price dialog under Robolectric. Each
 * OkCallback appends its name to a shared StringBuilder, so the tests can tell which button fired,
 * if any. Each test instance gets a fresh activity and builder.
 */
package com.jalnevel.sale.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.util.GoodsDialogUtil;
import com.jalnevel.tianmei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Collects callback names in press order. Staying empty means no callback ran.
     */
    private final StringBuilder pressed = new StringBuilder();

    private DialogHelper.OkCallback record(final String name) {
        return new DialogHelper.OkCallback() {
            @Override
            public void onSure() {
                pressed.append(name);
            }
        };
    }

    @Test
    public void twoButtonDialogRunsTheCallbackOfThePressedButton() {
        DialogHelper.showTwoButtonDialog(activity, "提示", "导出后是否清除暂存的数据?", record("left"), record("right"));
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Pressing the right button runs only the right callback and dismisses the dialog.
        dialog.findViewById(R.id.btn_right).performClick();

        assertEquals("right", pressed.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void allotPriceDialogRefusesAMalformedPriceAndStoresAValidOne() {
        Goods goods = new Goods();
        goods.setItem_id("1001");
        goods.setBarcode("6901234567892");
        goods.setUnit("瓶");
        goods.setNew_inprice(8.0);
        goods.setNew_outprice(10.0);
        goods.setNew_outprice2(9.0);
        goods.setNew_vipprice(9.5);
        Map<String, Goods> chosen = new HashMap<>();
        DialogHelper.showAllotPriceDialog(activity, goods, chosen, record("ok"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText outprice = (EditText) dialog.findViewById(R.id.et_outprice);

        // Both "12." and an empty field are rejected with the same toast. The dialog stays open
        // and no callback runs. The toast is reset each round so the assertion sees this press's
        // toast.
        for (String malformed : new String[]{"12.", ""}) {
            ShadowToast.reset();
            outprice.setText(malformed);
            dialog.findViewById(R.id.btn_left).performClick();
            assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        assertEquals("", pressed.toString());

        // A valid 12.5 is stored as new_outprice and the goods put into chosen under
        // buildGoodsKey. Then the callback runs and the dialog closes.
        outprice.setText("12.5");
        dialog.findViewById(R.id.btn_left).performClick();

        assertEquals("ok", pressed.toString());
        assertEquals(12.5, goods.getNew_outprice(), 0.0);
        assertEquals(goods, chosen.get(GoodsDialogUtil.buildGoodsKey(goods)));
        assertFalse(dialog.isShowing());
    }
}
