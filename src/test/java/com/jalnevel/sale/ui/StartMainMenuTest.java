/*
 * Tests the main menu after a trial login. Its list has one row per entry of the main_menu string
 * array, and the first row opens the goods in/out screen with in_type. A shop name saved on the
 * info-editing screen also appears in the menu header.
 */
package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.tianmei.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartMainMenuTest {
    private MainActivity main;

    @Before
    public void loggedIn() {
        // The login must happen before the menu activity is created.
        TestSession.trialLogin();
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void purchaseEntryOpensThePurchaseBills() {
        ListView menu = (ListView) main.findViewById(R.id.lv_menu);
        assertEquals(main.getResources().getStringArray(R.array.main_menu).length, menu.getAdapter().getCount());
        assertEquals("采购", menu.getAdapter().getItem(0));

        menu.performItemClick(null, 0, 0);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsOutInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("in_type", next.getStringExtra("out_in_type"));
    }

    @Test
    public void savedShopNameShowsInTheMenu() {
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ModifyInfoActivity.class).putExtra("shopname", "");
        ModifyInfoActivity modify = Robolectric.buildActivity(ModifyInfoActivity.class, edit).setup().get();
        ((EditText) modify.findViewById(R.id.et_info)).setText("东门店");
        // The menu was created in setup, before this save, and the test expects it to show the new
        // name without being recreated.
        modify.onSubmit(null);

        assertEquals("东门店", ((TextView) main.findViewById(R.id.tv_shop_name)).getText().toString());
    }
}
