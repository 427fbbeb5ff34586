/*
 * Holds static helpers and three quantity-entry dialogs for stock-transfer and goods-checking
 * screens. The static helpers build string keys from item fields by plain joining, turn goods
 * lists into insertion-ordered maps and back, pull id or barcode lists that line up with their
 * source lists, copy or read files, count days between dates, and hide or toggle the soft
 * keyboard. The dialog methods keep their radio buttons, count views, dialog and checkedQty in
 * instance fields. Each call overwrites those fields, and the shared text watcher and scan handler
 * read whatever the latest call stored. Each dialog checks input against AppConfig.mode, writes
 * the result into the given TransferItem (and, in one dialog, into the given lists). It then posts
 * to the caller's Handler: the caller's code on confirm, 11012 on cancel, or 30001 from the extra
 * add button.
 */
package com.jalnevel.sale.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevel.mylibrary.ScanEvent;
import com.jalnevel.sale.adapter.TransferItemAdapter2;
import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.widget.DateSelectDialog;
import com.jalnevel.sale.widget.DateValueDialog;
import com.jalnevel.tianmei.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Use one instance per screen. The dialog methods, countWatcher_add and messageHandler share
 * instance fields, so a second dialog built from the same instance points those fields at its own
 * views while the first is still open.
 */
public class GoodsDialogUtil {


    /**
     * 计算两个日期之间的天数
     */
    public static int daysBetween(Date date1, Date date2) {
        // The pattern has no time part, so formatting and parsing each date again drops its hours,
        // minutes and seconds in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Stays 0 if either date fails the round trip, so a failure reads the same as two dates on
        // the same day.
        int days = 0;
        try {
            //转为 yyyy-MM-dd 类型
            date1 = sdf.parse(sdf.format(date1));
            date2 = sdf.parse(sdf.format(date2));
        } catch (Exception e) {
            return days;
        }
        // One Calendar is reused, set to each midnight in turn to read its epoch milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        long time1 = cal.getTimeInMillis();
        cal.setTime(date2);
        long time2 = cal.getTimeInMillis();
        // Integer division by 86,400,000 ms cuts toward zero, and the result is negative when
        // date2 is earlier. Example: 23:00 on one day and 01:00 the next both become midnights one
        // day apart, giving 1, where the raw two-hour gap would give 0. A gap too large for an int
        // makes parseInt throw.
        days = Integer.parseInt(String.valueOf((time2 - time1) / (1000 * 3600 * 24)));
        return days;
    }


    /**
     * Replaces each sequence of backslash, u and four hex digits with the char of that code,
     * copying the text between sequences unchanged. Example: a, then the six chars backslash u 0 0
     * 4 1, then b, gives aAb.
     */
    public static String unescapeUnicode(String str) {
        StringBuilder sb = new StringBuilder();
        int l = 6; //\u6574\u4e2a\u4e2d\u6587\u662f6\u4f4d
        int idx = 0; //\u7b2c\u4e00\u6b21\u51fa\u73b0\u7684\u4f4d\u7f6e
        int pos = 0; //\u7b2c\u4e8c\u6b21\u626b\u63cf\u7684\u4f4d\u7f6e
        // pos marks the first char not yet copied, and indexOf starts there, so a decoded sequence
        // is never scanned again.
        while ((idx = str.indexOf("\\u", pos)) != -1) {
            sb.append(str.substring(pos, idx));
            // \u662f6\u4f4d\uff0c\u6240\u4ee5\u6700\u540e\u4e00\u4f4d\u662f idx+l-1
            if ((idx + l - 1) < str.length()) {
                // The four chars after the u are read as base 16. A non-hex char there makes
                // parseInt throw NumberFormatException, which reaches the caller.
                sb.append((char) Integer.parseInt(str.substring(idx + 2, (idx + l)), 16));
                pos = idx + l;
            } else {
                break;
            }
        }
        // Copies what follows the last decoded sequence. With no sequence at all, pos is still 0
        // and the whole input is copied.
        if (pos < str.length()) {
            sb.append(str.substring(pos, str.length()));
        }
        return sb.toString();
    }


    /**
     * 返回当前应用程序版本名称
     */

    public static String getVersionName(Context context) {
        // Asks the package manager about the calling app's own package. Any failure in that lookup
        // is printed and leaves versionName null, so callers must handle a null result.
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Copies the values in the map's iteration order. For a map built by goodsListToMap, that is
     * the order in which each key was first inserted.
     */
    public static ArrayList<Goods> goodsMapToList(Map<String, Goods> map) {
        ArrayList<Goods> res = new ArrayList<>();
        for (Goods item : map.values()) {
            res.add(item);
        }
        return res;
    }

    /**
     * Keys each goods by buildGoodsKey in a LinkedHashMap, so goods that share a key collapse into
     * one entry. The later goods replaces the value, but the entry keeps the first one's position.
     * Example: goods A, B, A2, where A2 has A's key, give two entries in the order A2, B.
     */
    public static Map<String, Goods> goodsListToMap(ArrayList<Goods> list) {
        Map<String, Goods> res = new LinkedHashMap<String, Goods>();
        for (Goods item : list) {
            res.put(buildGoodsKey(item), item);
        }
        return res;
    }

    /**
     * Same collapse rule as goodsListToMap, keyed by buildTransferValidKey. That key leaves out
     * the counter number, so items differing only there share one entry.
     */
    public static Map<String, TransferItem> transferItemListToMap(ArrayList<TransferItem> list) {
        Map<String, TransferItem> res = new LinkedHashMap<String, TransferItem>();
        for (TransferItem item : list) {
            res.put(buildTransferValidKey(item), item);
        }
        return res;
    }

    /**
     * This getter and the ones after it return one value per element in list order, so result
     * index i belongs to list element i; null values are added as they are.
     */
    public static List<String> getBarCodes(List<TransferItem> list) {
        List<String> res = new ArrayList<String>();
        for (TransferItem item : list) {
            res.add(item.getBarCode());
        }
        return res;
    }

    public static List<String> getGoodsIds(List<TransferItem> list) {
        List<String> res = new ArrayList<String>();
        for (TransferItem item : list) {
            res.add(item.getGoodsID());
        }
        return res;
    }

    public static List<String> getCheckGoodsIds(List<CheckGoods> list) {
        List<String> res = new ArrayList<String>();
        for (CheckGoods item : list) {
            res.add(item.getGoodsId());
        }
        return res;
    }

    public static List<String> getCheckBarcodes(List<CheckGoods> list) {
        List<String> res = new ArrayList<String>();
        for (CheckGoods item : list) {
            res.add(item.getBarcode());
        }
        return res;
    }

    public static List<String> getGoodsSubIds(List<Goods> list) {
        List<String> res = new ArrayList<String>();
        for (Goods item : list) {
            res.add(item.getItem_subid());
        }
        return res;
    }

    /**
     * The keys come out in list order. showPurchaseGoodsItemDialog and showGoodsDetailDialog3
     * depend on this: they find an item's key in keys and read list at the same index.
     */
    public static List<String> getTransferItemKeys(List<TransferItem> list) {
        List<String> res = new ArrayList<String>();
        for (TransferItem item : list) {
            res.add(buildTransferKey(item));
        }
        return res;
    }

    /**
     * The buildGoodsKey of each goods, in list order.
     */
    public static List<String> getKeys(List<Goods> list) {
        List<String> res = new ArrayList<String>();
        for (Goods goods : list) {
            res.add(buildGoodsKey(goods));
        }
        return res;
    }

    /**
     * Joins the trimmed goods id, barcode, counter number and valid date with no separator. A null
     * or empty optional part adds nothing, but a null goods id throws NullPointerException.
     * Example: goods id " G1 ", barcode "690", no counter number and valid date "D" give "G1690D".
     */
    public static String buildTransferKey(TransferItem item) {
        String counterNo = "", validDate = "", barCode = "";
        if (!TextUtils.isEmpty(item.getCounterNO()))
            counterNo = item.getCounterNO().trim();
        if (!TextUtils.isEmpty(item.getValidDate()))
            validDate = item.getValidDate().trim();
        if (!TextUtils.isEmpty(item.getBarCode()))
            barCode = item.getBarCode().trim();
        return item.getGoodsID().trim() + barCode + counterNo + validDate;
    }

    /**
     * Goods id, barcode and unit are trimmed directly, so each must be non-null. Batch number,
     * production date and expiry date are optional and add nothing when empty.
     */
    public static String buildGoodsKey(Goods goods) {
        String batchNo = "", productDate = "", expireDate = "";
        if (!TextUtils.isEmpty(goods.getBatch_no()))
            batchNo = goods.getBatch_no().trim();
        if (!TextUtils.isEmpty(goods.getProductDate()))
            productDate = goods.getProductDate().trim();
        if (!TextUtils.isEmpty(goods.getExpireDate()))
            expireDate = goods.getExpireDate().trim();
        //货品内码、条码、单位、批号、生产日期、有效期
        return goods.getItem_id().trim() + goods.getBarcode().trim() + goods.getUnit().trim() + batchNo + productDate + expireDate;
    }

    public static List<String> getCheckGoodsKeys(List<CheckGoods> list) {
        List<String> res = new ArrayList<String>();
        for (CheckGoods item : list) {
            res.add(buildCheckGoodsKey(item));
        }
        return res;
    }


    /**
     * Joins goods id, barcode and valid date. Id and barcode are trimmed directly and must be
     * non-null; an empty valid date adds nothing.
     */
    public static String buildCheckGoodsKey(CheckGoods goods) {
        String validDate = "";
        if (!TextUtils.isEmpty(goods.getValidDate()))
            validDate = goods.getValidDate().trim();
        return goods.getGoodsId().trim() + goods.getBarcode().trim() + validDate;
    }

    /**
     * Calls DateUtils.currentDateTime once for each goods as it stamps the list.
     */
    public static void updateOpTime(List<Goods> list) {
        for (Goods item : list) {
            item.setOptime(DateUtils.currentDateTime());
        }
    }

    /**
     * Returns true at the first type-3 goods whose batch number is empty or null. Other types are
     * not checked, and an empty list gives false.
     */
    public static boolean hasBlankBatch(List<Goods> list) {
        boolean res = false;
        for (Goods item : list) {
            if (item.getType() == 3 && TextUtils.isEmpty(item.getBatch_no())) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Switches a screen to print-count entry: hides the save button and rows bottom1 to bottom5,
     * and shows the print-number row.
     */
    public static void showPrintNumLayout(View view) {
        view.findViewById(R.id.btn_save).setVisibility(View.GONE);
        view.findViewById(R.id.ll_print_num).setVisibility(View.VISIBLE);
        view.findViewById(R.id.bottom1).setVisibility(View.GONE);
        view.findViewById(R.id.bottom2).setVisibility(View.GONE);
        view.findViewById(R.id.bottom3).setVisibility(View.GONE);
        view.findViewById(R.id.bottom4).setVisibility(View.GONE);
        view.findViewById(R.id.bottom5).setVisibility(View.GONE);
    }

    /**
     * Same as showPrintNumLayout but leaves bottom5 as it is.
     */
    public static void showPrintNumLayoutCompact(View view) {
        view.findViewById(R.id.btn_save).setVisibility(View.GONE);
        view.findViewById(R.id.ll_print_num).setVisibility(View.VISIBLE);
        view.findViewById(R.id.bottom1).setVisibility(View.GONE);
        view.findViewById(R.id.bottom2).setVisibility(View.GONE);
        view.findViewById(R.id.bottom3).setVisibility(View.GONE);
        view.findViewById(R.id.bottom4).setVisibility(View.GONE);
    }

    /**
     * Forces the soft keyboard to toggle only while printing is off; with AppConfig.printEnabled
     * set, the call does nothing.
     */
    public static void toggleSoftKeyboard(Context context) {
        if (!AppConfig.printEnabled) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Does nothing when the activity has no focused view, because the window token comes from that
     * view.
     */
    public static void hideKeyboard(Activity activity) {
        //隐藏软键盘
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // 得到InputMethodManager的实例
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            // Hides the input window tied to the focused view's token. This runs right after the
            // forced toggle above.
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Hides the keyboard 100 ms later, on the Timer's own background thread rather than the
     * caller's thread.
     */
    public static void hideKeyboardDelayed(final View view) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // This is the only task on the Timer, so cancelling here lets its thread end once
                // this run finishes.
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Skips the hide when no input method is active.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            }
        }, 100);
    }

    /**
     * A null view or a missing input service turns the call into a no-op.
     */
    public static void hideKeyboardForView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Errors opening either file reach the caller, and an existing target is truncated. An error
     * during the transfer is printed and then reaches the caller too.
     */
    public static void copyFile(File source, File target) throws IOException {
        FileChannel in = new FileInputStream(source).getChannel();
        FileChannel out = null;
        try {
            out = new FileOutputStream(target).getChannel();
            // Asks transferTo for the whole source size, from offset 0, in a single call.
            in.transferTo(0, in.size(), out);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }


    /**
     * Returns the file's text decoded with the platform default charset, or null when the file is
     * missing or a read fails, after printing the error. Only one read into a 1024-byte buffer is
     * made, so at most the first 1024 bytes come back.
     */
    public static String readFileToString(String fileName) {
        File file = new File(fileName);
        int length = 1024;
        byte[] b = new byte[length];
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream bos = null;
        try {
            fileInputStream = new FileInputStream(file);
            int len = fileInputStream.read(b);
            bos = new ByteArrayOutputStream();
            // 空文件时 read 返回 -1
            if (len > 0) {
                bos.write(b, 0, len);
            }
            // The finally block still runs after this return and closes both streams.
            return new String(bos.toByteArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Views of the most recently built dialog. Each show method reassigns them, and
     * countWatcher_add, the radio listeners and messageHandler read them through this instance.
     */
    RadioButton addRadioButton, coverRadioButton;
    EditText counterNoInput;
    TextView addCountView, totalCountView, coverTotalView;
    /**
     * The button listeners dismiss whatever dialog this field holds when they run, which is the
     * most recently built one.
     */
    Dialog dialog;

    /**
     * Recomputes the preview counts on each edit of the count field. In add mode it shows the
     * typed number and that number plus checkedQty; in cover mode the typed number alone becomes
     * the total. Blank text counts as 0. Example: checkedQty 5 and typed 3 show 3 and 8 when
     * adding, and 3 when covering. With neither mode checked, nothing is updated.
     */
    TextWatcher countWatcher_add = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int add_num = 0;
            if (addRadioButton.isChecked()) {
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    add_num = Integer.parseInt(s.toString().trim());
                }
                addCountView.setText(add_num + "");
                totalCountView.setText(add_num + checkedQty + "");
            } else if (coverRadioButton.isChecked()) {
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    add_num = Integer.parseInt(s.toString().trim());
                }
                coverTotalView.setText(add_num + "");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher countWatcher_cover = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int cover_num = 0;
            if (!TextUtils.isEmpty(s.toString().trim())) {
                cover_num = Integer.parseInt(s.toString().trim());
            }
            coverTotalView.setText(cover_num + "");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Builds the purchase-item quantity dialog. It shows the item and lets the user add to or
     * replace its scanned count. In modes 20, 22 and 24 it also requires a valid date and a
     * counter number, the latter filled by barcode scans. keys must match list index by index.
     * Confirm writes the result into item and posts it with msgWhat.
     */
    public void showPurchaseGoodsItemDialog(final Context context, final TransferItem item, String goodsId,
                                            String barcode, final List<String> goodsIds, final List<String> barcodes, final List<TransferItem> list,
                                            final TransferItemAdapter2 tAdapter, int mode, final List<String> keys, final Handler handler, final int msgWhat) {
        // Passes messageHandler with code 11, the code messageHandler reacts to by writing the
        // message text into counterNoInput.
        new ScanEvent(context, messageHandler, 11);
        // Saves the counter number and valid date as they are at opening, before the dialog can
        // overwrite them on item.
        item.setOLDCounterNO(item.getCounterNO());
        item.setOLDValidDate(item.getValidDate());
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_select_goods_detail_c);
        final LinearLayout ll_add = (LinearLayout) dialog.findViewById(R.id.ll_add);
        final LinearLayout ll_cover = (LinearLayout) dialog.findViewById(R.id.ll_cover);
        TextView tv_goods_id = (TextView) dialog.findViewById(R.id.tv_goods_id);
        TextView tv_barcode = (TextView) dialog.findViewById(R.id.tv_barcode);
        TextView tv_goods_name = (TextView) dialog.findViewById(R.id.tv_goods_name);
        TextView tv_check_count = (TextView) dialog.findViewById(R.id.tv_check_count);
        TextView tv_price = (TextView) dialog.findViewById(R.id.tv_price);
        TextView tv_spec = (TextView) dialog.findViewById(R.id.tv_spec);
        final TextView tv_counter_no = (TextView) dialog.findViewById(R.id.tv_counterno);
        final Button btn_Add = (Button) dialog.findViewById(R.id.btn_Add);
        counterNoInput = (EditText) dialog.findViewById(R.id.et_counterno);
        addRadioButton = (RadioButton) dialog.findViewById(R.id.rb_add);
        coverRadioButton = (RadioButton) dialog.findViewById(R.id.rb_cover);
        final EditText countInput = (EditText) dialog.findViewById(R.id.et_count);
        final TextView has_checked_count = (TextView) dialog.findViewById(R.id.has_checked_count);
        addCountView = (TextView) dialog.findViewById(R.id.tv_add_count);
        totalCountView = (TextView) dialog.findViewById(R.id.tv_total_count);
        final TextView has_checked_count_cover = (TextView) dialog.findViewById(R.id.has_checked_count_cover);
        coverTotalView = (TextView) dialog.findViewById(R.id.tv_cover_total);
        final TextView tv_price_label = (TextView) dialog.findViewById(R.id.tv_price_label);

        final EditText valid_date_tv = (EditText) dialog.findViewById(R.id.et_ValidDate);
        final Button btn_ValidDate = (Button) dialog.findViewById(R.id.btn_ValidDate);

        final TextView tv_stockqty_label = (TextView) dialog.findViewById(R.id.tv_stockqty_label);
        final TextView tv_stockqty = (TextView) dialog.findViewById(R.id.tv_stockqty);
        final TextView tv_qty = (TextView) dialog
                .findViewById(R.id.tv_qty);
        tv_qty.setText("已拣数量: ");

        final TextView tv_qty1 = (TextView) dialog
                .findViewById(R.id.tv_qty1);
        tv_qty1.setText("已拣数量: ");


        final Button btn_left = (Button) dialog.findViewById(R.id.btn_left);
        final Button btn_right = (Button) dialog.findViewById(R.id.btn_right);
        LinearLayout ll_couner_no = (LinearLayout) dialog.findViewById(R.id.ll_couner_no);
        btn_Add.setVisibility(View.GONE);
        counterNoInput.setText("1111");
        counterNoInput.setVisibility(View.GONE);
        tv_counter_no.setVisibility(View.VISIBLE);
        // Mode 20 and up hides the price and shows the date field. Modes 20, 22 and 24 let the
        // user type the date and hide stock; the other modes from 20 up make the field read-only,
        // hide the picker button and show stock.
        if (AppConfig.mode >= 20) {
            tv_price.setVisibility(View.GONE);
            valid_date_tv.setVisibility(View.VISIBLE);
            valid_date_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (AppConfig.mode == 20 || AppConfig.mode == 22 || AppConfig.mode == 24) {
                valid_date_tv.setFocusable(true);
                btn_ValidDate.setVisibility(View.GONE);
                tv_qty.setText("应收数量: ");
                tv_qty1.setText("已收数量: ");
                tv_qty.setText("剩余数量: ");
                tv_stockqty_label.setVisibility(View.GONE);
                tv_stockqty.setVisibility(View.GONE);
                // Checks the date when the field loses focus. It tries the full date form first,
                // then the compact form with dashes removed. A date failing both turns red and
                // zeroes the scanned and stock labels, leaving item as it was.
                valid_date_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            String valid_date = valid_date_tv.getText().toString();
                            Date date = null;
                            if (DateUtils.isValidDate(valid_date)) {
                                date = DateUtils.parseDate(valid_date);
                            }
                            if (date == null) {
                                valid_date = valid_date.replace("-", "");
                                if (DateUtils.isValidCompactDate(valid_date)) {
                                    date = DateUtils.parseCompactDate(valid_date);
                                }
                            }
                            if (date == null) {
                                valid_date_tv.setTextColor(Color.RED);
                                has_checked_count.setText("0");
                                tv_stockqty.setText("0");
                            } else {
                                valid_date_tv.setTextColor(Color.BLACK);
                                // On success item takes the normalized text. The field is
                                // rewritten only when the entered text differs from it; if the
                                // full form failed, the text compared has its dashes stripped.
                                String formatted = DateUtils.formatDate(date);
                                if (formatted.equals(valid_date)) {
                                    item.setValidDate(formatted);
                                } else {
                                    item.setValidDate(formatted);
                                    valid_date_tv.setText(formatted);
                                }
                                // A new date gives a new key, so quantities are reloaded from the
                                // list entry at that key's index in keys. With no match, only the
                                // scanned count resets to 0 and stock keeps its old value.
                                if (keys.contains(buildTransferKey(item))) {
                                    int idx = keys.indexOf(buildTransferKey(item));
                                    TransferItem it = list.get(idx);
                                    item.setScanQty(it.getScanQty());
                                    item.setAQty(it.getSendQty());
                                    item.setStockQty(it.getStockQty());
                                } else {
                                    item.setScanQty(0);
                                }
                                has_checked_count.setText(item.getScanQty() + "");
                                tv_stockqty.setText(item.getStockQty() + "");
                            }
                        }
                    }
                });
            } else {
                valid_date_tv.setFocusable(false);
                btn_ValidDate.setVisibility(View.GONE);
                tv_qty.setText("应发数量: ");
                tv_qty1.setText("已发数量: ");
                tv_qty.setText("剩余数量: ");
                tv_stockqty_label.setVisibility(View.VISIBLE);
                tv_stockqty.setVisibility(View.VISIBLE);

                final Calendar c = Calendar.getInstance();
                btn_ValidDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DateValueDialog(context, 0, new DateValueDialog.DateValueListener() {
                            @Override
                            public void onDateSet(DatePicker view, Date date) {
                                valid_date_tv.setText(DateUtils.formatDate(date));
                                item.setValidDate(valid_date_tv.getText().toString());
                                if (keys.contains(buildTransferKey(item))) {
                                    int idx = keys.indexOf(buildTransferKey(item));
                                    TransferItem it = list.get(idx);
                                    item.setScanQty(it.getScanQty());
                                    item.setAQty(it.getSendQty());
                                    item.setStockQty(it.getStockQty());
                                } else {
                                    item.setScanQty(0);
                                }
                                has_checked_count.setText(item.getScanQty() + "");
                                tv_stockqty.setText(item.getStockQty() + "");
                            }
                        }, new Date(), true).show();
                    }
                });

            }
        } else if (AppConfig.mode >= 10) {
            // Modes 10 to 19 hide the counter-number row.
            ll_couner_no.setVisibility(View.GONE);
            tv_qty.setText("已收数量: ");
            tv_qty1.setText("已收数量: ");
        }
        // With printing on, the keyboard is kept off the count and date fields.
        if (AppConfig.printEnabled) {
            hideKeyboardForView(context, countInput);
            hideKeyboardForView(context, valid_date_tv);
        }

        tv_goods_id.setText(item.getGoodsID());
        tv_barcode.setText(item.getBarCode());
        tv_goods_name.setText(item.getName());
        tv_price.setText(item.getPrice() + "");
        tv_spec.setText(item.getSpecification());
        tv_check_count.setText(item.getOrderQty() + "");
        has_checked_count.setText(item.getScanQty() + "");
        has_checked_count_cover.setText(item.getScanQty() + "");
        // Sets the base that countWatcher_add adds to. Later changes to item's scan count, such as
        // from the date lookup, do not move it.
        checkedQty = item.getScanQty();
        tv_counter_no.setText(item.getCounterNO());
        counterNoInput.setText(item.getCounterNO());
        valid_date_tv.setText(item.getValidDate());
        tv_stockqty.setText(item.getStockQty() + "");

        // An item already scanned opens with neither mode chosen, so confirm refuses until the
        // user picks add or cover; a fresh item opens in add mode. Both calls run before the
        // listeners below exist, so they do not switch the add and cover panels.
        if (item.getScanQty() > 0) {
            addRadioButton.setChecked(false);
            coverRadioButton.setChecked(false);
        } else {
            addRadioButton.setChecked(true);
            coverRadioButton.setChecked(false);
        }
        countInput.addTextChangedListener(countWatcher_add);
        countInput.setFilters(new InputFilter[]{new CountInputFilter()});
        // Checking add shows the add panel and refreshes its preview from the current count text.
        // The uncheck event does nothing.
        addRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!TextUtils.isEmpty(countInput.getText().toString())) {
                        int add_num = Integer.parseInt(countInput.getText().toString());
                        addCountView.setText(add_num + "");
                        totalCountView.setText((item.getScanQty() + add_num) + "");
                    }
                    ll_add.setVisibility(View.VISIBLE);
                    ll_cover.setVisibility(View.GONE);
                }
            }
        });
        coverRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!TextUtils.isEmpty(countInput.getText().toString())) {
                        int cover_num = Integer.parseInt(countInput.getText().toString());
                        coverTotalView.setText(cover_num + "");
                    }
                    ll_add.setVisibility(View.GONE);
                    ll_cover.setVisibility(View.VISIBLE);
                }
            }
        });
        // btn_Add stays hidden in this dialog. Its listener closes the dialog and posts item under
        // 30001.
        btn_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Message msg = new Message();
                msg.what = 30001;
                msg.obj = item;
                handler.sendMessage(msg);
            }
        });
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!addRadioButton.isChecked() && !coverRadioButton.isChecked()) {
                    Toast.makeText(context, "请先选择覆盖或者累加", Toast.LENGTH_SHORT).show();
                } else {
                    // The count comes from the preview views' text: checkedQty plus the typed
                    // number in add mode, the typed number in cover mode. It is written to item
                    // before the checks below, so a check that returns early still leaves item
                    // with the new count.
                    if (addRadioButton.isChecked()) {
                        item.setScanQty(Integer.parseInt(totalCountView.getText().toString()));
                    } else {
                        item.setScanQty(Integer.parseInt(coverTotalView.getText().toString()));
                    }
                    //当为配货出入库模式时，至少要输入有效期跟货架号
                    if (AppConfig.mode >= 20) {
                        if (AppConfig.mode == 20 || AppConfig.mode == 22 || AppConfig.mode == 24) {
                            // Repeats the focus listener's two-form parse, because the user can
                            // confirm without ever leaving the date field.
                            if (valid_date_tv.getText().toString().length() == 0) {
                                Toast.makeText(context, "有效期必须输入", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String valid_date = valid_date_tv.getText().toString();
                            Date date = null;
                            if (DateUtils.isValidDate(valid_date)) {
                                date = DateUtils.parseDate(valid_date);
                            }
                            if (date == null) {
                                valid_date = valid_date.replace("-", "");
                                if (DateUtils.isValidCompactDate(valid_date)) {
                                    date = DateUtils.parseCompactDate(valid_date);
                                }
                            }
                            if (date == null) {
                                valid_date_tv.setTextColor(Color.RED);
                                Toast.makeText(context, "有效期格式不正确", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                String formatted = DateUtils.formatDate(date);
                                valid_date_tv.setTextColor(Color.BLACK);
                                if (!formatted.equals(valid_date)) {
                                    valid_date_tv.setText(formatted);
                                    item.setValidDate(formatted);
                                    // Runs only when the entered date had to be reformatted. The
                                    // lookup shows the stored entry's scan quantity, and the scan
                                    // quantity just taken from the totals is kept on item.
                                    int enteredQty = item.getScanQty();
                                    if (keys.contains(buildTransferKey(item))) {
                                        int idx = keys.indexOf(buildTransferKey(item));
                                        TransferItem it = list.get(idx);
                                        item.setScanQty(it.getScanQty());
                                        item.setStockQty(it.getStockQty());
                                        item.setAQty(it.getSendQty());
                                    } else {
                                        item.setScanQty(0);
                                    }
                                    has_checked_count.setText(item.getScanQty() + "");
                                    tv_stockqty.setText(item.getStockQty() + "");
                                    item.setScanQty(enteredQty);
                                }
                            }

                            // counterNoInput is hidden. It holds either item's counter number from
                            // opening or the last barcode written by messageHandler.
                            if (counterNoInput.getText().toString().length() == 0) {
                                Toast.makeText(context, "货架号必须输入", Toast.LENGTH_SHORT).show();
                                counterNoInput.selectAll();
                                return;
                            }
                            // Only modes 20, 22 and 24 copy the date and counter number back to
                            // item.
                            item.setValidDate(valid_date_tv.getText().toString());
                            item.setCounterNO(counterNoInput.getText().toString());
                        }
                    }

                    // Posts the edited item object itself, then refreshes the adapter and closes
                    // the dialog.
                    Message msg = new Message();
                    msg.what = msgWhat;
                    msg.obj = item;
                    handler.sendMessage(msg);
                    tAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                    // context must be an Activity here, or the cast throws ClassCastException.
                    hideKeyboard((Activity) context);
                }
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel posts 11012 with no item. Any date or scan count the focus listener
                // already wrote to item stays there.
                Message msg = new Message();
                msg.what = 11012;
                msg.obj = null;
                handler.sendMessage(msg);
                tAdapter.notifyDataSetChanged();
                dialog.dismiss();
                hideKeyboard((Activity) context);
            }
        });
        dialog.show();

        // Applied after show, once the dialog window exists, and only when the SP_LIMIT_APP
        // setting is true.
        if (BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false)) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created this instance. For code 11 it rings, then writes msg.obj as text into
     * counterNoInput. A null obj, or a counterNoInput not yet set by showPurchaseGoodsItemDialog,
     * raises an exception that is printed and dropped.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    BaseApplication.getInstance().playRingtone();
                    break;
            }
            if (msg.what == 11) {
                try {
                    String barcode = msg.obj.toString();
                    counterNoInput.setText(barcode);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Quantity already scanned for the item shown. Each of the three dialogs sets it when built,
     * and it stays 0 until one of them runs.
     */
    int checkedQty = 0;


    /**
     * Builds the plain detail dialog, which edits the shared lists itself on confirm. From mode 20
     * up, a known item is stored in itemMap and an unknown one is appended; lower modes follow the
     * mode argument. goodsIds and barcodes must stay index-aligned with list.
     */
    public void showGoodsDetailDialog(final Context context, final TransferItem item, final String goodsId,
                                      final String barcode, final List<String> goodsIds, final List<String> barcodes, final List<TransferItem> list,
                                      final TransferItemAdapter2 tAdapter, final int mode, final Map<String, TransferItem> itemMap, final Handler handler, final int msgWhat) {
        item.setOLDCounterNO(item.getCounterNO());
        item.setOLDValidDate(item.getValidDate());
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_select_goods_detail);
        final LinearLayout ll_add = (LinearLayout) dialog.findViewById(R.id.ll_add);
        final LinearLayout ll_cover = (LinearLayout) dialog.findViewById(R.id.ll_cover);
        final TextView tv_goods_id = (TextView) dialog.findViewById(R.id.tv_goods_id);
        final TextView tv_barcode = (TextView) dialog.findViewById(R.id.tv_barcode);
        final TextView tv_goods_name = (TextView) dialog.findViewById(R.id.tv_goods_name);
        final TextView tv_check_count = (TextView) dialog.findViewById(R.id.tv_check_count);
        final TextView tv_price = (TextView) dialog.findViewById(R.id.tv_price);
        final TextView tv_spec = (TextView) dialog.findViewById(R.id.tv_spec);
        final TextView tv_counter_no = (TextView) dialog.findViewById(R.id.tv_counterno);
        Button btn_Add = (Button) dialog.findViewById(R.id.btn_Add);
        final EditText counterno_et = (EditText) dialog.findViewById(R.id.et_counterno);
        addRadioButton = (RadioButton) dialog.findViewById(R.id.rb_add);
        coverRadioButton = (RadioButton) dialog.findViewById(R.id.rb_cover);
        final EditText countInput = (EditText) dialog.findViewById(R.id.et_count);
        final TextView has_checked_count = (TextView) dialog.findViewById(R.id.has_checked_count);
        addCountView = (TextView) dialog.findViewById(R.id.tv_add_count);
        totalCountView = (TextView) dialog.findViewById(R.id.tv_total_count);
        TextView has_checked_count_cover = (TextView) dialog.findViewById(R.id.has_checked_count_cover);
        coverTotalView = (TextView) dialog.findViewById(R.id.tv_cover_total);
        final TextView tv_price_label = (TextView) dialog.findViewById(R.id.tv_price_label);

        final TextView valid_date_tv = (TextView) dialog.findViewById(R.id.tv_ValidDate);
        final TextView tv_qty = (TextView) dialog
                .findViewById(R.id.tv_qty);
        tv_qty.setText("已拣数量: ");

        final TextView tv_qty1 = (TextView) dialog
                .findViewById(R.id.tv_qty1);
        tv_qty1.setText("已拣数量: ");

        final Button btn_left = (Button) dialog.findViewById(R.id.btn_left);
        final Button btn_right = (Button) dialog.findViewById(R.id.btn_right);

        final LinearLayout ll_couner_no = (LinearLayout) dialog.findViewById(R.id.ll_couner_no);
        btn_Add.setVisibility(View.GONE);
        counterno_et.setText("1111");
        counterno_et.setVisibility(View.GONE);
        // Mode 20 and up shows the add button and relabels the price line as the expiry date;
        // modes 20, 22 and 24 also open a date picker when the date is clicked.
        if (AppConfig.mode >= 20) {
            btn_Add.setVisibility(View.VISIBLE);
            tv_price_label.setText("失效期:");
            tv_price.setVisibility(View.GONE);
            valid_date_tv.setVisibility(View.VISIBLE);
            tv_qty.setText("剩余数量: ");
            valid_date_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (AppConfig.mode == 20 || AppConfig.mode == 22 || AppConfig.mode == 24) {
                valid_date_tv.setFocusable(true);
                tv_counter_no.setVisibility(View.GONE);
                valid_date_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.green_right_tw), null);
                // The picker opens on the date captured when the dialog was built, not when the
                // field is clicked.
                final Calendar c = Calendar.getInstance();
                valid_date_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DateSelectDialog(context, 0, new DateSelectDialog.DateSelectListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                       int monthOfYear, int dayOfMonth) {
                                // Calendar months are zero-based, hence the +1. Parts are not
                                // zero-padded, so month index 0 and day 5 produce year-1-5.
                                valid_date_tv.setText(year + "-" + (monthOfYear + 1)
                                        + "-" + dayOfMonth);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                                .get(Calendar.DAY_OF_MONTH), true).show();
                    }
                });
            }
        } else if (AppConfig.mode >= 10) {
            ll_couner_no.setVisibility(View.GONE);
            tv_qty.setText("已收数量: ");
            tv_qty1.setText("已收数量: ");
        }


        tv_goods_id.setText(item.getGoodsID());
        tv_barcode.setText(item.getBarCode());
        tv_goods_name.setText(item.getName());
        tv_price.setText(item.getPrice() + "");
        tv_spec.setText(item.getSpecification());
        tv_check_count.setText(item.getScanQty() + "");
        checkedQty = item.getScanQty();
        has_checked_count_cover.setText(checkedQty + "");
        has_checked_count.setText(checkedQty + "");
        tv_counter_no.setText(item.getCounterNO());
        counterno_et.setText(item.getCounterNO());
        valid_date_tv.setText(item.getValidDate());
        // Shown before the count watcher and the listeners are attached, whereas the purchase
        // dialog shows last.
        dialog.show();
        countInput.addTextChangedListener(countWatcher_add);
        countInput.setFilters(new InputFilter[]{new CountInputFilter()});
        addRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!TextUtils.isEmpty(countInput.getText().toString())) {
                        int add_num = Integer.parseInt(countInput.getText().toString());
                        addCountView.setText(add_num + "");
                        totalCountView.setText((add_num + checkedQty) + "");
                    }
                    ll_add.setVisibility(View.VISIBLE);
                    ll_cover.setVisibility(View.GONE);
                }
            }
        });
        coverRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!TextUtils.isEmpty(countInput.getText().toString())) {
                        int cover_num = Integer.parseInt(countInput.getText().toString());
                        coverTotalView.setText(cover_num + "");
                    }
                    ll_add.setVisibility(View.GONE);
                    ll_cover.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Message msg = new Message();
                msg.what = 30001;
                msg.obj = item;
                handler.sendMessage(msg);
            }
        });
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!addRadioButton.isChecked() && !coverRadioButton.isChecked()) {
                    Toast.makeText(context, "请先选择覆盖或者累加", Toast.LENGTH_SHORT).show();
                } else {
                    if (addRadioButton.isChecked()) {
                        // As in the purchase dialog, item's scan count is set before the checks,
                        // so an early return still leaves it changed.
                        item.setScanQty(Integer.parseInt(totalCountView.getText().toString()));
                    } else {
                        item.setScanQty(Integer.parseInt(coverTotalView.getText().toString()));
                    }
                    //当为配货出入库模式时，至少要输入失效期跟货架号
                    if (AppConfig.mode >= 20) {
                        if (AppConfig.mode == 20 || AppConfig.mode == 22 || AppConfig.mode == 24) {
                            if (valid_date_tv.getText().toString().length() == 0) {
                                Toast.makeText(context, "失效期必须输入", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // counterno_et is hidden and nothing in this dialog writes scans into
                            // it, so it holds only item's counter number from opening; an item
                            // without one cannot be confirmed in these modes.
                            if (counterno_et.getText().toString().length() == 0) {
                                Toast.makeText(context, "货架号必须输入", Toast.LENGTH_SHORT).show();
                                counterno_et.selectAll();
                                return;
                            }
                            item.setValidDate(valid_date_tv.getText().toString());
                            item.setCounterNO(counterno_et.getText().toString());
                        }
                        // A known item is put under buildTransferValidKey whether or not itemMap
                        // already has that key, replacing any earlier entry. An unknown item is
                        // appended to list with its id and barcode, so the three lists stay
                        // aligned.
                        if (goodsIds.contains(goodsId) || barcodes.contains(barcode)) {
                            if (itemMap.containsKey(buildTransferValidKey(item))) {
                                tAdapter.notifyDataSetChanged();
                                itemMap.put(buildTransferValidKey(item), item);
                            } else {
                                tAdapter.notifyDataSetChanged();
                                itemMap.put(buildTransferValidKey(item), item);
                            }
                        } else {
                            list.add(item);
                            goodsIds.add(goodsId);
                            barcodes.add(barcode);
                        }
                    } else {
                        // For a known item, any mode value other than 0, 2 or 3 leaves the lists
                        // and the map unchanged.
                        if (goodsIds.contains(goodsId) || barcodes.contains(barcode)) {
                            // mode 0: 替换原有项; 2: 追加; 3: 写入 itemMap
                            if (mode == 0) {
                                // Looks the position up by goods id first, then by barcode.
                                // Example: goodsIds [A, B] with goodsId B gives 1, and list
                                // position 1 is replaced in place.
                                int idx = goodsIds.indexOf(goodsId);
                                if (idx == -1) {
                                    idx = barcodes.indexOf(barcode);
                                }
                                list.remove(idx);
                                list.add(idx, item);
                            }
                            if (mode == 2) {
                                // Mode 2 appends even a known item, so the same goods can then
                                // appear in list more than once.
                                goodsIds.add(goodsId);
                                barcodes.add(barcode);
                                list.add(item);
                            }
                            if (mode == 3) {
                                tAdapter.notifyDataSetChanged();
                                itemMap.put(buildTransferValidKey(item), item);
                            }
                        } else {
                            list.add(item);
                            goodsIds.add(goodsId);
                            barcodes.add(barcode);
                        }
                    }

                    // Whichever branch ran, the item is posted with msgWhat and the dialog closes;
                    // context must be an Activity for hideKeyboard.
                    Message msg = new Message();
                    msg.what = msgWhat;
                    msg.obj = item;
                    handler.sendMessage(msg);
                    tAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                    hideKeyboard((Activity) context);
                }
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 11012;
                msg.obj = null;
                handler.sendMessage(msg);
                tAdapter.notifyDataSetChanged();
                dialog.dismiss();
                hideKeyboard((Activity) context);
            }
        });


        // Same window-flag rule as the purchase dialog, applied after show.
        if (BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false)) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }


    /**
     * Builds the cover-first detail dialog. It opens in cover mode, and on confirm it sets the
     * item's scan count to exactly the typed number, whichever mode is checked. keys must match
     * list index by index. Confirm posts msgWhat with arg2 2, and cancel posts 11012 with arg2 10.
     * Neither hides the keyboard, and cancel does not refresh the adapter.
     */
    public void showGoodsDetailDialog3(final Context context, final TransferItem item, String goodsId,
                                       String barcode, final List<TransferItem> list, final List<String> keys,
                                       final TransferItemAdapter2 tAdapter, int mode,
                                       final Map<String, TransferItem> itemMap, final Handler handler, final int msgWhat) {
        item.setOLDCounterNO(item.getCounterNO());
        item.setOLDValidDate(item.getValidDate());
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_select_goods_detail_3);
        final LinearLayout ll_add = (LinearLayout) dialog.findViewById(R.id.ll_add);
        final LinearLayout ll_cover = (LinearLayout) dialog.findViewById(R.id.ll_cover);
        final TextView tv_goods_id = (TextView) dialog.findViewById(R.id.tv_goods_id);
        final TextView tv_barcode = (TextView) dialog.findViewById(R.id.tv_barcode);
        final TextView tv_goods_name = (TextView) dialog.findViewById(R.id.tv_goods_name);
        final TextView tv_check_count = (TextView) dialog.findViewById(R.id.tv_check_count);
        final TextView tv_price = (TextView) dialog.findViewById(R.id.tv_price);
        final TextView tv_spec = (TextView) dialog.findViewById(R.id.tv_spec);
        final TextView tv_counter_no = (TextView) dialog.findViewById(R.id.tv_counterno);
        Button btn_Add = (Button) dialog.findViewById(R.id.btn_Add);
        final EditText counterno_et = (EditText) dialog.findViewById(R.id.et_counterno);
        addRadioButton = (RadioButton) dialog.findViewById(R.id.rb_add);
        coverRadioButton = (RadioButton) dialog.findViewById(R.id.rb_cover);
        final EditText countInput = (EditText) dialog.findViewById(R.id.et_count);
        final TextView has_checked_count = (TextView) dialog.findViewById(R.id.has_checked_count);
        addCountView = (TextView) dialog.findViewById(R.id.tv_add_count);
        totalCountView = (TextView) dialog.findViewById(R.id.tv_total_count);
        TextView has_checked_count_cover = (TextView) dialog.findViewById(R.id.has_checked_count_cover);
        coverTotalView = (TextView) dialog.findViewById(R.id.tv_cover_total);
        final TextView tv_price_label = (TextView) dialog.findViewById(R.id.tv_price_label);

        final TextView valid_date_tv = (TextView) dialog.findViewById(R.id.tv_ValidDate);
        final TextView tv_qty = (TextView) dialog
                .findViewById(R.id.tv_qty);
        tv_qty.setText("已拣数量: ");

        final TextView tv_qty1 = (TextView) dialog
                .findViewById(R.id.tv_qty1);
        tv_qty1.setText("已拣数量: ");

        final Button btn_left = (Button) dialog.findViewById(R.id.btn_left);
        final Button btn_right = (Button) dialog.findViewById(R.id.btn_right);

        final LinearLayout ll_couner_no = (LinearLayout) dialog.findViewById(R.id.ll_couner_no);
        btn_Add.setVisibility(View.GONE);
        counterno_et.setText("1111");
        counterno_et.setVisibility(View.GONE);
        // Same mode setup as showGoodsDetailDialog, including the unpadded picker text.
        if (AppConfig.mode >= 20) {
            btn_Add.setVisibility(View.VISIBLE);
            tv_price_label.setText("失效期:");
            tv_price.setVisibility(View.GONE);
            valid_date_tv.setVisibility(View.VISIBLE);
            tv_qty.setText("剩余数量: ");
            valid_date_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (AppConfig.mode == 20 || AppConfig.mode == 22 || AppConfig.mode == 24) {
                valid_date_tv.setFocusable(true);
                tv_counter_no.setVisibility(View.GONE);
                valid_date_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.green_right_tw), null);
                final Calendar c = Calendar.getInstance();
                valid_date_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DateSelectDialog(context, 0, new DateSelectDialog.DateSelectListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                       int monthOfYear, int dayOfMonth) {
                                valid_date_tv.setText(year + "-" + (monthOfYear + 1)
                                        + "-" + dayOfMonth);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                                .get(Calendar.DAY_OF_MONTH), true).show();
                    }
                });
            }
        } else if (AppConfig.mode >= 10) {
            ll_couner_no.setVisibility(View.GONE);
            tv_qty.setText("已收数量: ");
            tv_qty1.setText("已收数量: ");
        }
        // Hides the counter number row in every mode when batchNo (the receipt mode) is 1.
        if (AppConfig.batchNo == 1) {
            ll_couner_no.setVisibility(View.GONE);
        }


        tv_goods_id.setText(item.getGoodsID());
        tv_barcode.setText(item.getBarCode());
        tv_goods_name.setText(item.getName());
        tv_price.setText(item.getPrice() + "");
        tv_spec.setText(item.getSpecification());
        tv_check_count.setText(item.getScanQty() + "");
        checkedQty = item.getScanQty();
        has_checked_count_cover.setText(checkedQty + "");
        has_checked_count.setText(checkedQty + "");
        tv_counter_no.setText(item.getCounterNO());
        counterno_et.setText(item.getCounterNO());
        valid_date_tv.setText(item.getValidDate());
        // Checked before the radio listeners are attached, so the cover listener's panel switch
        // does not run. Confirm works at once because a mode is already chosen.
        coverRadioButton.setChecked(true);
        dialog.show();
        countInput.addTextChangedListener(countWatcher_add);
        countInput.setFilters(new InputFilter[]{new CountInputFilter()});
        addRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!TextUtils.isEmpty(countInput.getText().toString())) {
                        int add_num = Integer.parseInt(countInput.getText().toString());
                        addCountView.setText(add_num + "");
                        totalCountView.setText((add_num + checkedQty) + "");
                    }
                    ll_add.setVisibility(View.VISIBLE);
                    ll_cover.setVisibility(View.GONE);
                }
            }
        });
        coverRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!TextUtils.isEmpty(countInput.getText().toString())) {
                        int cover_num = Integer.parseInt(countInput.getText().toString());
                        coverTotalView.setText(cover_num + "");
                    }
                    ll_add.setVisibility(View.GONE);
                    ll_cover.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Message msg = new Message();
                msg.what = 30001;
                msg.obj = item;
                handler.sendMessage(msg);
            }
        });
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!addRadioButton.isChecked() && !coverRadioButton.isChecked()) {
                    Toast.makeText(context, "请先选择覆盖或者累加", Toast.LENGTH_SHORT).show();
                } else {
                    if (addRadioButton.isChecked()) {
                        // These totals are replaced by the typed number further down, but the
                        // parse still runs first, before the blank-count check.
                        item.setScanQty(Integer.parseInt(totalCountView.getText().toString()));
                    } else {
                        item.setScanQty(Integer.parseInt(coverTotalView.getText().toString()));
                    }
                    // A blank count stops confirm here, after the scan count was already set from
                    // the totals.
                    if (TextUtils.isEmpty(countInput.getText().toString())) {
                        Toast.makeText(context, "数量必须输入", Toast.LENGTH_SHORT).show();
                        countInput.selectAll();
                        return;
                    }
                    // Modes 20, 22 and 24 require a date and a counter number, as in
                    // showGoodsDetailDialog; other modes from 20 up pass with no checks.
                    if (AppConfig.mode >= 20) {
                        if (AppConfig.mode == 20 || AppConfig.mode == 22 || AppConfig.mode == 24) {
                            if (valid_date_tv.getText().toString().length() == 0) {
                                Toast.makeText(context, "失效期必须输入", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (counterno_et.getText().toString().length() == 0) {
                                Toast.makeText(context, "货架号必须输入", Toast.LENGTH_SHORT).show();
                                counterno_et.selectAll();
                                return;
                            }
                            item.setValidDate(valid_date_tv.getText().toString());
                            item.setCounterNO(counterno_et.getText().toString());
                        }
                    } else {
                        // Below mode 20, item takes stock and send quantities from the list entry
                        // that shares its buildTransferKey, found by index in keys. The scan count
                        // set here is replaced just after.
                        if (keys.contains(buildTransferKey(item))) {
                            int idx = keys.indexOf(buildTransferKey(item));
                            TransferItem it = list.get(idx);
                            item.setScanQty(it.getScanQty());
                            item.setStockQty(it.getStockQty());
                            item.setAQty(it.getSendQty());
                        } else {
                            item.setScanQty(0);
                        }
                    }
                    // The final scan count is the typed number itself, not checkedQty plus it.
                    // Example: checkedQty 5, add mode, typed 3: the total view shows 8, but item
                    // ends with 3.
                    int addCounterQty = Integer.parseInt(countInput.getText().toString());
                    item.setScanQty(addCounterQty);
                    Message msg = new Message();
                    msg.what = msgWhat;
                    msg.arg2 = 2;
                    msg.obj = item;
                    handler.sendMessage(msg);
                    tAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 11012;
                msg.obj = null;
                msg.arg2 = 10;
                handler.sendMessage(msg);
                dialog.dismiss();

            }
        });


        if (BaseApplication.getInstance().getSettings().getBoolean("SP_LIMIT_APP", false)) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Joins goods id, barcode and valid date untrimmed. A null valid date counts as empty, while a
     * null id or barcode is joined as the text null by string concatenation. The counter number is
     * left out, so items on different counters with the same date share a key.
     */
    public static String buildTransferValidKey(TransferItem item) {
        String valid_date = item.getValidDate();
        if (valid_date == null) {
            valid_date = "";
        }
        return item.getGoodsID() + item.getBarCode() + valid_date;
    }


    /**
     * Time of the last click not judged a double click. It is static, so every caller in the
     * process shares it.
     */
    private static long lastClickTime;

    /**
     * Returns true for a call less than 500 ms after the last accepted click, and leaves the
     * reference time unchanged in that case. Example: calls at t, t+300 and t+600 ms give false,
     * true, false, since t+600 is measured against t. A zero gap, such as two calls in the same
     * millisecond, counts as a new click.
     */
    public static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD > 0 && timeD < 500) {//500毫秒内
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
