package com.jalnevel.sale.event;

import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.PrefStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Numbers of new bills: a prefix for the kind of bill, the date, the terminal's machine number
 * and a sequence that starts again at 0001 each day, e.g. "CG202405010010003". The last number
 * of each kind is kept in the settings, so a number is not given out twice even after the bill
 * was uploaded and its local rows deleted.
 */
public class DocumentNoFactory {

    /** 采购订单 */
    public static String createCgdNo() {
        return next("CG");
    }

    /** 采购收货单 */
    public static String createShdNo() {
        return next("SH");
    }

    /** 批发订单 */
    public static String createPfdNo() {
        return next("PF");
    }

    /** 批发退货单 */
    public static String createPtdNo() {
        return next("PT");
    }

    /** 销售类单据，按单据类型编号 */
    public static String createXsdNo(int type) {
        return next(String.format(Locale.CHINA, "XS%02d", type));
    }

    /** 盘点单 */
    public static String createPddNo() {
        return next("PD");
    }

    /** 调拨单 */
    public static String createDbdNo() {
        return next("DB");
    }

    /** 补货单 */
    public static String createBhdNo() {
        return next("BH");
    }

    /** 调价单 */
    public static String createTjdNo() {
        return next("TJ");
    }

    /** 要货单 */
    public static String createYhdNo() {
        return next("YH");
    }

    private static synchronized String next(String prefix) {
        PrefStore settings = BaseApplication.getInstance().getSettings();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        String key = "SP_BILL_NO_" + prefix;
        // Stored as "yyyyMMdd:sequence" of the last number given out.
        String last = settings.getString(key);
        int seq = last.startsWith(day + ":") ? Integer.parseInt(last.substring(day.length() + 1)) + 1 : 1;
        settings.putString(key, day + ":" + seq);
        return prefix + day + BaseApplication.getInstance().getMachineNo()
                + String.format(Locale.CHINA, "%04d", seq);
    }
}
