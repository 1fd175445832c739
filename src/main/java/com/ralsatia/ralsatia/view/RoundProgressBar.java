package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralsatia.ralsatia.R;

/**
 * 圆环进度条: a ring whose arc shows the progress, clockwise from the top, with the skip label
 * in its middle. The full ring is 3000, the launch countdown in milliseconds.
 */
public class RoundProgressBar extends View {

	private static final int MAX = 3000;

	private Paint ringPaint;
	private Paint progressPaint;
	private Paint textPaint;
	private RectF oval = new RectF();
	private float ringWidth;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		ringWidth = 2 * density;

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(ringWidth);
		ringPaint.setColor(Color.LTGRAY);

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(ringWidth);
		progressPaint.setColor(getResources().getColor(R.color.blue_main));

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * density);
		textPaint.setColor(Color.DKGRAY);
	}

	/**
	 * Values outside 0 to 3000 are clamped.
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = (size - ringWidth) / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		canvas.drawCircle(cx, cy, radius, ringPaint);
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);

		// The baseline is moved down by half the text height so the label sits in the middle.
		float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(getResources().getString(R.string.skip), cx, baseline, textPaint);
	}
}
