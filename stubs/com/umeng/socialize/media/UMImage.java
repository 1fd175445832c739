// Stand-in for Umeng share's com.umeng.socialize.media.UMImage: the image attached to a share,
// given as a URL or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final String imageUrl;
    private final Bitmap bitmap;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.imageUrl = null;
        this.bitmap = bitmap;
    }

    /** Test hook: the URL given, or null for a bitmap image. */
    public String getImageUrl() {
        return imageUrl;
    }

    /** Test hook: the bitmap given, or null for a URL image. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
