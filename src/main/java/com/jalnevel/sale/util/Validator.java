/*
 * Whole-string pattern checks for mobile numbers and email addresses.
 */
package com.jalnevel.sale.util;

import java.util.regex.Pattern;

public class Validator {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean isPhone(String text) {
        return PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return EMAIL.matcher(text).matches();
    }
}
