/*
 * Draws one dashed stroke and picks its direction by comparing width and height on every onDraw,
 * so it follows size changes without a layout hook. The dash pattern is fixed at construction in
 * pixels scaled by screen density; only the colour can change afterwards, through
 * setDashColorResource, which also redraws.
 */
package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 虚线: a dashed line through the middle of the view, along its longer side, as thick as the
 * view's shorter side.
 */
public class DashView extends View {

	private Paint paint;
	private Path path = new Path();

	public DashView(Context context) {
		this(context, null);
	}

	public DashView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DashView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff999999);
		// Dashes 4 dp long with 3 dp gaps: on a density 2 screen, 8 px on and 6 px off.
		paint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
	}

	public void setDashColorResource(int colorResId) {
		paint.setColor(getResources().getColor(colorResId));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		path.reset();
		// A square view takes the horizontal branch; Math.max keeps the stroke at least 1 px when
		// the short side is 0.
		if (width >= height) {
			paint.setStrokeWidth(Math.max(1, height));
			path.moveTo(0, height / 2f);
			path.lineTo(width, height / 2f);
		} else {
			paint.setStrokeWidth(Math.max(1, width));
			path.moveTo(width / 2f, 0);
			path.lineTo(width / 2f, height);
		}
		canvas.drawPath(path, paint);
	}
}
