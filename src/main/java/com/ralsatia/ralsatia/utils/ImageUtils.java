package com.ralsatia.ralsatia.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap scaling for the photos the old screens upload.
 */
public class ImageUtils {

    /**
     * Scales bitmap down to fit width x height; with isAdjust both sides take the smaller factor,
     * so the aspect ratio is kept. A bitmap already within the bounds is returned as it is.
     */
    public static Bitmap reduce(Bitmap bitmap, int width, int height, boolean isAdjust) {
        if (bitmap.getWidth() <= width && bitmap.getHeight() <= height) {
            return bitmap;
        }
        float scaleX = (float) width / bitmap.getWidth();
        float scaleY = (float) height / bitmap.getHeight();
        if (isAdjust) {
            scaleX = scaleY = Math.min(scaleX, scaleY);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
