/*
 * Runs a distribution request, the out-bill against it and the in-bill against that out-bill
 * through the tabs of DistributionInAndOutActivity. After each upload the test marks the ERP row
 * approved before opening the next tab, so the later bill can be picked from that tab's number
 * picker. The ERP rows are checked at each step. Those checks cover type 14, 16 and 17 bills,
 * store directions opposite to each other, voucher_no pointing back at the bill before, and
 * quantities taken over from the request. The setting switched on in billCount is what makes the
 * out-bill take over those quantities. BillJobs supplies the session, the pages and the "TST…"
 * numbers.
 */
package com.jalnevel.sale.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.fragment.DistributionInFragment;
import com.jalnevel.sale.fragment.DistributionOutFragment;
import com.jalnevel.sale.fragment.DistributionRequireFragment;
import com.jalnevel.tianmei.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A distribution request of DistributionInAndOutActivity, the out-bill against it and the in-bill against that, each once the ERP approved the last. */
@RunWith(RobolectricTestRunner.class)
public class DistributionJobsTest {
    /**
     * Bills of earlier runs numbered with BillJobs.PREFIX are removed before each test.
     */
    @Rule
    public final TestRule session = BillJobs.session();

    @Before
    public void billCount() {
        // the out-bill takes over the quantities of the request (a switch of SettingActivity)
        SettingActivity setting = TestSession.open(SettingActivity.class, null);
        // The click flips the switch from its stored state, and onSubmit then stores it.
        setting.findViewById(R.id.tb_bill_count).performClick();
        setting.onSubmit(null);
        // The settings screen is closed before the test opens the bill screens.
        TestSession.closeAll();
    }

    @Test
    public void requestThenOutAndInBillsEachAgainstTheLast() throws Exception {
        DistributionRequireFragment request = BillJobs.open(DistributionInAndOutActivity.class, 0, DistributionRequireFragment.class);
        request.getView().findViewById(R.id.ll_branch).performClick();
        // The request is for store 02.
        TestSession.pick(request.getActivity(), R.id.lv_data, b -> "02".equals(((Branch) b).getBranch_no()));
        // The number is "TSTYH" followed by milliseconds, and the later bills refer to it.
        final String asked = BillJobs.number(request, R.id.et_itemno, "YH");
        BillJobs.scan(request, "6901234567001", request.getGoodsList(), 1);
        BillJobs.scan(request, "6901234567003", request.getGoodsList(), 2);
        request.getView().findViewById(R.id.btn_save).performClick();
        TestSession.uploaded(request.getActivity());
        // Type 14 with store 02 receiving from store 01, sent with pda_end 1.
        assertEquals("02<01", TestSession.sql("SELECT CONCAT(branch_no_in, '<', branch_no_out) FROM bills_master"
                + " WHERE type = 14 AND pda_end = 1 AND sheet_no = ?", asked));
        // Closing every screen first means the next tab opens as a fresh screen that reads the
        // approved request.
        TestSession.closeAll();
        TestSession.sql("UPDATE bills_master SET approve_flag = 1 WHERE type = 14 AND sheet_no = ?", asked); // the ERP approves it

        // the ERP answers before the screen has created its pages
        DistributionOutFragment out = TestSession.page(TestSession.openAnswered(DistributionInAndOutActivity.class,
                new Intent().putExtra("type", 1)), DistributionOutFragment.class);
        // The out-bill's receiving store is 02, the store the request came from.
        out.getView().findViewById(R.id.ll_instorage).performClick();
        TestSession.pick(out.getActivity(), R.id.lv_data, b -> "02".equals(((Branch) b).getBranch_no()));
        out.getView().findViewById(R.id.ll_no).performClick();
        // The approved request is picked by its number from the Master rows the picker offers.
        TestSession.pick(out.getActivity(), R.id.lv_data, m -> asked.equals(((Master) m).getSheet_no()));
        // The request's two lines are loaded onto the out-bill page.
        TestSession.waitFor(() -> out.getGoodsList().size() == 2);
        String no = BillJobs.number(out, R.id.et_itemno, "PS");
        out.getView().findViewById(R.id.btn_save).performClick();
        TestSession.uploaded(out.getActivity());
        // Type 16 whose voucher_no is the request number, sending from 01 to 02.
        assertEquals(asked + " 01>02", TestSession.sql("SELECT CONCAT(voucher_no, ' ', branch_no_out, '>', branch_no_in) FROM bills_master"
                + " WHERE type = 16 AND pda_end = 1 AND sheet_no = ?", no));
        // Each line's qty is 1, taken over from the two single scans of the request, with no
        // scanning on the out-bill page.
        assertEquals("100001:1.000|100003:1.000", TestSession.sql(
                "SELECT CONCAT(item_id, ':', qty) FROM bills_detail WHERE type = 16 AND sheet_no = ? ORDER BY item_id", no));
        TestSession.closeAll();
        // Approving the out-bill lets the in-bill tab offer it.
        TestSession.sql("UPDATE bills_master SET approve_flag = 1 WHERE type = 16 AND sheet_no = ?", no);

        // 配送入库 at store 02 against the out-bill: the out store is the bill's
        DistributionInFragment in = BillJobs.open(DistributionInAndOutActivity.class, 2, DistributionInFragment.class);
        in.getView().findViewById(R.id.ll_instorage).performClick();
        TestSession.pick(in.getActivity(), R.id.lv_data, b -> "02".equals(((Branch) b).getBranch_no()));
        in.getView().findViewById(R.id.ll_no).performClick();
        // The in-bill is picked against the approved out-bill, not the request.
        TestSession.pick(in.getActivity(), R.id.lv_data, m -> no.equals(((Master) m).getSheet_no()));
        // The out-bill's two lines are loaded onto the in-bill page.
        TestSession.waitFor(() -> in.getGoodsList().size() == 2);
        assertEquals("总店", ((TextView) in.getView().findViewById(R.id.tv_outstorage)).getText().toString());
        String received = BillJobs.number(in, R.id.et_itemno, "PR");
        in.getView().findViewById(R.id.btn_save).performClick();
        TestSession.uploaded(in.getActivity());
        // Type 17 whose voucher_no is the out-bill number, with the same 01 to 02 direction.
        assertEquals(no + " 01>02", TestSession.sql("SELECT CONCAT(voucher_no, ' ', branch_no_out, '>', branch_no_in) FROM bills_master"
                + " WHERE type = 17 AND pda_end = 1 AND sheet_no = ?", received));
    }
}
