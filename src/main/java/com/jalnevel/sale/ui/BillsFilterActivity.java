/*
 * Lets the user pick a bills filter and hands it back to the caller as an activity result. Tapping
 * the time row opens a date dialog preset to today, and the picked date is stored as a padded
 * year-month-day string. Tapping the type row opens a list built from the bills_type string array,
 * and the chosen index becomes a numeric type code. Both choices stay in fields until onAddSure
 * packs them into the result intent as "time" and "type" and closes the screen.
 */
package com.jalnevel.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.jalnevel.sale.base.BaseActivity;
import com.jalnevel.sale.widget.DateSelectDialog;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;

import java.util.Calendar;

public class BillsFilterActivity extends BaseActivity implements View.OnClickListener {
    private TextView timeView, typeView;
    private Calendar calendar;
    /**
     * Stays null until a date is picked, so the "time" extra is null if the user confirms without
     * choosing one.
     */
    private String selectedTime;
    /**
     * Starts empty, so an untouched type filter comes back as an empty string rather than null.
     */
    private String selectedType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills_filter);
        setTopBarTitle(getString(R.string.list_filter));
        timeView = (TextView) findViewById(R.id.tv_time);
        typeView = (TextView) findViewById(R.id.tv_type);
        findViewById(R.id.ll_time).setOnClickListener(this);
        findViewById(R.id.ll_type).setOnClickListener(this);
        calendar = Calendar.getInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_time:
                DateSelectDialog dateSelectDialog = new DateSelectDialog(this, 0, new DateSelectDialog.DateSelectListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Day and month are zero-padded to two digits: month 2 and day 5 become
                        // "03" and "05", while month 9 and day 12 become "10" and "12".
                        String day = "";
                        String monthStr = "";
                        if (dayOfMonth < 10)
                            day = "0" + dayOfMonth;
                        else
                            day = "" + dayOfMonth;
                        // month is zero-based
                        if (month < 9)
                            monthStr = "0" + (month + 1);
                        else
                            monthStr = "" + (month + 1);
                        selectedTime = year + "-" + monthStr + "-" + day;
                        timeView.setText(selectedTime);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
                dateSelectDialog.show();
                break;
            case R.id.ll_type:
                final String[] types = getResources().getStringArray(R.array.bills_type);
                DialogHelper.showListDialog(BillsFilterActivity.this, "单据类型", types, new DialogHelper.ItemCallback() {
                    @Override
                    public void onItemSelect(int index) {
                        // Under this mapping index 0 gives "1", index 11 gives "12" and index 12
                        // gives "14", so no index yields "13"; indices past 15 return to the
                        // plus-one rule.
                        typeView.setText(types[index]);
                        // indices 12 to 15 map to type codes shifted by two
                        if (index == 12 || index == 13 || index == 14 || index == 15)
                            selectedType = "" + (index + 2);
                        else
                            selectedType = "" + (index + 1);
                    }
                });
                break;
        }
    }

    /**
     * Returns whatever is currently selected, and sends RESULT_OK even when neither filter was
     * set.
     */
    public void onAddSure(View view) {
        Intent intent = new Intent();
        intent.putExtra("time", selectedTime);
        intent.putExtra("type", selectedType);
        setResult(Activity.RESULT_OK, intent);
        finishWithAnimation();
    }
}
