/*
 * Adds a progress bar from the same layout to LoadingDialog. It stays as laid out until
 * updateProgress first makes it visible.
 */
package com.jalnevel.sale.widget;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.jalnevel.tianmei.R;

/**
 * LoadingDialog with a progress bar for transfers of known size.
 */
public class LoadingDialog2 extends LoadingDialog {
    private ProgressBar progressBar;

    public LoadingDialog2(Context context, int theme) {
        super(context, theme);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
    }

    public void updateProgress(int done, int total) {
        progressBar.setVisibility(View.VISIBLE);
        // Max is set before progress because ProgressBar clamps progress to max; 50 done of 200
        // total shows a quarter full.
        progressBar.setMax(total);
        progressBar.setProgress(done);
    }
}
