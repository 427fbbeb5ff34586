/*
 * Decodes a drawable resource into a Bitmap through the given context's Resources; BitmapFactory
 * returns null when decoding fails.
 */
package com.jalnevel.sale.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResourceHelper {
    public static Bitmap getBitmap(int resId, Context context) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
