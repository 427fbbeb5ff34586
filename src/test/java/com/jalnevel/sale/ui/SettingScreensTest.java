/*
 * Tests the settings screens: choosing a default store through the storage picker and saving it,
 * changing the delete password in its dialog, and how fresh-goods settings change the way
 * FreshCodeParser reads a weighed-goods barcode. All of them read and write the same application
 * settings store. A value saved by one screen is what the next screen or the parser sees.
 */
package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.util.FreshCodeParser;
import com.jalnevel.sale.util.Md5Util;
import com.jalnevel.sale.util.PrefStore;
import com.jalnevel.tianmei.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    @Rule
    public final TestRule session = TestSession.erpSession();

    /**
     * The settings store the screens use; the tests seed and check values in it directly.
     */
    private final PrefStore prefs = BaseApplication.getInstance().getSettings();

    @Test
    public void defaultStorePickedInStorageListIsSavedAndReadBack() throws Exception {
        SettingActivity setting = TestSession.open(SettingActivity.class, null);
        setting.onBranch(null);
        // onBranch has to start StorageListActivity for a result, so the chosen store comes back
        // to this screen.
        assertEquals(StorageListActivity.class.getName(), shadowOf(setting).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // the picker lists the stores of the ERP and hands the chosen one back
        TestSession.pick(setting, R.id.lv_data, b -> "02".equals(((Branch) b).getBranch_no()));
        assertEquals("东门分店", ((TextView) setting.findViewById(R.id.tv_storage)).getText().toString());

        setting.onSubmit(null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("02", BaseApplication.getInstance().getBranch().getBranch_no());
        // A newly opened screen reading the name back shows that the choice was persisted, not
        // just displayed.
        SettingActivity next = TestSession.open(SettingActivity.class, null);
        assertEquals("东门分店", ((TextView) next.findViewById(R.id.tv_storage)).getText().toString());
    }

    /**
     * Fills the dialog's three fields and presses OK. The main looper is idled so the toast and
     * anything posted from the click finish before the caller asserts.
     */
    private void changePassword(SettingActivity setting, String old, String pwd, String again) {
        setting.onModifyPwd(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) dialog.findViewById(R.id.et_new_pwd)).setText(pwd);
        ((EditText) dialog.findViewById(R.id.et_again_pwd)).setText(again);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordChangeRefusesWrongOldOrUnequalNewPasswords() {
        // The password is kept as an MD5 hash, so the seed value and the later checks are hashes
        // too.
        prefs.putString("SP_DELETE_PASSWORD", Md5Util.md5("1234"));
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);

        changePassword(setting, "9999", "5678", "5678");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        changePassword(setting, "1234", "5678", "8765");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may change the stored hash.
        assertEquals(Md5Util.md5("1234"), prefs.getString("SP_DELETE_PASSWORD"));

        changePassword(setting, "1234", "5678", "5678");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Md5Util.md5("5678"), prefs.getString("SP_DELETE_PASSWORD"));
    }

    /**
     * The tag and money fields are in a section that is shown only while fresh setting 0 is on.
     * The switch is clicked only when that section is hidden, so a second call does not turn it
     * off again.
     */
    private void saveFreshSetting(String tag, String moneyAccuracy) {
        FreshSettingActivity fresh = Robolectric.setupActivity(FreshSettingActivity.class);
        if (fresh.findViewById(R.id.ll_setting0).getVisibility() != View.VISIBLE) {
            fresh.findViewById(R.id.tb_fresh_0).performClick();
        }
        ((EditText) fresh.findViewById(R.id.et_fresh0_tag)).setText(tag);
        ((EditText) fresh.findViewById(R.id.et_fresh0_money)).setText(moneyAccuracy);
        fresh.onSubmit(null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freshSettingsChangeHowAWeighedGoodsBarcodeIsRead() {
        // Fresh handling is on, but until a tag is saved the code is not treated as a fresh
        // barcode, and extractBarcode returns it unchanged.
        prefs.putBoolean("SP_IS_FRESH", true);
        String code = "2212345012505";
        assertFalse(FreshCodeParser.isFreshBarcode(code));
        assertEquals(code, FreshCodeParser.extractBarcode(code));

        // 13-digit amount code: tag 22, goods code 12345, amount 01250
        saveFreshSetting("22", "2");
        assertTrue(FreshCodeParser.isFreshBarcode(code));
        assertEquals("12345", FreshCodeParser.extractBarcode(code));
        Goods goods = new Goods();
        goods.setPrice(5.0);
        // The expected counts match the amount 01250 read with 2 decimals as 12.50 and divided by
        // the price 5.0, giving 2.5. With 3 decimals it reads 1.250, giving 0.25.
        FreshCodeParser.applyFreshCode(code, goods, 0);
        assertEquals(2.5, goods.getCount(), 1e-9);

        saveFreshSetting("22", "3");
        FreshCodeParser.applyFreshCode(code, goods, 0);
        assertEquals(0.25, goods.getCount(), 1e-9);

        // With tag 23 saved, the code's leading 22 no longer matches.
        saveFreshSetting("23", "3");
        assertFalse(FreshCodeParser.isFreshBarcode(code));
    }
}
