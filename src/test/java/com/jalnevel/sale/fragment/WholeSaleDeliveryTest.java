/*
 * Runs PurchaseReceiptTest's static helpers on the wholesale delivery page of GoodsOutInActivity
 * instead of the purchase page. A customer is picked and one barcode is scanned twice. The test
 * then checks the ERP summary line and that no local rows remain.
 */
package com.jalnevel.sale.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.tianmei.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wholesale deliveries (tab 1 of GoodsOutInActivity "out_type"); the session and screen steps are PurchaseReceiptTest's. */
@RunWith(RobolectricTestRunner.class)
public class WholeSaleDeliveryTest {
    /**
     * The same login as PurchaseReceiptTest, so 1002 appears as oper_id below.
     */
    @Rule
    public final TestRule session = TestSession.erpSession("1002", "456");

    @Test
    public void deliveryToACustomerIsUploadedAtTheWholesalePrice() throws Exception {
        WholeSaleReceiverFragment f = PurchaseReceiptTest.openTab("TWS0001", "out_type", WholeSaleReceiverFragment.class);
        // On the delivery page the same supplier field and picker list offer customers, matched by
        // their supcust_no.
        PurchaseReceiptTest.pick(f, R.id.ll_supply, R.id.lv_goods, "C001");
        assertEquals("幸福超市", ((TextView) f.getView().findViewById(R.id.tv_supply)).getText().toString());

        PurchaseReceiptTest.scan(f, "6901234567001", 1, 1);
        PurchaseReceiptTest.scan(f, "6901234567001", 1, 2);
        PurchaseReceiptTest.save(f, "TWS0001");

        // Type 4 and customer C001. user_no and oper_id are both 1002 with no user picked, and the
        // one line of item 100001 has qty 2. The price is 3.0, where the same item entered at 2.2
        // on a purchase receipt.
        assertEquals("4 C001 1002 1002 01>01 null 1 | 100001 2.0 3.0;", PurchaseReceiptTest.uploaded("TWS0001"));
        assertEquals(0, PurchaseReceiptTest.localRows("TWS0001"));
    }
}
