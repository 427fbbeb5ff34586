/*
 * Builds fixed-width receipt text for a 32-column printer, padding with spaces by GB2312 byte
 * length so that a Chinese character takes two columns. Each public formatter first calls
 * reloadLanguage, which maps the PRINT_LANGUAGE setting to an index into the parallel label
 * arrays. It then clears one shared static buffer, fills it, and copies it out with toString. The
 * list formatters append finished lines to the caller's list and read every input list by the same
 * index i, so each list they read must be at least as long as names.
 */
package com.jalnevel.sale.util;

import android.text.TextUtils;

import com.jalnevel.sale.ui.BaseApplication;

import java.nio.charset.Charset;
import java.util.List;

public class ReceiptFormatter {

    /**
     * Every pad and column split is derived from this width; with 32, formatItemsWithTotals splits
     * the line at 32 / 5 * 2 = 12 and leaves 32 / 5 * 3 = 18 columns for the numbers.
     */
    public static int lineWidth = 32;
    private static StringBuffer buffer = new StringBuffer();
    public static String newline = "\r";

    /**
     * Read once when the class loads, so BaseApplication must already be set up by then;
     * reloadLanguage refreshes it later.
     */
    public static String language = BaseApplication.getInstance().getSettings()
            .getStringOr("PRINT_LANGUAGE", "中文");
    public static int languageIndex;
    /**
     * Each label array holds three languages in the order selected by languageIndex, so every
     * array needs exactly those three entries.
     */
    public static String[] goodsNameLabels = { "商品名", "GoodsName", "Товар" };
    public static String[] goodsLabels = { "商品", "GoodsName", "Товар" };
    public static String[] quantityLabels = { "数量", "Qty", "Шт" };
    public static String[] priceLabels = { "单价", "Price", "Цена" };
    public static String[] sumLabels = { "金额", "Sum", "Итого" };
    public static String[] totalLabels = { "合计", "Total", "Итого всего" };

    static {
        // Any setting other than the two named values selects index 2.
        if (language.equals("中文")) {
            languageIndex = 0;
        } else if (language.equals("英文")) {
            languageIndex = 1;
        } else {
            languageIndex = 2;
        }
    }

    /**
     * 重新读取打印语言设置
     */
    public static void reloadLanguage() {
        // Each formatter calls this first, so a changed setting applies to the next receipt
        // without a restart.
        language = BaseApplication.getInstance().getSettings()
                .getStringOr("PRINT_LANGUAGE", "中文");
        if (language.equals("中文")) {
            languageIndex = 0;
        } else if (language.equals("英文")) {
            languageIndex = 1;
        } else {
            languageIndex = 2;
        }
    }

    public static String centerText(String text) {
        reloadLanguage();
        buffer.delete(0, buffer.length());
        // The left pad is half the spare width, rounded down: "合计" is 4 bytes, so (32 - 4) / 2 =
        // 14 spaces. Text wider than the line gives a negative count and no padding.
        for (int i = 0; i < (lineWidth - byteLength(text)) / 2; i++) {
            buffer.append(" ");
        }
        buffer.append(text).append(newline);
        return buffer.toString();
    }

    /**
     * 将标签、商品名称、商品编号、数量等打印内容添加至list
     * 
     * @param list
     *            返回的打印内容列表
     * @param names
     *            商品名称集合
     * @param codes
     *            商品编号（如有）
     * @param counts
     *            数量
     * @param remarks
     *            商品的备注
     * @param units
     *            商品单位
     */
    public static void formatItems(List<String> list, List<String> names,
            List<String> codes, List<String> counts, List<String> remarks,
            List<String> units) {
        reloadLanguage();

        buffer.delete(0, buffer.length());
        buffer.append(goodsLabels[languageIndex]);
        // The quantity label ends one column short of the edge: for Chinese labels 32 - 4 - 4 - 1
        // = 23 spaces, so the header spans 31 columns, like the item quantities below.
        int gap = lineWidth - byteLength(goodsLabels[languageIndex])
                - byteLength(quantityLabels[languageIndex]) - 1;
        for (int i = 0; i < gap; i++) {
            buffer.append(" ");
        }
        buffer.append(quantityLabels[languageIndex] + newline);
        list.add(buffer.toString());

        // Settings are read once per call; codes, units and remarks are indexed only when their
        // flag is on.
        boolean print_code = BaseApplication.getInstance().getSettings()
                .getBoolean("SP_PRINT_CODE", false);
        boolean print_remark = BaseApplication.getInstance().getSettings()
                .getBoolean("PRINT_REMARK", false);
        boolean print_unit = BaseApplication.getInstance().getSettings()
                .getBoolean("SP_PRINT_UNIT", false);

        for (int i = 0; i < names.size(); i++) {
            buffer.delete(0, buffer.length());
            // All lines for one item (name, optional code, quantity, unit and remark) go into a
            // single list entry.
            buffer.append(i + 1).append(".").append(names.get(i))
                    .append(newline);
            // 打印商品编号
            if (print_code) {
                buffer.append("   ").append(codes.get(i)).append(newline);
            }
            // 打印数量，右对齐
            int quantityWidthBytes = lineWidth - byteLength(counts.get(i))
                    - 1;
            for (int j = 0; j < quantityWidthBytes; j++) {
                buffer.append(" ");
            }
            buffer.append(counts.get(i)).append(newline);
            if (print_unit) {
                // TextUtils.isEmpty is true for null as well as "", so neither produces a blank
                // unit line.
                if (!TextUtils.isEmpty(units.get(i))) {
                    buffer.append(" " + units.get(i)).append(newline);
                }
            }
            if (print_remark) {
                if (!TextUtils.isEmpty(remarks.get(i))) {
                    buffer.append(" " + remarks.get(i)).append(newline);
                }
            }

            list.add(buffer.toString());
        }
    }

    /**
     * 打印文字信息，右对齐
     */
    public static String rightAlignText(String text) {
        reloadLanguage();

        buffer.delete(0, buffer.length());
        int textWidth = byteLength(text);
        // Pads so the text ends exactly at column 32, one column further right than the quantities
        // in formatItems.
        for (int i = 0; i < lineWidth - textWidth; i++) {
            buffer.append(" ");
        }
        buffer.append(text).append(newline);
        return buffer.toString();
    }

    /**
     * 打印一行，将指定字符重复 lineWidth 次
     */
    public static String fillLine(String character) {
        reloadLanguage();

        buffer.delete(0, buffer.length());
        // Repeats the given string lineWidth times whatever its byte width, so a two-byte
        // character would overflow the line.
        for (int i = 0; i < lineWidth; i++) {
            buffer.append(character);
        }
        buffer.append(newline);
        return buffer.toString();
    }

    /**
     * 打印表头、商品明细（数量、单价、金额）及合计行
     */
    public static void formatItemsWithTotals(List<String> list,
            List<String> names, List<String> codes, List<String> counts,
            List<String> prices, List<String> sums, List<String> details,
            List<String> remarks, List<String> units) {
        reloadLanguage();

        buffer.delete(0, buffer.length());

        // 这里开始打印表头
        int columnNum = 2;
        String goodsNameBlock = goodsNameLabels[languageIndex];
        String quantityBlock = quantityLabels[languageIndex];
        String priceBlock = priceLabels[languageIndex];
        String sumBlock = sumLabels[languageIndex] + newline;
            buffer.append(goodsNameBlock);
            // The goods column is 12 wide: "商品名" is 6 bytes, so 6 spaces follow it.
            int gap = (lineWidth / 5 * 2)
                    - byteLength(goodsNameBlock);
            for (int i = 0; i < gap; i++) {
                buffer.append(" ");
            }
            buffer.append(quantityBlock);
            // sumBlock already holds the newline, which adds one byte: for Chinese 18 - 4 - 4 - 5
            // = 5, and gap / 2 puts 2 spaces on each side of the price label, dropping the odd
            // space.
            gap = lineWidth / 5 * 3 - byteLength(quantityBlock)
                    - byteLength(priceBlock) - byteLength(sumBlock);
            for (int i = 0; i < gap / 2; i++) {
                buffer.append(" ");
            }
            buffer.append(priceBlock);
            for (int i = 0; i < gap / 2; i++) {
                buffer.append(" ");
            }
            buffer.append(sumBlock);
            list.add(buffer.toString());

        // 这里开始打印表
        buffer.delete(0, buffer.length());
        double totalQuantity = 0;
        double totalSum = 0;

        boolean print_code = BaseApplication.getInstance().getSettings()
                .getBoolean("SP_PRINT_CODE", false);
        boolean print_remark = BaseApplication.getInstance().getSettings()
                .getBoolean("PRINT_REMARK", false);
        boolean print_unit = BaseApplication.getInstance().getSettings()
                .getBoolean("SP_PRINT_UNIT", false);

        for (int i = 0; i < names.size(); i++) {
            buffer.delete(0, buffer.length());
            // The numbered name is its own list entry, separate from the detail row that follows.
            buffer.append(i + 1).append(".").append(names.get(i))
                    .append(newline);
            list.add(buffer.toString());
            buffer.delete(0, buffer.length());

            // 打印商品编号
            if (print_code) {
                // Code lines are indented columnNum + 1 = 3 spaces, one deeper than the detail
                // row.
                for (int j = 0; j < columnNum + 1; j++) {
                    buffer.append(" ");
                }
                buffer.append(codes.get(i)).append(newline);
                list.add(buffer.toString());
                buffer.delete(0, buffer.length());
            }
            for (int j = 0; j < columnNum; j++) {
                buffer.append(" ");
            }

            String detailStr = details.get(i);
            buffer.append(detailStr);
            
            // Pads the detail so that quantities start at column 12, counting the 2-space indent;
            // an over-long detail makes the gap negative and pushes the numbers right.
            gap = (lineWidth / 5 * 2) - byteLength(detailStr)
                    - columnNum;

            for (int j = 0; j < gap; j++) {
                buffer.append(" ");
            }

            // Counts, prices and sums go through Double.parseDouble, so a null or non-numeric
            // entry throws and stops the whole list.
            String quantityStr = NumberUtils.formatMoney(
                    Double.valueOf(Double.parseDouble(counts.get(i))), false)
                    .toString().trim();
            String priceStr = NumberUtils.formatMoney(
                    Double.valueOf(Double.parseDouble(prices.get(i))), true)
                    .toString().trim();
            String sumStr = NumberUtils.formatMoney(
                    Double.valueOf(Double.parseDouble(sums.get(i))), true)
                    .toString().trim();
            
            buffer.append(quantityStr.trim());
            // Spare width in the 18-column number area is split over two gaps: if the three
            // strings measure 1, 4 and 4 bytes, gap is 9 and each side gets 4 spaces, so an odd
            // gap ends the row one column early.
            gap = lineWidth / 5 * 3 - byteLength(quantityStr)
                    - byteLength(priceStr) - byteLength(sumStr);
            for (int j = 0; j < gap / 2; j++) {
                buffer.append(" ");
            }
            buffer.append(priceStr);
            for (int j = 0; j < gap / 2; j++) {
                buffer.append(" ");
            }
            buffer.append(sumStr).append(newline);

            if (print_unit) {
                if (!TextUtils.isEmpty(units.get(i))) {
                    buffer.append(" " + units.get(i)).append(newline);
                }
            }
            if (print_remark) {
                if (!TextUtils.isEmpty(remarks.get(i))) {
                    buffer.append(" " + remarks.get(i)).append(newline);
                }
            }

            // The quantity total is a plain double sum, while the money total goes through
            // NumberUtils.add.
            totalQuantity += Double.parseDouble(counts.get(i));
            totalSum = NumberUtils.add(totalSum,
                    Double.parseDouble(sums.get(i)));

            list.add(buffer.toString());
        }

        // fillLine refills the shared buffer and returns its own copy, so the buffer has to be
        // cleared again before the total row.
        list.add(fillLine("-"));
        buffer.delete(0, buffer.length());

        buffer.append(totalLabels[languageIndex]);
            gap = (lineWidth / 5 * 2)
                    - byteLength(totalLabels[languageIndex]);
            for (int j = 0; j < gap; j++) {
                buffer.append(" ");
            }

            buffer.append(NumberUtils.formatMoney(Double.valueOf(totalQuantity), false)).append(
                    "");

            // This is measured from the printed total quantity and the printed total sum.
            gap = (lineWidth / 5 * 3)
                    - byteLength("" + NumberUtils.formatMoney(Double.valueOf(totalQuantity), false))
                    - byteLength("" + NumberUtils.formatMoney(Double.valueOf(totalSum), true));
            // The whole gap sits between the two numbers, so the total sum ends at column 12 + 18
            // = 30, where an item's sum also ends when its gap is even.
            for (int j = 0; j < gap; j++) {
                buffer.append(" ");
            }
            buffer.append(NumberUtils.formatMoney(Double.valueOf(totalSum), true)).append(newline);

        list.add(buffer.toString());
    }

    /**
     * GB2312 编码下的字节长度，用于计算打印宽度
     */
    public static int byteLength(String text) {
        // GB2312 encodes each Chinese character as two bytes and ASCII as one, so "Qty" measures 3
        // and "数量" measures 4; a null text throws.
        return text.getBytes(Charset.forName("GB2312")).length;
    }
}
