/*
 * Date picker that takes and returns java.util.Date. The public constructor splits the Date into
 * year, zero-based month and day through calendarOf(). An inner OnDateSetListener rebuilds a Date
 * from the picked fields before calling DateValueListener.
 */
package com.jalnevel.sale.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker that opens on a Date and hands the chosen day back as a Date (midnight).
 */
public class DateValueDialog extends DatePickerDialog {

    public interface DateValueListener {
        void onDateSet(DatePicker view, Date date);
    }

    public DateValueDialog(Context context, int theme, DateValueListener listener, Date date, boolean cancelable) {
        // calendarOf runs before the private constructor so the picker opens on that date's day in
        // the default time zone.
        this(context, theme, listener, calendarOf(date), cancelable);
    }

    private DateValueDialog(Context context, int theme, final DateValueListener listener, Calendar c, boolean cancelable) {
        super(context, theme, new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear() zeroes the time fields, so the Date handed back is that day's midnight,
                // not the picked day at the current clock time.
                picked.clear();
                picked.set(year, monthOfYear, dayOfMonth);
                listener.onDateSet(view, picked.getTime());
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        setCancelable(cancelable);
    }

    private static Calendar calendarOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }
}
