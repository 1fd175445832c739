/*
 * Center-crops a bitmap to the output aspect ratio, then draws it with rounded corners, inset by a
 * margin, over a rounded background in a fill color, as a Glide transformation. Radius and margin
 * arrive in dp and become pixels at construction. transform does the crop and rescales the radius;
 * createRoundedBitmap draws into a pooled or new ARGB_8888 bitmap.
 */
package com.ralsatia.ralsatia.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedBitmapTransformation extends BitmapTransformation {

	/**
	 * The zero defaults give square corners, no margin, and color 0, which is fully transparent.
	 */
	private static final int defaultRadius = 0;
	private static final int defaultMargin = 0;
	private static final int defaultColor = 0;

	private float radius = 0;
	private float margin = 0;
	private int color = 0;

	public RoundedBitmapTransformation(Context context, int radius, int margin, int color) {
		super(context);
		// Uses the system display density, not the given context. For example, radius 8 at density
		// 2.0 becomes 16 px.
		this.radius = radius * Resources.getSystem().getDisplayMetrics().density;
		this.margin = margin * Resources.getSystem().getDisplayMetrics().density;
		this.color = color;
	}

	public RoundedBitmapTransformation(Context context) {
		this(context, defaultRadius, defaultMargin, defaultColor);
	}

	public RoundedBitmapTransformation(Context context, int radius, int margin) {
		this(context, radius, margin, defaultColor);
	}

	public RoundedBitmapTransformation(Context context, int radius) {
		this(context, radius, defaultMargin, defaultColor);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// Both ratios are height over width, so a larger ratio means a taller shape.
		final double targetRatio = outHeight *1.0 / outWidth *1.0;
		final double sourceRatio = toTransform.getHeight() *1.0/ toTransform.getWidth() *1.0;
		// If the source is taller, its width is kept and rows are cut evenly from the top and
		// bottom. For example, a 100x300 source with a 100x100 output has ratio 3 > 1, so it keeps
		// 100 rows starting at y 100.
		if (sourceRatio > targetRatio) {
			int bmpWidth = toTransform.getWidth();
			int bmpHeight = (int) (bmpWidth * targetRatio);
			toTransform = Bitmap.createBitmap(toTransform, 0, (toTransform.getHeight() - bmpHeight) / 2, bmpWidth, bmpHeight, null, true);
		} else if (sourceRatio < targetRatio) {
			int bmpHeight = toTransform.getHeight();
			int bmpWidth = (int) (bmpHeight / targetRatio);
			toTransform = Bitmap.createBitmap(toTransform, (toTransform.getWidth() - bmpWidth) / 2, 0, bmpWidth, bmpHeight, null, true);
		}

		// Scales radius from output pixels to the cropped bitmap's pixels. For example, 12 at
		// cropped width 300 and outWidth 100 gives 36. The field itself is kept.
		return createRoundedBitmap(pool, toTransform, radius * toTransform.getWidth() / outWidth);
	}

	/**
	 * Returns null for a null source.
	 */
	private Bitmap createRoundedBitmap(BitmapPool pool, Bitmap source, float radius) {
		if (source == null) return null;
    // The pool may have no bitmap of this size, so a new one is allocated.
    Bitmap result = pool.get(source.getWidth(), source.getHeight(),
            Bitmap.Config.ARGB_8888);
    if (result == null) {
      result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
              Bitmap.Config.ARGB_8888);
    }
		Canvas canvas = new Canvas(result);

		Paint paint = new Paint();
    paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    paint.setAntiAlias(true);

		// The inner rectangle is inset by margin on every side. The shader is not scaled, so
		// source pixels show only inside it, and the border band keeps the background color.
		RectF r = new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin);

		Paint canvasP = new Paint();
		canvasP.setAntiAlias(true);
		canvasP.setColor(color);
		RectF r2 = new RectF(0, 0, source.getWidth(), source.getHeight());
		// The background is drawn first so the image lies on top; with color 0 the margin stays
		// transparent.
		canvas.drawRoundRect(r2, radius, radius, canvasP);
		canvas.drawRoundRect(r, radius, radius, paint);

		return result;
	}

	@Override
	public String getId() {
		// The cache id is the class name plus the pixel radius rounded to an int, for example 16.4
		// gives a suffix of 16.
		return  getClass().getName() + Math.round(radius);
	}

}
