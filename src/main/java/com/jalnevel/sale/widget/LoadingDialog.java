/*
 * Modal loading dialog built from dialog_loading. Taps outside do not dismiss it, and setMessage
 * returns the dialog so it can be chained with show().
 */
package com.jalnevel.sale.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jalnevel.tianmei.R;

/**
 * Spinner dialog with one line of text, shown while work runs.
 */
public class LoadingDialog extends Dialog {
    private TextView messageView;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_loading);
        messageView = (TextView) findViewById(R.id.tv_message);
        // The back key can still cancel it unless the caller also calls setCancelable(false).
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}
