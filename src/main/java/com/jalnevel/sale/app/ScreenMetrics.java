/*
 * Caches the screen's density and pixel width and height in static fields, reading them from an
 * Activity's default display.
 */
package com.jalnevel.sale.app;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenMetrics {

    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static float density = 0.0f;

    public static void loadMetrics(Activity activity){

        // Returns early once all three values are non-zero; if any is still zero, the metrics are
        // read again.
        if (density != 0.0f && screenWidth != 0 && screenHeight !=0){

            return;
        }else{

            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            defaultDisplay.getMetrics(displayMetrics);
            density = displayMetrics.density;
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
        }
    }
}
