/*
 * Decodes a drawable resource into a bitmap, and scales a bitmap with filtering to an exact width
 * and height without keeping its aspect ratio.
 */
package com.garnovex.fileimport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** A null bitmap gives null. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null)
            return null;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
