/*
 * Builds the text lines for receipt-printer documents from order data. Each builder covers one
 * document kind, and two more build a goods label, one as text and one as a drawn bitmap. Every
 * builder first calls reloadSettings so the static language index and the remark and unit flags
 * match current preferences. It then emits a header block, passes the per-item section to
 * ReceiptFormatter as parallel column lists, and closes with totals and a footer. The ScanInfo
 * builders read header fields from the first item and may override the sheet number, while the
 * FromMaster builders read them from a Master. The static orderDate and payDate fields are shared
 * scratch values that every builder writes and then localizes just before printing them.
 */
package com.jalnevel.sale.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.ScanInfo;
import com.jalnevel.sale.ui.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A static utility whose static fields still carry state between calls: settings loaded when the
 * class initializes and refreshed by reloadSettings, plus the two date scratch fields written by
 * each builder.
 */
public class PrintTemplate {
    /**
     * Appended to most header and summary entries; the label builders also add it alone or doubled
     * to produce blank lines, and two of them end every document.
     */
    public static String lineBreak = "\r";

    /**
     * Loaded once at class initialization and refreshed by reloadSettings; when true, each builder
     * adds one remark per item, using an empty string where the item's remark is null.
     */
    public static boolean printRemark =
            BaseApplication.getInstance().getSettings().getBoolean("PRINT_REMARK", false);
    /**
     * Same lifecycle as printRemark; when true, each builder adds one unit per item, with an empty
     * string for a null unit.
     */
    public static boolean printUnit =
            BaseApplication.getInstance().getSettings().getBoolean("SP_PRINT_UNIT", false);

    /**
     * Compared against three literal values, both below and in the builders' switch statements;
     * absent settings fall back to the first literal.
     */
    public static String printLanguage =
            BaseApplication.getInstance().getSettings().getStringOr("PRINT_LANGUAGE", "中文");
    /**
     * The first literal maps to 0 and the second to 1; every other stored value maps to 2, not
     * only the third literal. Every label and title array below is indexed with this, so each must
     * keep exactly three positions in that order.
     */
    public static int languageIndex = printLanguage.equals("中文") ? 0 : (printLanguage.equals("英文") ? 1 : 2);

    /**
     * Shared scratch value. A builder stores the raw time here, localizeOrderDate may replace it,
     * and the header line prints whatever it holds afterwards.
     */
    private static String orderDate = "";
    /**
     * Counterpart of orderDate for the pay time printed on the validity line, written and
     * localized the same way.
     */
    private static String payDate = "";

    /**
     * Positions match languageIndex: 0 for the first language setting, 1 for the second, 2 for the
     * rest. Each builder concatenates the label directly with its value.
     */
    public static String[] dateLabels = {"时间：", "Date: ", "Время: "};
    public static String[] sheetNoLabels = {"单号：", "Sheet no: ", "Продажа №: "};
    public static String[] storehouseLabels = {"仓库：", "Storehouse: ", "склад: "};
    public static String[] operatorLabels = {"经办人：", "Operator: ", "Attn: "};
    public static String[] validityLabels = {"有效期：", "Validity: ", "действительность: "};
    public static String[] settlementLabels = {"结算方式：", "Settlement: ", "метод урегулирования: "};
    public static String[] qtyLabels = {"总数量：", "Qty: ", "Шт: "};
    public static String[] totalLabels = {"合计：", "Total: ", "Итого всего: "};
    /**
     * Printed alone when prices are hidden, giving the same text as a total label followed by an
     * asterisk.
     */
    public static String[] totalStarLabels = {"合计：*", "Total: *", "Итого всего: *"};
    /**
     * Besides the voucher line, allocation documents print this only for opertype 15.
     */
    public static String[] voucherLabels = {"订单号：", "Voucher: ", "Постановление №:"};
    /**
     * Used by the inventory builders, which print it next to the voucher number field.
     */
    public static String[] batchLabels = {"批次号：", "Batch no", "номер партии:"};
    public static String[] storageLabels = {"入库仓库：", "Storage warehouse", "хранение на складе:"};
    public static String[] outboundLabels = {"出库仓库：", "Outbound warehouse", "Хранилище исходящих:"};
    public static String[] supplierLabels = {"供应商：", "Supplier：", "поставщик:"};
    public static String[] customerLabels = {"客户：", "Customer：", "клиент: "};
    /**
     * Title arrays are passed straight to centerText as the document heading rather than prefixing
     * a value.
     */
    public static String[] inventoryTitles = {"盘点单", "Inventory", "инвентаризация"};
    public static String[] allocationTitles = {"调拨单", "Allocation", "выделять"};
    public static String[] supplementTitles = {"补货单", "Supplement", "пополнение"};
    public static String[] requireTitles = {"分店要货单", "Require", ""};
    /**
     * The label-only arrays from here down are used by the two goods-label builders.
     */
    public static String[] goodsNameLabels = {"品名：", "GoodsName: ", "Товар: "};
    public static String[] productAreaLabels = {"产地：", "Product area: ", "происхождения: "};
    public static String[] barcodeLabels = {"条码：", "Barcode: ", "штрих - код: "};
    /**
     * Printed as its own entry on the text label, with the price itself appearing later on the
     * area and spec line.
     */
    public static String[] retailPriceLabels = {"零售价", "Retail price", "розничная цена: "};
    public static String[] specLabels = {"规格：", "Spec: ", "спецификации: "};
    public static String[] unitLabels = {"单位：", "Unit: ", "единица: "};

    /**
     * Rereads all three settings and recomputes languageIndex. Every builder calls this first, so
     * a settings change takes effect on the next document built.
     */
    public static void reloadSettings() {
        printLanguage =
                BaseApplication.getInstance().getSettings().getStringOr("PRINT_LANGUAGE", "中文");
        // Must come after printLanguage is reassigned, because the index is derived from the fresh
        // value.
        languageIndex = printLanguage.equals("中文") ? 0 : (printLanguage.equals("英文") ? 1 : 2);
        // Both flags are reread each time, so the column lists in the next document follow the
        // current preferences.
        printRemark = BaseApplication.getInstance().getSettings().getBoolean("PRINT_REMARK", false);
        printUnit = BaseApplication.getInstance().getSettings().getBoolean("SP_PRINT_UNIT", false);
    }

    // For English and Russian output the first and third parts of the leading date are swapped.
    public static void localizeOrderDate(String dateTime) {
        // For the first language nothing is written, so orderDate keeps the raw value the caller
        // stored just before this call.
        if (languageIndex == 1 || languageIndex == 2) {
            // Null values or values shorter than ten characters are left as stored. Otherwise the
            // first ten characters are split on hyphens and must yield at least three parts, or
            // the index access below throws ArrayIndexOutOfBoundsException.
            if (dateTime != null && dateTime.length() >= 10) {
                // Only the first ten characters are split, so any time part after them is
                // untouched by the swap.
                String[] parts = dateTime.substring(0, 10).split("-");
                String temp = parts[0];
                parts[0] = parts[2];
                parts[2] = temp;
                // Reassembles the parts with hyphens and appends the rest unchanged, so a value
                // shaped like yyyy-MM-dd HH:mm:ss becomes dd-MM-yyyy HH:mm:ss.
                orderDate = parts[0] + "-" + parts[1] + "-" + parts[2] + dateTime.substring(10);
            }
        }
    }

    /**
     * Same swap as localizeOrderDate, but the result goes to payDate. The caller's raw pay time
     * stored in payDate is what survives whenever no swap happens.
     */
    public static void localizePayDate(String dateTime) {
        if (languageIndex == 1 || languageIndex == 2) {
            if (dateTime != null && dateTime.length() >= 10) {
                String[] parts = dateTime.substring(0, 10).split("-");
                String temp = parts[0];
                parts[0] = parts[2];
                parts[2] = temp;
                payDate = parts[0] + "-" + parts[1] + "-" + parts[2] + dateTime.substring(10);
            }
        }
    }


    /**
     * Builds an order document from scanned items. orderType 0 gives the supplier variant, whose
     * prices a preference may hide; any other value gives the customer variant, which always shows
     * prices. items must not be empty, because the header is read from its first element.
     */
    public static List<String> buildPurchaseOrderReceipt(int orderType, List<ScanInfo> items, String sheetNo) {
        reloadSettings();
        List<String> print = new ArrayList<>();
        // type becomes the centered title and Name the counterparty label; both stay empty if
        // printLanguage matches none of the three cases.
        String type = "";
        String Name = "";
        // Starts true, so it stays true unless the supplier branch reads the preference as false.
        boolean printprice = true;
        // Dates, branch, operator, counterparty and settlement in the header all come from this
        // first item; get throws IndexOutOfBoundsException when items is empty.
        ScanInfo si = items.get(0);
        PrefStore ps = BaseApplication.getInstance().getSettings();
        if(orderType == 0){
            switch (printLanguage) {
                case "中文":
                    type = "采购订单";
                    Name = "供应商：";
                    break;
                case "英文":
                    type = "Purchase order";
                    Name = "Supplier：";
                    break;
                case "俄文":
                    type = "\u00a0заказ";
                    Name = "поставщик：";
                    break;
            }
            // Read after the switch, so it applies whatever the language; prices show when the key
            // is absent.
            printprice = ps.getBoolean("SP_SHOW_PURCHASE_INPRICE", true);
        }else{
            switch (printLanguage) {
                case "中文":
                    type = "批发订单";
                    Name = "客户：";
                    printprice = true;
                    break;
                case "英文":
                    type = "Wholesale order";
                    Name = "Customer：";
                    printprice = true;
                    break;
                case "俄文":
                    type = "оптовый\u00a0заказ";
                    Name = "клиент：";
                    printprice = true;
                    break;
            }
        }

        // The header is printed only when non-empty, but the footer is centered at the end in
        // every case.
        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");

        // With TB_PRINT_NUMBER on, a caller-supplied sheetNo wins and the first item's number is
        // used only when it is null. With the flag off the argument is ignored, so passing a
        // number still prints the item's own sheet number.
        boolean print_number = ps.getBoolean("TB_PRINT_NUMBER", false);
        if (print_number) {
            if (sheetNo == null) {
                sheetNo = si.getSheet_no();
            }
        } else {
            sheetNo = si.getSheet_no();
        }

        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        }
        // The title is added even when empty, so an unmatched language still produces a centered
        // blank line here.
        print.add(ReceiptFormatter.centerText(type));
        print.add(ReceiptFormatter.fillLine("="));

        // Store first, then localize: localizeOrderDate writes the field only when it swaps, so
        // without this assignment a previous document's date could be printed.
        orderDate = si.getOtime();
        localizeOrderDate(orderDate);
        // orderDate is read only after localization, which is why the assignment and the call come
        // first.
        print.add(dateLabels[languageIndex] + orderDate + lineBreak);
        print.add(sheetNoLabels[languageIndex] + sheetNo + lineBreak);
        print.add(storehouseLabels[languageIndex] + si.getBranch_name_in() + lineBreak);
        print.add(operatorLabels[languageIndex] + si.getUser_name() + lineBreak);
        // Uses the language-specific Name from the switch, not one of the static label arrays.
        print.add(Name + si.getSupcust_name() + lineBreak);
        // The raw pay time goes into payDate before localization, for the same reason as the order
        // date above.
        payDate = si.getPtime();
        localizePayDate(payDate);
        print.add(validityLabels[languageIndex] + payDate + lineBreak);
        print.add(settlementLabels[languageIndex] + si.getPay_name() + lineBreak);
        print.add(ReceiptFormatter.fillLine("-"));

        // Parallel column lists: index i of every list describes item i of items, and they are
        // handed together to formatItemsWithTotals.
        List<String> goodsNames = new ArrayList<>();
        List<String> goodsCounts = new ArrayList<>();
        List<String> goodsPrices = new ArrayList<>();
        List<String> goodsAmounts = new ArrayList<>();
        List<String> goodsBarcodes = new ArrayList<>();
        List<String> goodsRemarks = new ArrayList<>();
        List<String> goodsSpecs = new ArrayList<>();
        // goodsRemarks and goodsUnits stay empty when their flag is off, so each holds either no
        // entries or exactly one per item.
        List<String> goodsUnits = new ArrayList<>();

        // Running totals; every step uses NumberUtils add and multiply rather than plain
        // operators.
        double amount = 0.0, qty = 0.0;
        for (ScanInfo goods : items) {
            // A null or empty spec becomes an empty string, so the spec column keeps one entry per
            // item.
            if (TextUtils.isEmpty(goods.getSpec())) {
                goodsSpecs.add("");
            } else {
                goodsSpecs.add(goods.getSpec());
            }
            goodsNames.add(goods.getGoodsname());
            // String concatenation gives Java's default text for the quantity, and that text goes
            // into the count column as is.
            goodsCounts.add(goods.getQty() + "");
            goodsBarcodes.add(goods.getBarcode());
            qty = NumberUtils.add(qty, goods.getQty());
            // Computed even when prices are hidden, so amount still accumulates although it is not
            // printed in that case.
            double subtotal = NumberUtils.multiply(goods.getQty(), goods.getPrice());
            // The price and amount columns are always filled, with zeros when hidden, so their
            // sizes match the other columns.
            if (printprice) {
                goodsPrices.add(goods.getPrice() + "");
                goodsAmounts.add(subtotal + "");
            } else {
                goodsPrices.add("0");
                goodsAmounts.add("0");
            }
            // The scanned builders take the remark from getRemark2, while the Goods builders use
            // getRemark.
            if (printRemark) {
                if (goods.getRemark2() != null) {
                    goodsRemarks.add(goods.getRemark2());
                } else {
                    goodsRemarks.add("");
                }
            }
            if (printUnit) {
                if (goods.getUnit() != null) {
                    goodsUnits.add(goods.getUnit());
                } else {
                    goodsUnits.add("");
                }
            }
            // Example: quantities 2 and 3 at prices 1.5 and 4 give subtotals 3.0 and 12.0, so
            // amount ends at 15.0 and qty at 5.0.
            amount = NumberUtils.add(amount, subtotal);
        }

        // Receives the eight column lists in this exact argument order, after the separator line
        // added above.
        ReceiptFormatter.formatItemsWithTotals(print, goodsNames, goodsBarcodes, goodsCounts, goodsPrices, goodsAmounts, goodsSpecs, goodsRemarks, goodsUnits);

        print.add(ReceiptFormatter.fillLine("-"));
        // Here qty is formatted through formatMoney with false, unlike the unpriced documents,
        // which append the raw double.
        print.add(ReceiptFormatter.rightAlignText(qtyLabels[languageIndex] + NumberUtils.formatMoney(qty, false)));
        if (printprice) {
            print.add(ReceiptFormatter.rightAlignText(totalLabels[languageIndex] + NumberUtils.formatMoney(amount, true)));
        } else {
            // With prices hidden only the label and an asterisk appear, which is the same text as
            // totalStarLabels used by the return builders.
            print.add(ReceiptFormatter.rightAlignText(totalLabels[languageIndex] + "*"));
        }

        print.add(ReceiptFormatter.fillLine("="));
        // Added even when the footer setting is empty, unlike the header.
        print.add(ReceiptFormatter.centerText(foot));
        // Two carriage returns close the document list.
        print.add(lineBreak + lineBreak);
        return print;
    }

    /**
     * Master-based twin of buildPurchaseOrderReceipt. Header fields come from master and rows from
     * Goods, using getCount and getRemark where the scanned version uses getQty and getRemark2.
     * There is no sheetNo parameter, so the master's own sheet number is always printed, and items
     * is only iterated, never indexed.
     */
    public static List<String> buildPurchaseOrderReceiptFromMaster(int orderType, Master master, List<Goods> items) {
        reloadSettings();
        List<String> print = new ArrayList<>();
        String type = "";
        String Name = "";
        boolean printprice = true;

        PrefStore ps = BaseApplication.getInstance().getSettings();
        // Same orderType rule as the scanned variant: 0 for supplier wording and a settable price
        // display, anything else for customer wording with prices shown.
        if(orderType == 0){
            switch (printLanguage) {
                case "中文":
                    type = "采购订单";
                    Name = "供应商：";
                    break;
                case "英文":
                    type = "Purchase order";
                    Name = "Supplier：";
                    break;
                case "俄文":
                    type = "заказ";
                    Name = "поставщик：";
                    break;
            }
            // Same preference key as the scanned purchase order, so both variants show or hide
            // prices together.
            printprice = ps.getBoolean("SP_SHOW_PURCHASE_INPRICE", true);
        }else{
            switch (printLanguage) {
                case "中文":
                    type = "批发订单";
                    Name = "客户：";
                    printprice = true;
                    break;
                case "英文":
                    type = "Wholesale order";
                    Name = "Customer：";
                    printprice = true;
                    break;
                case "俄文":
                    type = "оптовый\u00a0заказ";
                    Name = "клиент：";
                    printprice = true;
                    break;
            }
        }

        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");

        // No sheet-number override logic is needed here because the number is read straight from
        // master below.
        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        }
        print.add(ReceiptFormatter.centerText(type));
        print.add(ReceiptFormatter.fillLine("="));

        // The master's operation time feeds the date line, after the day and year swap for the
        // second and third language settings.
        orderDate = master.getOptime();
        localizeOrderDate(orderDate);
        print.add(dateLabels[languageIndex] + orderDate + lineBreak);
        print.add(sheetNoLabels[languageIndex] + master.getSheet_no() + lineBreak);
        print.add(storehouseLabels[languageIndex] + master.getBranch_name_in() + lineBreak);
        print.add(operatorLabels[languageIndex] + master.getOper_name() + lineBreak);
        // The counterparty name comes from master; Name supplies the supplier or customer wording
        // chosen above.
        print.add(Name + master.getSupcust_name() + lineBreak);
        // The master's pay time is stored and localized before the validity line reads it.
        payDate = master.getPaytime();
        localizePayDate(payDate);
        print.add(validityLabels[languageIndex] + payDate + lineBreak);
        print.add(settlementLabels[languageIndex] + master.getPay_name() + lineBreak);
        print.add(ReceiptFormatter.fillLine("-"));

        List<String> goodsNames = new ArrayList<>();
        List<String> goodsCounts = new ArrayList<>();
        List<String> goodsPrices = new ArrayList<>();
        List<String> goodsAmounts = new ArrayList<>();
        List<String> goodsBarcodes = new ArrayList<>();
        List<String> goodsRemarks = new ArrayList<>();
        List<String> goodsSpecs = new ArrayList<>();
        List<String> goodsUnits = new ArrayList<>();

        double amount = 0.0, qty = 0.0;
        for (Goods goods : items) {
            // Spec handling matches the scanned builder, keeping the column aligned with names and
            // counts.
            if (TextUtils.isEmpty(goods.getSpec())) {
                goodsSpecs.add("");
            } else {
                goodsSpecs.add(goods.getSpec());
            }
            goodsNames.add(goods.getGoodsname());
            goodsCounts.add(goods.getCount() + "");
            // Count times price per line; for example, a count of 4 at 2.5 gives 10.0, which goes
            // into the amount column as the text 10.0.
            double subtotal = NumberUtils.multiply(goods.getCount(), goods.getPrice());
            if (printprice) {
                goodsPrices.add(goods.getPrice() + "");
                goodsAmounts.add(subtotal + "");
            } else {
                goodsPrices.add("0");
                goodsAmounts.add("0");
            }
            // The barcode is added after the price columns here, but each list is still filled
            // once per item, so alignment holds.
            goodsBarcodes.add(goods.getBarcode());
            if (printRemark) {
                if (goods.getRemark() != null) {
                    goodsRemarks.add(goods.getRemark());
                } else {
                    goodsRemarks.add("");
                }
            }
            if (printUnit) {
                if (goods.getUnit() != null) {
                    goodsUnits.add(goods.getUnit());
                } else {
                    goodsUnits.add("");
                }
            }
            // Both totals accumulate only after the columns are filled for the item; their
            // position in the loop does not change the output.
            qty = NumberUtils.add(qty, goods.getCount());
            amount = NumberUtils.add(amount, subtotal);
        }

        ReceiptFormatter.formatItemsWithTotals(print, goodsNames, goodsBarcodes, goodsCounts, goodsPrices, goodsAmounts, goodsSpecs, goodsRemarks, goodsUnits);

        print.add(ReceiptFormatter.fillLine("-"));
        // The quantity total is formatted the same way as in the scanned variant.
        print.add(ReceiptFormatter.rightAlignText(qtyLabels[languageIndex] + NumberUtils.formatMoney(qty, false)));
        if (printprice) {
            print.add(ReceiptFormatter.rightAlignText(totalLabels[languageIndex] + NumberUtils.formatMoney(amount, true)));
        } else {
            print.add(ReceiptFormatter.rightAlignText(totalLabels[languageIndex] + "*"));
        }
        print.add(ReceiptFormatter.fillLine("="));
        print.add(ReceiptFormatter.centerText(foot));
        print.add(lineBreak + lineBreak);
        return print;
    }


    /**
     * Return document from scanned items. Compared with the order builders, it adds a voucher line
     * after the sheet number and reads a separate return-price preference. orderType 0 picks
     * supplier wording and any other value customer wording, and items must not be empty.
     */
    public static List<String> buildPurchaseReturnReceipt(int orderType, List<ScanInfo> items, String sheetNo) {
        reloadSettings();
        List<String> print = new ArrayList<>();
        String type = "";
        String Name = "";
        // The header is read from this first element, as in the order builder.
        ScanInfo si = items.get(0);
        boolean printprice = true;

        PrefStore ps = BaseApplication.getInstance().getSettings();
        if(orderType == 0){
            switch (printLanguage) {
                case "中文":
                    type = "采购退货单";
                    Name = "供应商：";
                    break;
                case "英文":
                    type = " Purchase Return";
                    Name = "Supplier：";
                    break;
                case "俄文":
                    type = "Закупки\u00a0возвращения";
                    Name = "поставщик：";
                    break;
            }
            // A different key from the order builders, so returns can hide prices while orders
            // show them, or the reverse.
            printprice = ps.getBoolean("SP_SHOW_RECEIVER_BACK_INPRICE", true);
        }else{
            switch (printLanguage) {
                case "中文":
                    type = "批发退货单";
                    Name = "客户：";
                    printprice = true;
                    break;
                case "英文":
                    type = "Wholesale return";
                    Name = "Customer：";
                    printprice = true;
                    break;
                case "俄文":
                    type = "оптовая\u00a0возвращения";
                    Name = "клиент：";
                    printprice = true;
                    break;
            }
        }
        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");
        // Same override rule as the order builder: the argument counts only when TB_PRINT_NUMBER
        // is on and the argument is non-null.
        boolean print_number = ps.getBoolean("TB_PRINT_NUMBER", false);
        if (print_number) {
            if (sheetNo == null) {
                sheetNo = si.getSheet_no();
            }
        } else {
            sheetNo = si.getSheet_no();
        }
        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        }
        print.add(ReceiptFormatter.centerText(type));
        print.add(ReceiptFormatter.fillLine("="));

        orderDate = si.getOtime();
        localizeOrderDate(orderDate);
        print.add(dateLabels[languageIndex] + orderDate + lineBreak);
        print.add(sheetNoLabels[languageIndex] + sheetNo + lineBreak);

        // Printed between the sheet number and the storehouse. Each item carries a voucher number,
        // but only the first item's value is used.
        print.add(voucherLabels[languageIndex] + si.getVoucher_no() + lineBreak);
        print.add(storehouseLabels[languageIndex] + si.getBranch_name_in() + lineBreak);
        print.add(operatorLabels[languageIndex] + si.getUser_name() + lineBreak);
        print.add(Name + si.getSupcust_name() + lineBreak);
        payDate = si.getPtime();
        localizePayDate(payDate);
        print.add(validityLabels[languageIndex] + payDate + lineBreak);
        print.add(settlementLabels[languageIndex] + si.getPay_name() + lineBreak);
        print.add(ReceiptFormatter.fillLine("-"));

        List<String> goodsNames = new ArrayList<>();
        List<String> goodsCounts = new ArrayList<>();
        List<String> goodsPrices = new ArrayList<>();
        List<String> goodsAmounts = new ArrayList<>();
        List<String> goodsBarcodes = new ArrayList<>();
        List<String> goodsRemarks = new ArrayList<>();
        List<String> goodsSpecs = new ArrayList<>();
        List<String> goodsUnits = new ArrayList<>();

        double amount = 0.0, qty = 0.0;
        for (ScanInfo goods : items) {
            if (TextUtils.isEmpty(goods.getSpec())) {
                goodsSpecs.add("");
            } else {
                goodsSpecs.add(goods.getSpec());
            }
            goodsNames.add(goods.getGoodsname());
            goodsCounts.add(goods.getQty() + "");
            // Computed for every item even when prices are hidden, keeping amount and qty in step.
            double subtotal = NumberUtils.multiply(goods.getQty(), goods.getPrice());
            if (printprice) {
                goodsPrices.add(goods.getPrice() + "");
                goodsAmounts.add(subtotal + "");
            } else {
                goodsPrices.add("0");
                goodsAmounts.add("0");
            }
            goodsBarcodes.add(goods.getBarcode());
            if (printRemark) {
                if (goods.getRemark2() != null) {
                    goodsRemarks.add(goods.getRemark2());
                } else {
                    goodsRemarks.add("");
                }
            }
            if (printUnit) {
                if (goods.getUnit() != null) {
                    goodsUnits.add(goods.getUnit());
                } else {
                    goodsUnits.add("");
                }
            }
            qty = NumberUtils.add(qty, goods.getQty());
            amount = NumberUtils.add(amount, subtotal);
        }

        ReceiptFormatter.formatItemsWithTotals(print, goodsNames, goodsBarcodes, goodsCounts, goodsPrices, goodsAmounts, goodsSpecs, goodsRemarks, goodsUnits);

        print.add(ReceiptFormatter.fillLine("-"));
        print.add(ReceiptFormatter.rightAlignText(qtyLabels[languageIndex] + NumberUtils.formatMoney(qty, false)));
        if (printprice) {
            print.add(ReceiptFormatter.rightAlignText(totalLabels[languageIndex] + NumberUtils.formatMoney(amount, true)));
        } else {
            // With prices hidden, the star label takes the place of a formatted amount.
            print.add(ReceiptFormatter.rightAlignText(totalStarLabels[languageIndex]));
        }
        print.add(ReceiptFormatter.fillLine("="));
        print.add(ReceiptFormatter.centerText(foot));
        print.add(lineBreak + lineBreak);
        return print;
    }


    /**
     * Master-based twin of buildPurchaseReturnReceipt. The voucher number comes from master, and
     * remarks come from Goods.getRemark. It takes no sheetNo parameter, so the master's number is
     * printed unconditionally.
     */
    public static List<String> buildPurchaseReturnReceiptFromMaster(int orderType, Master master, List<Goods> items) {
        reloadSettings();
        List<String> print = new ArrayList<>();
        String type = "";
        String Name = "";
        boolean printprice = true;

        PrefStore ps = BaseApplication.getInstance().getSettings();
        if(orderType == 0){
            switch (printLanguage) {
                case "中文":
                    type = "采购退货单";
                    Name = "供应商：";
                    break;
                case "英文":
                    type = "Purchase Return";
                    Name = "Supplier：";
                    break;
                case "俄文":
                    type = "\u00a0Закупки\u00a0возвращения\u00a0";
                    Name = "поставщик：";
                    break;
            }
            // Shares the return price key with the scanned variant and with the orderType 0
            // receiving voucher.
            printprice = ps.getBoolean("SP_SHOW_RECEIVER_BACK_INPRICE", true);
        }else{
            switch (printLanguage) {
                case "中文":
                    type = "批发退货单";
                    Name = "客户：";
                    printprice = true;
                    break;
                case "英文":
                    type = "Wholesale return";
                    Name = "Customer：";
                    printprice = true;
                    break;
                case "俄文":
                    type = "оптовая\u00a0возвращения";
                    Name = "клиент：";
                    printprice = true;
                    break;
            }
        }
        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");
        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        }
        print.add(ReceiptFormatter.centerText(type));
        print.add(ReceiptFormatter.fillLine("="));

        orderDate = master.getOptime();
        localizeOrderDate(orderDate);
        print.add(dateLabels[languageIndex] + orderDate + lineBreak);
        print.add(sheetNoLabels[languageIndex] + master.getSheet_no() + lineBreak);

        // The voucher line sits after the sheet number here as well, so both return variants print
        // the same header order.
        print.add(voucherLabels[languageIndex] + master.getVoucher_no() + lineBreak);
        print.add(storehouseLabels[languageIndex] + master.getBranch_name_in() + lineBreak);
        print.add(operatorLabels[languageIndex] + master.getOper_name() + lineBreak);
        print.add(Name + master.getSupcust_name() + lineBreak);
        payDate = master.getPaytime();
        localizePayDate(payDate);
        print.add(validityLabels[languageIndex] + payDate + lineBreak);
        print.add(settlementLabels[languageIndex] + master.getPay_name() + lineBreak);
        print.add(ReceiptFormatter.fillLine("-"));

        List<String> goodsNames = new ArrayList<>();
        List<String> goodsCounts = new ArrayList<>();
        List<String> goodsPrices = new ArrayList<>();
        List<String> goodsAmounts = new ArrayList<>();
        List<String> goodsBarcodes = new ArrayList<>();
        List<String> goodsRemarks = new ArrayList<>();
        List<String> goodsSpecs = new ArrayList<>();
        List<String> goodsUnits = new ArrayList<>();

        double amount = 0.0, qty = 0.0;
        for (Goods goods : items) {
            if (TextUtils.isEmpty(goods.getSpec())) {
                goodsSpecs.add("");
            } else {
                goodsSpecs.add(goods.getSpec());
            }
            goodsNames.add(goods.getGoodsname());
            goodsCounts.add(goods.getCount() + "");
            // Subtotals are multiplied through NumberUtils, matching the scanned return so both
            // print the same amounts for the same data.
            double subtotal = NumberUtils.multiply(goods.getCount(), goods.getPrice());
            if (printprice) {
                goodsPrices.add(goods.getPrice() + "");
                goodsAmounts.add(subtotal + "");
            } else {
                goodsPrices.add("0");
                goodsAmounts.add("0");
            }
            goodsBarcodes.add(goods.getBarcode());
            if (printRemark) {
                if (goods.getRemark() != null) {
                    goodsRemarks.add(goods.getRemark());
                } else {
                    goodsRemarks.add("");
                }
            }
            if (printUnit) {
                if (goods.getUnit() != null) {
                    goodsUnits.add(goods.getUnit());
                } else {
                    goodsUnits.add("");
                }
            }
            qty = NumberUtils.add(qty, goods.getCount());
            amount = NumberUtils.add(amount, subtotal);
        }

        ReceiptFormatter.formatItemsWithTotals(print, goodsNames, goodsBarcodes, goodsCounts, goodsPrices, goodsAmounts, goodsSpecs, goodsRemarks, goodsUnits);
        print.add(ReceiptFormatter.fillLine("-"));
        print.add(ReceiptFormatter.rightAlignText(qtyLabels[languageIndex] + NumberUtils.formatMoney(qty, false)));
        if (printprice) {
            print.add(ReceiptFormatter.rightAlignText(totalLabels[languageIndex] + NumberUtils.formatMoney(amount, true)));
        } else {
            // Same hidden-price summary as the scanned return.
            print.add(ReceiptFormatter.rightAlignText(totalStarLabels[languageIndex]));
        }
        print.add(ReceiptFormatter.fillLine("="));
        print.add(ReceiptFormatter.centerText(foot));
        print.add(lineBreak + lineBreak);
        return print;
    }


    /**
     * Builds the receiving or wholesale-sales document from scanned items. orderType 0 gives
     * receiving wording; any other value gives sales wording plus a customer-number line, though
     * that line is added only when orderType is exactly 1. items must not be empty.
     */
    public static List<String> buildReceiptVoucher(int orderType, List<ScanInfo> items, String sheetNo) {
        reloadSettings();
        List<String> print = new ArrayList<>();
        String type = "";
        String Name = "";
        // Stays empty for orderType 0; it is read only when orderType equals 1.
        String customerNoLabel = "";
        ScanInfo si = items.get(0);
        boolean printprice = true;

        PrefStore ps = BaseApplication.getInstance().getSettings();
        if(orderType == 0){
            switch (printLanguage) {
                case "中文":
                    type = "采购收货单";
                    Name = "供应商：";
                    break;
                case "英文":
                    type = "MIGO";
                    Name = "Supplier：";
                    break;
                case "俄文":
                    type = "Закупки\u00a0ордер";
                    Name = "поставщик：";
                    break;
            }
            // Receiving reuses the return price key, not the purchase-order key, so it shows or
            // hides prices together with returns.
            printprice = ps.getBoolean("SP_SHOW_RECEIVER_BACK_INPRICE", true);
        }else{
            switch (printLanguage) {
                // Each case also sets customerNoLabel, which the supplier branch never touches.
                case "中文":
                    Name = "客户：";
                    customerNoLabel = "客户号：";
                    printprice = true;
                    type = "批发销售单";
                    break;
                case "英文":
                    Name = "Customer：";
                    customerNoLabel = "Customer No：";
                    printprice = true;
                    type = "Wholesale sales";
                    break;
                case "俄文":
                    Name = "клиент：";
                    customerNoLabel = "клиент№：";
                    printprice = true;
                    type = "оптовая продажа";
                    break;
            }
        }

        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");
        // The sheet-number override rule matches the other scanned builders.
        boolean print_number = ps.getBoolean("TB_PRINT_NUMBER", false);
        if (print_number) {
            if (sheetNo == null) {
                sheetNo = si.getSheet_no();
            }
        } else {
            sheetNo = si.getSheet_no();
        }
        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        }
        print.add(ReceiptFormatter.centerText(type));
        print.add(ReceiptFormatter.fillLine("="));

        orderDate = si.getOtime();
        localizeOrderDate(orderDate);
        print.add(dateLabels[languageIndex] + orderDate + lineBreak);
        print.add(sheetNoLabels[languageIndex] + sheetNo + lineBreak);

        // The voucher line comes from the first item, as in the return documents.
        print.add(voucherLabels[languageIndex] + si.getVoucher_no() + lineBreak);
        print.add(storehouseLabels[languageIndex] + si.getBranch_name_in() + lineBreak);
        print.add(operatorLabels[languageIndex] + si.getUser_name() + lineBreak);
        print.add(Name + si.getSupcust_name() + lineBreak);
        // Checks for exactly 1, so another nonzero orderType gets the customer title and label
        // without this line.
        if (orderType == 1) {
            print.add(customerNoLabel + si.getSupcust_no() + lineBreak);
        }
        payDate = si.getPtime();
        localizePayDate(payDate);
        // The validity line follows the customer-number line, when present, and uses the localized
        // pay time.
        print.add(validityLabels[languageIndex] + payDate + lineBreak);
        print.add(settlementLabels[languageIndex] + si.getPay_name() + lineBreak);
        print.add(ReceiptFormatter.fillLine("-"));

        List<String> goodsNames = new ArrayList<>();
        List<String> goodsCounts = new ArrayList<>();
        List<String> goodsPrices = new ArrayList<>();
        List<String> goodsAmounts = new ArrayList<>();
        List<String> goodsBarcodes = new ArrayList<>();
        List<String> goodsRemarks = new ArrayList<>();
        List<String> goodsSpecs = new ArrayList<>();
        List<String> goodsUnits = new ArrayList<>();

        double amount = 0.0, qty = 0.0;
        for (ScanInfo goods : items) {
            if (TextUtils.isEmpty(goods.getSpec())) {
                goodsSpecs.add("");
            } else {
                goodsSpecs.add(goods.getSpec());
            }
            goodsNames.add(goods.getGoodsname());
            goodsCounts.add(goods.getQty() + "");
            // Same subtotal and total arithmetic as the order builders; the hidden-price zeros
            // apply only under orderType 0.
            double subtotal = NumberUtils.multiply(goods.getQty(), goods.getPrice());
            if (printprice) {
                goodsPrices.add(goods.getPrice() + "");
                goodsAmounts.add(subtotal + "");
            } else {
                goodsPrices.add("0");
                goodsAmounts.add("0");
            }
            goodsBarcodes.add(goods.getBarcode());
            if (printRemark) {
                if (goods.getRemark2() != null) {
                    goodsRemarks.add(goods.getRemark2());
                } else {
                    goodsRemarks.add("");
                }
            }
            if (printUnit) {
                if (goods.getUnit() != null) {
                    goodsUnits.add(goods.getUnit());
                } else {
                    goodsUnits.add("");
                }
            }
            qty = NumberUtils.add(qty, goods.getQty());
            amount = NumberUtils.add(amount, subtotal);
        }

        ReceiptFormatter.formatItemsWithTotals(print, goodsNames, goodsBarcodes, goodsCounts, goodsPrices, goodsAmounts, goodsSpecs, goodsRemarks, goodsUnits);
        print.add(ReceiptFormatter.fillLine("-"));
        print.add(ReceiptFormatter.rightAlignText(qtyLabels[languageIndex] + NumberUtils.formatMoney(qty, false)));
        if (printprice) {
            print.add(ReceiptFormatter.rightAlignText(totalLabels[languageIndex] + NumberUtils.formatMoney(amount, true)));
        } else {
            // The star label appears only when the return price preference turned prices off under
            // orderType 0.
            print.add(ReceiptFormatter.rightAlignText(totalStarLabels[languageIndex]));
        }

        print.add(ReceiptFormatter.fillLine("="));
        print.add(ReceiptFormatter.centerText(foot));
        print.add(lineBreak + lineBreak);
        return print;
    }


    /**
     * Master-based twin of buildReceiptVoucher, with the same orderType rules: customer wording
     * for any nonzero value, and the customer-number line only for 1.
     */
    public static List<String> buildReceiptVoucherFromMaster(int orderType, Master master, List<Goods> items) {
        reloadSettings();
        List<String> print = new ArrayList<>();
        String type = "";
        String Name = "";
        String customerNoLabel = "";
        boolean printprice = true;

        PrefStore ps = BaseApplication.getInstance().getSettings();
        if(orderType == 0){
            switch (printLanguage) {
                case "中文":
                    type = "采购收货单";
                    Name = "供应商：";
                    break;
                case "英文":
                    type = "MIGO";
                    Name = "Supplier：";
                    break;
                case "俄文":
                    type = "закупок\u00a0принимающего";
                    Name = "поставщик：";
                    break;
            }
            // Same return price key as the scanned receiving voucher.
            printprice = ps.getBoolean("SP_SHOW_RECEIVER_BACK_INPRICE", true);
        }else{
            switch (printLanguage) {
                case "中文":
                    Name = "客户：";
                    customerNoLabel = "客户号：";
                    printprice = true;
                    type = "批发销售单";
                    break;
                case "英文":
                    Name = "Customer：";
                    customerNoLabel = "Customer No：";
                    printprice = true;
                    type = "Wholesale sales";
                    break;
                case "俄文":
                    Name = "клиент：";
                    customerNoLabel = "клиент№：";
                    printprice = true;
                    type = "оптовая продажа";
                    break;
            }
        }
        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");
        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        }
        print.add(ReceiptFormatter.centerText(type));
        print.add(ReceiptFormatter.fillLine("="));

        orderDate = master.getOptime();
        localizeOrderDate(orderDate);
        print.add(dateLabels[languageIndex] + orderDate + lineBreak);
        print.add(sheetNoLabels[languageIndex] + master.getSheet_no() + lineBreak);

        print.add(voucherLabels[languageIndex] + master.getVoucher_no() + lineBreak);
        print.add(storehouseLabels[languageIndex] + master.getBranch_name_in() + lineBreak);
        print.add(operatorLabels[languageIndex] + master.getOper_name() + lineBreak);
        print.add(Name + master.getSupcust_name() + lineBreak);
        // The customer number is read from master only when orderType is exactly 1; other nonzero
        // types skip it.
        if (orderType == 1) {
            print.add(customerNoLabel + master.getSupcust_no() + lineBreak);
        }
        payDate = master.getPaytime();
        localizePayDate(payDate);
        print.add(validityLabels[languageIndex] + payDate + lineBreak);
        print.add(settlementLabels[languageIndex] + master.getPay_name() + lineBreak);
        print.add(ReceiptFormatter.fillLine("-"));

        List<String> goodsNames = new ArrayList<>();
        List<String> goodsCounts = new ArrayList<>();
        List<String> goodsPrices = new ArrayList<>();
        List<String> goodsAmounts = new ArrayList<>();
        List<String> goodsBarcodes = new ArrayList<>();
        List<String> goodsRemarks = new ArrayList<>();
        List<String> goodsSpecs = new ArrayList<>();
        List<String> goodsUnits = new ArrayList<>();

        double amount = 0.0, qty = 0.0;
        for (Goods goods : items) {
            if (TextUtils.isEmpty(goods.getSpec())) {
                goodsSpecs.add("");
            } else {
                goodsSpecs.add(goods.getSpec());
            }
            goodsNames.add(goods.getGoodsname());
            goodsCounts.add(goods.getCount() + "");
            // Count times price, summed into amount below with NumberUtils.add.
            double subtotal = NumberUtils.multiply(goods.getCount(), goods.getPrice());
            if (printprice) {
                goodsPrices.add(goods.getPrice() + "");
                goodsAmounts.add(subtotal + "");
            } else {
                goodsPrices.add("0");
                goodsAmounts.add("0");
            }
            goodsBarcodes.add(goods.getBarcode());
            if (printRemark) {
                if (goods.getRemark() != null) {
                    goodsRemarks.add(goods.getRemark());
                } else {
                    goodsRemarks.add("");
                }
            }
            if (printUnit) {
                if (goods.getUnit() != null) {
                    goodsUnits.add(goods.getUnit());
                } else {
                    goodsUnits.add("");
                }
            }
            qty = NumberUtils.add(qty, goods.getCount());
            amount = NumberUtils.add(amount, subtotal);
        }

        ReceiptFormatter.formatItemsWithTotals(print, goodsNames, goodsBarcodes, goodsCounts, goodsPrices, goodsAmounts, goodsSpecs, goodsRemarks, goodsUnits);
        print.add(ReceiptFormatter.fillLine("-"));
        print.add(ReceiptFormatter.rightAlignText(qtyLabels[languageIndex] + NumberUtils.formatMoney(qty, false)));
        if (printprice) {
            print.add(ReceiptFormatter.rightAlignText(totalLabels[languageIndex] + NumberUtils.formatMoney(amount, true)));
        } else {
            // Hidden-price total, identical in text to the scanned variant.
            print.add(ReceiptFormatter.rightAlignText(totalStarLabels[languageIndex]));
        }

        print.add(ReceiptFormatter.fillLine("="));
        print.add(ReceiptFormatter.centerText(foot));
        print.add(lineBreak + lineBreak);
        return print;
    }


    /**
     * Counting document with no price or spec columns. The header prints the batch label bound to
     * the voucher number, and rows go to formatItems with names, barcodes, counts, remarks and
     * units only. items must not be empty.
     */
    public static List<String> buildInventoryReceipt(List<ScanInfo> items, String sheetNo) {
        reloadSettings();
        List<String> print = new ArrayList<>();
        // The header fields and the fallback sheet number come from this first item.
        ScanInfo si = items.get(0);

        PrefStore ps = BaseApplication.getInstance().getSettings();
        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");
        // The sheet-number override rule is the same as in the priced builders.
        boolean print_number = ps.getBoolean("TB_PRINT_NUMBER", false);
        if (print_number) {
            if (sheetNo == null) {
                sheetNo = si.getSheet_no();
            }
        } else {
            sheetNo = si.getSheet_no();
        }
        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        }
        // The title comes from inventoryTitles by language index rather than from a switch, so
        // every language value yields a title.
        print.add(ReceiptFormatter.centerText(inventoryTitles[languageIndex]));
        print.add(ReceiptFormatter.fillLine("="));

        orderDate = si.getOtime();
        localizeOrderDate(orderDate);
        print.add(dateLabels[languageIndex] + orderDate + lineBreak);
        print.add(sheetNoLabels[languageIndex] + sheetNo + lineBreak);

        // The batch line shows getVoucher_no, the same field the other documents print under the
        // voucher label.
        print.add(batchLabels[languageIndex] + si.getVoucher_no() + lineBreak);
        print.add(storehouseLabels[languageIndex] + si.getBranch_name_in() + lineBreak);
        print.add(operatorLabels[languageIndex] + si.getUser_name() + lineBreak);
        print.add(ReceiptFormatter.fillLine("-"));

        List<String> goodsNames = new ArrayList<>();
        List<String> goodsCounts = new ArrayList<>();
        List<String> goodsBarcodes = new ArrayList<>();
        List<String> goodsRemarks = new ArrayList<>();
        List<String> goodsUnits = new ArrayList<>();

        // Only quantity is totaled, since no prices are collected.
        double  qty = 0.0;
        for (ScanInfo goods : items) {
            goodsNames.add(goods.getGoodsname());
            goodsCounts.add(goods.getQty() + "");
            goodsBarcodes.add(goods.getBarcode());
            // The remark and unit columns follow the same flag rules as the priced builders, and
            // stay empty when their flag is off.
            if (printRemark) {
                if (goods.getRemark2() != null) {
                    goodsRemarks.add(goods.getRemark2());
                } else {
                    goodsRemarks.add("");
                }
            }
            if (printUnit) {
                if (goods.getUnit() != null) {
                    goodsUnits.add(goods.getUnit());
                } else {
                    goodsUnits.add("");
                }
            }
            qty = NumberUtils.add(qty, goods.getQty());
        }

        // Uses the five-column formatter without totals, since there are no prices or specs.
        ReceiptFormatter.formatItems(print, goodsNames, goodsBarcodes, goodsCounts, goodsRemarks, goodsUnits);

        print.add(ReceiptFormatter.fillLine("-"));
        // qty is concatenated as a raw double, so a total of 7 prints as 7.0, unlike the
        // formatMoney output of the priced documents.
        print.add(ReceiptFormatter.rightAlignText(qtyLabels[languageIndex] + qty));
        print.add(ReceiptFormatter.fillLine("="));
        print.add(ReceiptFormatter.centerText(foot));
        print.add(lineBreak + lineBreak);
        return print;
    }


    /**
     * Master-based inventory document; it takes no sheetNo, so master.getSheet_no is printed as
     * is.
     */
    public static List<String> buildInventoryReceiptFromMaster(Master master, List<Goods> items) {
        reloadSettings();
        List<String> print = new ArrayList<>();

        PrefStore ps = BaseApplication.getInstance().getSettings();
        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");

        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        }
        print.add(ReceiptFormatter.centerText(inventoryTitles[languageIndex]));
        print.add(ReceiptFormatter.fillLine("="));

        orderDate = master.getOptime();
        localizeOrderDate(orderDate);
        print.add(dateLabels[languageIndex] + orderDate + lineBreak);
        print.add(sheetNoLabels[languageIndex] + master.getSheet_no() + lineBreak);

        // The batch line reads the master's voucher number, matching the scanned variant.
        print.add(batchLabels[languageIndex] + master.getVoucher_no() + lineBreak);
        print.add(storehouseLabels[languageIndex] + master.getBranch_name_in() + lineBreak);
        print.add(operatorLabels[languageIndex] + master.getOper_name() + lineBreak);
        print.add(ReceiptFormatter.fillLine("-"));

        List<String> goodsNames = new ArrayList<>();
        List<String> goodsCounts = new ArrayList<>();
        List<String> goodsBarcodes = new ArrayList<>();
        List<String> goodsRemarks = new ArrayList<>();
        List<String> goodsUnits = new ArrayList<>();

        double qty = 0.0;
        for (Goods goods : items) {
            goodsNames.add(goods.getGoodsname());
            goodsCounts.add(goods.getCount() + "");
            goodsBarcodes.add(goods.getBarcode());
            if (printRemark) {
                if (goods.getRemark() != null) {
                    goodsRemarks.add(goods.getRemark());
                } else {
                    goodsRemarks.add("");
                }
            }
            if (printUnit) {
                if (goods.getUnit() != null) {
                    goodsUnits.add(goods.getUnit());
                } else {
                    goodsUnits.add("");
                }
            }
            // Counts come from getCount and accumulate through NumberUtils.add.
            qty = NumberUtils.add(qty, goods.getCount());
        }

        ReceiptFormatter.formatItems(print, goodsNames, goodsBarcodes, goodsCounts, goodsRemarks, goodsUnits);

        print.add(ReceiptFormatter.fillLine("-"));
        // Raw double text here as well.
        print.add(ReceiptFormatter.rightAlignText(qtyLabels[languageIndex] + qty));
        print.add(ReceiptFormatter.fillLine("="));
        print.add(ReceiptFormatter.centerText(foot));
        print.add(lineBreak + lineBreak);
        return print;
    }


    /**
     * Transfer document between two branches. It prints a storage and an outbound warehouse line
     * and adds a voucher line only when opertype is 15. items must not be empty.
     */
    public static List<String> buildAllocationReceipt(List<ScanInfo> items, String sheetNo, int opertype) {
        reloadSettings();
        List<String> print = new ArrayList<>();
        ScanInfo si = items.get(0);

        PrefStore ps = BaseApplication.getInstance().getSettings();
        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");
        // The sheet number follows the same flag rule as the other scanned builders.
        boolean print_number = ps.getBoolean("TB_PRINT_NUMBER", false);
        if (print_number) {
            if (sheetNo == null) {
                sheetNo = si.getSheet_no();
            }
        } else {
            sheetNo = si.getSheet_no();
        }
        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        }
        // The heading is the allocation title for the current language index.
        print.add(ReceiptFormatter.centerText(allocationTitles[languageIndex]));
        print.add(ReceiptFormatter.fillLine("="));

        orderDate = si.getOtime();
        localizeOrderDate(orderDate);
        print.add(dateLabels[languageIndex] + orderDate + lineBreak);
        print.add(sheetNoLabels[languageIndex] + sheetNo + lineBreak);

        // Only opertype 15 gets the voucher line; any other value omits it and changes nothing
        // else.
        if(opertype == 15) {
            print.add(voucherLabels[languageIndex] + si.getVoucher_no() + lineBreak);
        }

        // Both branch names come from the first item: getBranch_name_in for the storage line and
        // getBranch_name_out for the outbound line.
        print.add(storageLabels[languageIndex] + si.getBranch_name_in() + lineBreak);
        print.add(outboundLabels[languageIndex]+ si.getBranch_name_out()+ lineBreak);
        // The operator line comes last in the header, after both warehouse lines.
        print.add(operatorLabels[languageIndex] + si.getUser_name() + lineBreak);
        print.add(ReceiptFormatter.fillLine("-"));

        List<String> goodsNames = new ArrayList<>();
        List<String> goodsCounts = new ArrayList<>();
        List<String> goodsBarcodes = new ArrayList<>();
        List<String> goodsRemarks = new ArrayList<>();
        List<String> goodsUnits = new ArrayList<>();

        double qty = 0.0;
        for (ScanInfo goods : items) {
            goodsNames.add(goods.getGoodsname());
            goodsCounts.add(goods.getQty() + "");
            goodsBarcodes.add(goods.getBarcode());
            if (printRemark) {
                if (goods.getRemark2() != null) {
                    goodsRemarks.add(goods.getRemark2());
                } else {
                    goodsRemarks.add("");
                }
            }
            if (printUnit) {
                if (goods.getUnit() != null) {
                    goodsUnits.add(goods.getUnit());
                } else {
                    goodsUnits.add("");
                }
            }
            // Only quantity accumulates; allocation rows carry no price.
            qty = NumberUtils.add(qty, goods.getQty());
        }

        ReceiptFormatter.formatItems(print, goodsNames, goodsBarcodes, goodsCounts, goodsRemarks, goodsUnits);
        print.add(ReceiptFormatter.fillLine("-"));
        // The quantity total is printed as raw double text.
        print.add(ReceiptFormatter.rightAlignText(qtyLabels[languageIndex] + qty));
        print.add(ReceiptFormatter.fillLine("="));
        print.add(ReceiptFormatter.centerText(foot));
        print.add(lineBreak + lineBreak);
        return print;
    }


    /**
     * Master-based allocation document; opertype controls the voucher line in the same way as in
     * the scanned variant.
     */
    public static List<String> buildAllocationReceiptFromMaster(Master master, List<Goods> items, int opertype) {
        reloadSettings();
        List<String> print = new ArrayList<>();

        PrefStore ps = BaseApplication.getInstance().getSettings();
        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");

        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        }
        print.add(ReceiptFormatter.centerText(allocationTitles[languageIndex]));
        print.add(ReceiptFormatter.fillLine("="));

        orderDate = master.getOptime();
        localizeOrderDate(orderDate);
        print.add(dateLabels[languageIndex] + orderDate + lineBreak);
        print.add(sheetNoLabels[languageIndex] + master.getSheet_no() + lineBreak);
        // The same opertype 15 test as the scanned builder, reading the voucher number from
        // master.
        if(opertype == 15) {
            print.add(voucherLabels[languageIndex] + master.getVoucher_no() + lineBreak);
        }

        // The storage and outbound lines read the master's inbound and outbound branch names.
        print.add(storageLabels[languageIndex] + master.getBranch_name_in() + lineBreak);
        print.add(outboundLabels[languageIndex] + master.getBranch_name_out() + lineBreak);
        print.add(operatorLabels[languageIndex] + master.getOper_name() + lineBreak);
        print.add(ReceiptFormatter.fillLine("-"));

        List<String> goodsNames = new ArrayList<>();
        List<String> goodsCounts = new ArrayList<>();
        List<String> goodsBarcodes = new ArrayList<>();
        List<String> goodsRemarks = new ArrayList<>();
        List<String> goodsUnits = new ArrayList<>();

        double qty = 0.0;
        for (Goods goods : items) {
            goodsNames.add(goods.getGoodsname());
            goodsCounts.add(goods.getCount() + "");
            goodsBarcodes.add(goods.getBarcode());
            if (printRemark) {
                if (goods.getRemark() != null) {
                    goodsRemarks.add(goods.getRemark());
                } else {
                    goodsRemarks.add("");
                }
            }
            if (printUnit) {
                if (goods.getUnit() != null) {
                    goodsUnits.add(goods.getUnit());
                } else {
                    goodsUnits.add("");
                }
            }
            // Counts are summed with NumberUtils.add, as in the other Goods loops.
            qty = NumberUtils.add(qty, goods.getCount());
        }

        ReceiptFormatter.formatItems(print, goodsNames, goodsBarcodes, goodsCounts, goodsRemarks, goodsUnits);

        print.add(ReceiptFormatter.fillLine("-"));
        print.add(ReceiptFormatter.rightAlignText(qtyLabels[languageIndex] + qty));
        print.add(ReceiptFormatter.fillLine("="));
        print.add(ReceiptFormatter.centerText(foot));
        print.add(lineBreak + lineBreak);
        return print;
    }


    /**
     * Unpriced replenishment document with one storehouse and an operator in the header and no
     * voucher line. items must not be empty.
     */
    public static List<String> buildSupplementReceipt(List<ScanInfo> items, String sheetNo) {
        reloadSettings();
        List<String> print = new ArrayList<>();
        ScanInfo si = items.get(0);

        PrefStore ps = BaseApplication.getInstance().getSettings();
        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");
        // The flag decides whether the caller's sheetNo or the first item's number is printed.
        boolean print_number = ps.getBoolean("TB_PRINT_NUMBER", false);
        if (print_number) {
            if (sheetNo == null) {
                sheetNo = si.getSheet_no();
            }
        } else {
            sheetNo = si.getSheet_no();
        }
        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        }
        // The heading comes from supplementTitles.
        print.add(ReceiptFormatter.centerText(supplementTitles[languageIndex]));
        print.add(ReceiptFormatter.fillLine("="));

        orderDate = si.getOtime();
        localizeOrderDate(orderDate);
        print.add(dateLabels[languageIndex] + orderDate + lineBreak);
        print.add(sheetNoLabels[languageIndex] + sheetNo + lineBreak);

        print.add(storehouseLabels[languageIndex] + si.getBranch_name_in() + lineBreak);
        print.add(operatorLabels[languageIndex] + si.getUser_name() + lineBreak);
        print.add(ReceiptFormatter.fillLine("-"));

        List<String> goodsNames = new ArrayList<>();
        List<String> goodsCounts = new ArrayList<>();
        List<String> goodsBarcodes = new ArrayList<>();
        List<String> goodsRemarks = new ArrayList<>();
        List<String> goodsUnits = new ArrayList<>();

        double qty = 0.0;
        // Each item contributes name, count and barcode, plus a remark and unit only when their
        // flags are on.
        for (ScanInfo goods : items) {
            goodsNames.add(goods.getGoodsname());
            goodsCounts.add(goods.getQty() + "");
            goodsBarcodes.add(goods.getBarcode());
            if (printRemark) {
                if (goods.getRemark2() != null) {
                    goodsRemarks.add(goods.getRemark2());
                } else {
                    goodsRemarks.add("");
                }
            }
            if (printUnit) {
                if (goods.getUnit() != null) {
                    goodsUnits.add(goods.getUnit());
                } else {
                    goodsUnits.add("");
                }
            }
            qty = NumberUtils.add(qty, goods.getQty());
        }

        ReceiptFormatter.formatItems(print, goodsNames, goodsBarcodes, goodsCounts, goodsRemarks, goodsUnits);
        print.add(ReceiptFormatter.fillLine("-"));
        // Raw double quantity, as in the other unpriced documents.
        print.add(ReceiptFormatter.rightAlignText(qtyLabels[languageIndex] + qty));
        print.add(ReceiptFormatter.fillLine("="));
        print.add(ReceiptFormatter.centerText(foot));
        print.add(lineBreak + lineBreak);
        return print;
    }


    /**
     * Master-based replenishment document; the header matches the scanned variant, with the
     * operator taken from getOper_name.
     */
    public static List<String> buildSupplementReceiptFromMaster(Master master, List<Goods> items) {
        reloadSettings();
        List<String> print = new ArrayList<>();

        PrefStore ps = BaseApplication.getInstance().getSettings();
        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");

        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        }
        print.add(ReceiptFormatter.centerText(supplementTitles[languageIndex]));
        print.add(ReceiptFormatter.fillLine("="));

        orderDate = master.getOptime();
        localizeOrderDate(orderDate);
        print.add(dateLabels[languageIndex] + orderDate + lineBreak);
        print.add(sheetNoLabels[languageIndex] + master.getSheet_no() + lineBreak);

        print.add(storehouseLabels[languageIndex] + master.getBranch_name_in() + lineBreak);
        print.add(operatorLabels[languageIndex] + master.getOper_name() + lineBreak);
        print.add(ReceiptFormatter.fillLine("-"));

        List<String> goodsNames = new ArrayList<>();
        List<String> goodsCounts = new ArrayList<>();
        List<String> goodsBarcodes = new ArrayList<>();
        List<String> goodsRemarks = new ArrayList<>();
        List<String> goodsUnits = new ArrayList<>();

        double qty = 0.0;
        for (Goods goods : items) {
            goodsNames.add(goods.getGoodsname());
            goodsCounts.add(goods.getCount() + "");
            goodsBarcodes.add(goods.getBarcode());
            if (printRemark) {
                if (goods.getRemark() != null) {
                    goodsRemarks.add(goods.getRemark());
                } else {
                    goodsRemarks.add("");
                }
            }
            if (printUnit) {
                if (goods.getUnit() != null) {
                    goodsUnits.add(goods.getUnit());
                } else {
                    goodsUnits.add("");
                }
            }
            // The quantity total sums getCount across items.
            qty = NumberUtils.add(qty, goods.getCount());
        }

        ReceiptFormatter.formatItems(print, goodsNames, goodsBarcodes, goodsCounts, goodsRemarks, goodsUnits);
        print.add(ReceiptFormatter.fillLine("-"));
        print.add(ReceiptFormatter.rightAlignText(qtyLabels[languageIndex] + qty));
        print.add(ReceiptFormatter.fillLine("="));
        print.add(ReceiptFormatter.centerText(foot));
        print.add(lineBreak + lineBreak);
        return print;
    }


    /**
     * Priced request document. Unlike the order and return builders, it has no price-hiding
     * setting, so prices, amounts and the total are always printed, while qty is still appended
     * raw. items must not be empty.
     */
    public static List<String> buildRequireReceipt(List<ScanInfo> items, String sheetNo) {
        reloadSettings();
        List<String> print = new ArrayList<>();
        ScanInfo si = items.get(0);
        PrefStore ps = BaseApplication.getInstance().getSettings();
        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");
        boolean print_number = ps.getBoolean("TB_PRINT_NUMBER", false);
        if (print_number) {
            if (sheetNo == null) {
                sheetNo = si.getSheet_no();
            }
        } else {
            sheetNo = si.getSheet_no();
        }
        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        }
        // The title comes from requireTitles indexed by language, so its third position is used
        // for every value other than the first two literals.
        print.add(ReceiptFormatter.centerText(requireTitles[languageIndex]));
        print.add(ReceiptFormatter.fillLine("="));

        orderDate = si.getOtime();
        localizeOrderDate(orderDate);
        print.add(dateLabels[languageIndex] + orderDate + lineBreak);
        print.add(sheetNoLabels[languageIndex] + sheetNo + lineBreak);

        print.add(storehouseLabels[languageIndex] + si.getBranch_name_in() + lineBreak);
        print.add(operatorLabels[languageIndex] + si.getUser_name() + lineBreak);
        print.add(ReceiptFormatter.fillLine("-"));

        // Same eight column lists as the priced builders; the spec list is declared first here,
        // but the argument order passed to the formatter is unchanged.
        List<String> goodsSpecs = new ArrayList<>();
        List<String> goodsNames = new ArrayList<>();
        List<String> goodsCounts = new ArrayList<>();
        List<String> goodsPrices = new ArrayList<>();
        List<String> goodsAmounts = new ArrayList<>();
        List<String> goodsBarcodes = new ArrayList<>();
        List<String> goodsRemarks = new ArrayList<>();
        List<String> goodsUnits = new ArrayList<>();

        double amount = 0.0, qty = 0.0;
        for (ScanInfo goods : items) {
            if (TextUtils.isEmpty(goods.getSpec())) {
                goodsSpecs.add("");
            } else {
                goodsSpecs.add(goods.getSpec());
            }
            goodsNames.add(goods.getGoodsname());
            goodsCounts.add(goods.getQty() + "");
            double subtotal = NumberUtils.multiply(goods.getQty(), goods.getPrice());
            // Always filled with the real price, since this builder has no printprice switch.
            goodsPrices.add(goods.getPrice() + "");
            goodsAmounts.add(subtotal + "");
            goodsBarcodes.add(goods.getBarcode());
            if (printRemark) {
                if (goods.getRemark2() != null) {
                    goodsRemarks.add(goods.getRemark2());
                } else {
                    goodsRemarks.add("");
                }
            }
            if (printUnit) {
                if (goods.getUnit() != null) {
                    goodsUnits.add(goods.getUnit());
                } else {
                    goodsUnits.add("");
                }
            }
            qty = NumberUtils.add(qty, goods.getQty());
            // amount sums every subtotal; for example, 3 at 2.0 plus 1 at 5.5 gives 11.5.
            amount = NumberUtils.add(amount, subtotal);
        }

        ReceiptFormatter.formatItemsWithTotals(print, goodsNames, goodsBarcodes, goodsCounts, goodsPrices, goodsAmounts, goodsSpecs, goodsRemarks, goodsUnits);

        print.add(ReceiptFormatter.fillLine("-"));
        // Quantity is raw double text, while the total beneath it goes through formatMoney.
        print.add(ReceiptFormatter.rightAlignText(qtyLabels[languageIndex] + qty));
        print.add(ReceiptFormatter.rightAlignText(totalLabels[languageIndex] + NumberUtils.formatMoney(amount, true)));

        print.add(ReceiptFormatter.fillLine("="));
        print.add(ReceiptFormatter.centerText(foot));
        print.add(lineBreak + lineBreak);
        return print;
    }


    /**
     * Master-based request document, priced without any setting check, like its scanned twin.
     */
    public static List<String> buildRequireReceiptFromMaster(Master master, List<Goods> items) {
        reloadSettings();
        List<String> print = new ArrayList<>();

        PrefStore ps = BaseApplication.getInstance().getSettings();
        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");
        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        }
        print.add(ReceiptFormatter.centerText(requireTitles[languageIndex]));
        print.add(ReceiptFormatter.fillLine("="));

        orderDate = master.getOptime();
        localizeOrderDate(orderDate);
        print.add(dateLabels[languageIndex] + orderDate + lineBreak);
        print.add(sheetNoLabels[languageIndex] + master.getSheet_no() + lineBreak);

        print.add(storehouseLabels[languageIndex] + master.getBranch_name_in() + lineBreak);
        print.add(operatorLabels[languageIndex] + master.getOper_name() + lineBreak);
        print.add(ReceiptFormatter.fillLine("-"));

        List<String> goodsSpecs = new ArrayList<>();
        List<String> goodsNames = new ArrayList<>();
        List<String> goodsCounts = new ArrayList<>();
        List<String> goodsPrices = new ArrayList<>();
        List<String> goodsAmounts = new ArrayList<>();
        List<String> goodsBarcodes = new ArrayList<>();
        List<String> goodsRemarks = new ArrayList<>();
        List<String> goodsUnits = new ArrayList<>();

        double amount = 0.0, qty = 0.0;
        for (Goods goods : items) {
            if (TextUtils.isEmpty(goods.getSpec())) {
                goodsSpecs.add("");
            } else {
                goodsSpecs.add(goods.getSpec());
            }
            goodsNames.add(goods.getGoodsname());
            goodsCounts.add(goods.getCount() + "");
            // Count times price for each row, feeding both the amount column and the running
            // total.
            double subtotal = NumberUtils.multiply(goods.getCount(), goods.getPrice());
            goodsPrices.add(goods.getPrice() + "");
            goodsAmounts.add(subtotal + "");
            goodsBarcodes.add(goods.getBarcode());
            if (printRemark) {
                if (goods.getRemark() != null) {
                    goodsRemarks.add(goods.getRemark());
                } else {
                    goodsRemarks.add("");
                }
            }
            if (printUnit) {
                if (goods.getUnit() != null) {
                    goodsUnits.add(goods.getUnit());
                } else {
                    goodsUnits.add("");
                }
            }
            qty = NumberUtils.add(qty, goods.getCount());
            amount = NumberUtils.add(amount, subtotal);
        }

        ReceiptFormatter.formatItemsWithTotals(print, goodsNames, goodsBarcodes, goodsCounts, goodsPrices, goodsAmounts, goodsSpecs, goodsRemarks, goodsUnits);

        print.add(ReceiptFormatter.fillLine("-"));
        print.add(ReceiptFormatter.rightAlignText(qtyLabels[languageIndex] + qty));
        // The total always prints a formatted amount.
        print.add(ReceiptFormatter.rightAlignText(totalLabels[languageIndex] + NumberUtils.formatMoney(amount, true)));

        print.add(ReceiptFormatter.fillLine("="));
        print.add(ReceiptFormatter.centerText(foot));
        print.add(lineBreak + lineBreak);
        return print;
    }


    /**
     * Builds a text shelf label for one Goods item: the header or a blank centered line, then
     * name, barcode with the retail price label pushed right, product area and spec with the sale
     * price pushed right, and unit. The barcode text, its padding and the price label are separate
     * entries, and only the last of them carries a line break.
     */
    public static List<String> buildGoodsLabel(Goods goods) {
        reloadSettings();
        List<String> print = new ArrayList<>();

        PrefStore ps = BaseApplication.getInstance().getSettings();
        String head = ps.getString("SP_PRINT_HEADER");
        String foot = ps.getString("SP_PRINT_FOOTER");
        if (!TextUtils.isEmpty(head)) {
            print.add(ReceiptFormatter.centerText(head));
        } else {
            print.add(ReceiptFormatter.centerText(" "));
        }
        // Two carriage returns separate the header from the goods lines.
        print.add(lineBreak + lineBreak);
        print.add(goodsNameLabels[languageIndex] + goods.getGoodsname() + lineBreak);
        // trim removes surrounding whitespace from the barcode here and in the width calculation
        // below, so the two agree.
        print.add(barcodeLabels[languageIndex] + goods.getBarcode().trim());
        // Pad so the retail price label ends near the right edge of the line.
        StringBuffer tail1 = new StringBuffer();
        // Remaining width after the barcode entry, measured with ReceiptFormatter.byteLength
        // against its lineWidth.
        int bl = ReceiptFormatter.lineWidth - ReceiptFormatter.byteLength(barcodeLabels[languageIndex] + goods.getBarcode().trim());
        // Adds bl minus 8 spaces; for example, 20 units left gives 12 spaces, and 8 or fewer units
        // left gives no padding at all.
        for (int i = 0; i < bl - 6 - 2; i++) {
            tail1.append(" ");
        }
        print.add(tail1.toString());
        print.add(retailPriceLabels[languageIndex]);
        print.add(lineBreak);

        // A trailing space separates the product area from the spec label on the same printed
        // line.
        print.add(productAreaLabels[languageIndex] + goods.getProduct_area() + " ");
        print.add(specLabels[languageIndex] + goods.getSpec());
        // The buffer is reused for the second padding run, so it is emptied first; otherwise the
        // earlier spaces would be added again.
        tail1.delete(0, tail1.length());
        // Space left after the area and spec text and after the price, each measured with
        // byteLength.
        int pl = ReceiptFormatter.lineWidth - ReceiptFormatter.byteLength(productAreaLabels[languageIndex] + goods.getProduct_area() + " " + specLabels[languageIndex] + goods.getSpec()) - ReceiptFormatter.byteLength(goods.getOutprice() + "");
        // Example: 10 units left gives 8 spaces, so the price ends two units short of lineWidth.
        for (int i = 0; i < pl - 2; i++) {
            tail1.append(" ");
        }
        print.add(tail1.toString());
        // The price is concatenated with its default Java text and ends the area and spec line.
        print.add(goods.getOutprice() + lineBreak);
        print.add(unitLabels[languageIndex] + goods.getUnit() + lineBreak);

        // With no footer, a dashed line closes the label instead.
        if (!TextUtils.isEmpty(foot)) {
            print.add(ReceiptFormatter.centerText(foot));
        } else {
            print.add(ReceiptFormatter.fillLine("-"));
        }
        print.add(lineBreak + lineBreak);
        return print;
    }


    /**
     * Draws the same goods fields as buildGoodsLabel onto a fixed 360 by 239 white bitmap. The
     * header is centered at the top, five rows are left-aligned beneath it, and a retail price
     * block sits in the upper right at fixed coordinates. The price's left edge is chosen from its
     * string length, and the footer setting is read but not drawn.
     */
    public static Bitmap buildGoodsLabelBitmap(Goods goods) {
        reloadSettings();
        PrefStore ps = BaseApplication.getInstance().getSettings();
        String head = ps.getString("SP_PRINT_HEADER");
        ps.getString("SP_PRINT_FOOTER");

        final int ImageWidth = 360;
        final int ImageHeight = 239;
        // RGB_565 has no alpha channel, and drawColor then fills every pixel white before any text
        // is drawn.
        Bitmap bitmap = Bitmap.createBitmap(ImageWidth, ImageHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Every drawText call below uses this one black paint, changing only its text size.
        paint.setColor(Color.BLACK);

        float labelFontSize = 25f;
        int goodsFontSize = 23;
        float retailPrice = 30f;
        float retailPriceValue = 27f;
        float rowHeight = 30f;
        // Text is drawn by baseline, and the first baseline equals the header font size, so the
        // header sits just inside the top edge.
        float currentHeight = labelFontSize;
        // Half the header's character count, truncated; with the font size it approximates half
        // the header's drawn width.
        int l = head.length() / 2;

        paint.setTextSize(labelFontSize);
        // Example: a 6-character header gives l = 3 and x = 180 - 3 * 23 = 111, where 180 is half
        // of ImageWidth. The offset uses size 23 while the header is drawn at 25, and a header of
        // 16 or more characters gives a negative x.
        canvas.drawText(head, 180 - l * goodsFontSize, currentHeight, paint);

        paint.setTextSize(goodsFontSize);
        // Later baselines run 63, 93, 123 and 153, with an extra 8 pixels after the header and 5
        // more before the dashed line at 188.
        currentHeight += rowHeight + 8;
        canvas.drawText(goodsNameLabels[languageIndex] + goods.getGoodsname(), 0, currentHeight, paint);
        currentHeight += rowHeight;
        canvas.drawText(barcodeLabels[languageIndex] + goods.getBarcode().trim(), 0, currentHeight, paint);
        currentHeight += rowHeight;
        // Two spaces separate the area and spec on one drawn row, where the text label uses one.
        String productAreaSpec = productAreaLabels[languageIndex] + goods.getProduct_area() + "  " + specLabels[languageIndex] + goods.getSpec();
        canvas.drawText(productAreaSpec, 0, currentHeight, paint);
        currentHeight += rowHeight;
        canvas.drawText(unitLabels[languageIndex] + goods.getUnit(), 0, currentHeight, paint);
        currentHeight += rowHeight + 5;
        // A fixed dash string drawn at the goods text size; its length is not fitted to the
        // 360-pixel width.
        canvas.drawText("--------------------------------------------------------------", 0, currentHeight, paint);

        paint.setTextSize(retailPrice);
        // The price label and value use fixed baselines, 83 and 113, rather than currentHeight, so
        // they fall between the name, barcode and area rows on the right side.
        canvas.drawText(retailPriceLabels[languageIndex], 265, 83, paint);
        paint.setTextSize(retailPriceValue);
        // String.valueOf gives the default text of the price, and its length chooses the left
        // position below.
        String priceText = String.valueOf(goods.getOutprice());
        // Longer prices start further left.
        int left = 294;
        if (priceText.length() > 8) {
            left = 230;
        } else if (priceText.length() == 8) {
            left = 240;
        } else if (priceText.length() == 7) {
            left = 253;
        } else if (priceText.length() == 6) {
            left = 267;
        } else if (priceText.length() == 5) {
            left = 280;
        } else if (priceText.length() == 4) {
            left = 294;
        }
        canvas.drawText(priceText, left, 113, paint);

        // A new bitmap is created on each call and handed to the caller.
        return bitmap;
    }

}
