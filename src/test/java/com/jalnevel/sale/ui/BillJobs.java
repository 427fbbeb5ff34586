package com.jalnevel.sale.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.jalnevel.sale.TestSession;

import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.rules.TestRule;

import java.util.List;

/** What the storage, distribution and price-change job tests share: the ERP session and the steps of their bill pages. */
class BillJobs {
    /** Bill numbers of these tests start with this, so their ERP rows are told from the seed. */
    static final String PREFIX = "TST";

    /** The ERP session (TestSession.erpSession) without these tests' bills of an earlier run. */
    static TestRule session() {
        return RuleChain.outerRule(TestSession.erpSession()).around(new ExternalResource() {
            @Override
            protected void before() throws Exception {
                TestSession.sql("DELETE FROM bills_detail WHERE sheet_no LIKE ?", PREFIX + "%");
                TestSession.sql("DELETE FROM bills_master WHERE sheet_no LIKE ?", PREFIX + "%");
            }
        });
    }

    /** Opens a tabbed bill screen on tab "type" and returns the page of the given class once it has its ERP connection. */
    static <F extends Fragment> F open(Class<? extends FragmentActivity> screen, int type, Class<F> page) throws Exception {
        return TestSession.tab(screen, new Intent().putExtra("type", type), page);
    }

    /** Gives the bill a number of this test's own in the page's number field; returns it. */
    static String number(Fragment page, int field, String kind) {
        String no = PREFIX + kind + System.currentTimeMillis();
        ((EditText) page.getView().findViewById(field)).setText(no);
        return no;
    }

    /** Scans the code on the page; waits until the list has rows rows. */
    static void scan(Fragment page, String code, List<?> list, int rows) throws Exception {
        TestSession.scan(page, code, () -> list.size() == rows);
    }
}
