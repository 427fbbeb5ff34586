/*
 * Implements an Android InputFilter for a counter field that accepts only digits and dots and caps
 * the resulting value at 100000. filter returns "" to drop the typed text, or the replaced span of
 * dest to leave the field unchanged.
 */
package com.jalnevel.sale.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 计数器输入框过滤器
 * 数字过滤
 */
public class CountInputFilter implements InputFilter {
    /**
     * Matches any run of digits and dots, including an empty one.
     */
    Pattern numberPattern = Pattern.compile("([0-9]|\\.)*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();
        if (TextUtils.isEmpty(sourceText))
            return "";
        Matcher m = numberPattern.matcher(source);
        if (destText.contains(".")) {
            if (!m.matches()) {
                return "";
            } else {
                if (".".equals(source)) {
                    return "";
                }
                // Once dest holds a dot, any edit ending after the dot's position returns the text
                // being replaced, so no fraction digits can be added.
                int len = dend - destText.indexOf(".");
                if (len > 0) {// 小数点之后不允许输入
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {
            if (!m.matches()) {
                return "";
            } else {
                // A leading dot or a leading zero is refused while the field is empty.
                if ((".".equals(source) || "0".equals(source))
                        && TextUtils.isEmpty(destText)) {
                    return "";
                }
            }
        }
        double sumText;
        try {
            // The candidate is dest followed by the source, whatever the insert position; a second
            // dot makes parsing fail and the input is dropped. Example: "99999" plus "9" gives
            // 999999, which is above the cap, so the edit is refused.
            sumText = Double.parseDouble(destText + sourceText);
        } catch (NumberFormatException e) {
            return "";
        }
        if (sumText > 100000) {
            return dest.subSequence(dstart, dend);
        }
        return dest.subSequence(dstart, dend) + sourceText;
    }
}
