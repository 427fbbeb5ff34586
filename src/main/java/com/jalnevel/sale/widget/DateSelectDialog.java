package com.jalnevel.sale.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker that hands year, zero-based month and day to its listener.
 */
public class DateSelectDialog extends DatePickerDialog {

    public interface DateSelectListener extends DatePickerDialog.OnDateSetListener {
    }

    public DateSelectDialog(Context context, int theme, DateSelectListener listener, int year, int monthOfYear, int dayOfMonth, boolean cancelable) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
        setCancelable(cancelable);
    }
}
