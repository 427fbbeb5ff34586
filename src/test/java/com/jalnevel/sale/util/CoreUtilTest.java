/*
 * Checks PrefStore's defaults and that PrefStore writes to the SharedPreferences file named
 * AppConfig.packageTag. It also covers NumberUtils amount and count formatting, including the
 * weight precision of fresh stores, and FreshCodeParser on weighed-goods barcodes. The last test
 * covers SaleGoodsHelper.updateSummary's total count. Each test that needs fresh-store behaviour
 * sets SP_IS_FRESH itself.
 */
package com.jalnevel.sale.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.FreshCode;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.ui.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {

    /**
     * Initialised per test instance, after Robolectric has created the application.
     */
    private final PrefStore settings = BaseApplication.getInstance().getSettings();

    @Test
    public void aFreshInstallReadsDefaultsFromTheFileTheSplashReads() {
        // Unset keys read as an empty string, false and -1.
        assertEquals("", settings.getString("SP_SQL_IP"));
        assertFalse(settings.getBoolean("SP_IS_FRESH"));
        assertEquals(-1, settings.getInt("SP_PRINT_WIFI_PORT"));
        assertEquals("SQL Server", BaseApplication.getInstance().getSqlType());
        assertEquals("001", BaseApplication.getInstance().getMachineNo());

        settings.putString("SP_SQL_IP", "127.0.0.1"); // SQLConnectActivity
        // Reads the raw SharedPreferences file to prove that putString writes where the splash
        // screen reads.
        assertEquals("127.0.0.1", BaseApplication.getInstance()
                .getSharedPreferences(AppConfig.packageTag, Context.MODE_PRIVATE).getString("SP_SQL_IP", ""));
    }

    @Test
    public void amountsKeepTwoDecimalsAndCountsOneUnlessTheyAreWhole() {
        // With true, amounts keep two decimals unless whole: 12.5 gives "12.50" and 12.0 gives
        // "12". With false, 2.5 stays "2.5" and 3.0 gives "3".
        assertEquals("12.50", NumberUtils.formatMoney(12.5, true));
        assertEquals("12", NumberUtils.formatMoney(12.0, true));
        assertEquals("2.5", NumberUtils.formatMoney(2.5, false));
        assertEquals("3", NumberUtils.formatMoney(3.0, false));
    }

    @Test
    public void aFreshStoreShowsWeightsWithTheWeightPrecision() {
        settings.putBoolean("SP_IS_FRESH", true);
        settings.putInt("SP_PRECISION_WEIGHT", 3);
        // With fresh mode on and weight precision 3, a count of 1.25 shows as "1.250".
        assertEquals("1.250", NumberUtils.formatMoney(1.25, false));
    }

    @Test
    public void aWeighedGoodsBarcodeGivesTheGoodsCodeAndAddsItsWeight() {
        settings.putBoolean("SP_IS_FRESH", true); // SupperSettingActivity
        // As FreshSettingActivity saves them: entry 1 is the fixed 13-digit weight code.
        settings.putString("SP_FRESH_SETTING", JSON.toJSONString(Arrays.asList(
                new FreshCode(0, false, "", 2, -1),
                new FreshCode(1, true, "22", -1, 3))));
        String barcode = "2212345012507"; // tag 22, goods 12345, 1.250 kg, check digit

        // With the settings above, the goods code 12345 is taken from the barcode.
        assertEquals("12345", FreshCodeParser.extractBarcode(barcode));
        Goods goods = new Goods();
        FreshCodeParser.applyFreshCode(barcode, goods, 2.0);
        // The barcode's 1.25 weight is added to the 2.0 passed in, giving 3.25.
        assertEquals(3.25, goods.getCount(), 1e-9);
    }

    @Test
    public void aBillsTotalCountKeepsTheWeighedPartsOfItsLines() {
        Goods weighed = new Goods();
        weighed.setCount(1.25);
        weighed.setPrice(2.0);
        Goods half = new Goods();
        half.setCount(0.5);
        half.setPrice(4.0);
        TextView total = new TextView(BaseApplication.getInstance());
        // The other two views may be null. The total keeps the fractional counts, 1.25 + 0.5 =
        // 1.75, after the full-width comma label.
        SaleGoodsHelper.updateSummary(null, null, total, Arrays.asList(weighed, half));
        assertEquals("，总数：1.75", total.getText().toString());
    }
}
