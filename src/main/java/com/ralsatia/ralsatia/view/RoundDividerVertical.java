/*
 * Draws a vertical divider from a top cap, a middle strip tiled downward and a bottom cap. Four
 * colored fills sit left and right of the strip, above and below a split height. The constructor
 * reads bitmaps, colors and the split height from the RoundDividerVertical styled attributes. init
 * then decodes the default drawables for bitmaps still unset and caches the sizes used by
 * onMeasure and onDraw. Width is the wider cap, and height comes from the parent's measure spec.
 */
package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ralsatia.ralsatia.R;

/**
 * 分割线，竖直状态
 */
public class RoundDividerVertical extends View {
	private Paint paint;
	private Bitmap topBitmap;
	private Bitmap bottomBitmap;
	private Bitmap midBitmap;
	
	private int topBitmapWidth;
	private int bottomBitmapWidth;
	private int midBitmapWidth;
	private int topBitmapHeight;
	private int bottomBitmapHeight;
	private int midBitmapHeight;
	
	private int top;
	private int bottom;
	private int left;
	/**
	 * topheight is the y coordinate, in pixels, where the upper fills end and the lower fills
	 * begin.
	 */
	private float topheight;
	/**
	 * 颜色
	 */
	private int colorLeftTop;
	private int colorRightTop;
	private int colorRightDown;
	/**
	 * Each of the four colors stays 0, which is transparent, unless its attribute is set.
	 */
	private int colorLeftDown;

	public RoundDividerVertical(Context context) {
		this(context, null);
	}
	public RoundDividerVertical(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public RoundDividerVertical(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		/**
		 * 自定义控件
		 */
		TypedArray typedArray = context.getTheme().obtainStyledAttributes
				(attrs, R.styleable.RoundDividerVertical, defStyleAttr, 0);
		int indexCount = typedArray.getIndexCount();
		// The cases follow attribute positions in R.styleable.RoundDividerVertical. Bitmap
		// attributes left out of the layout fall back to the default drawables in init.
		topheight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		for(int i = 0;i < indexCount; i++){
			int index = typedArray.getIndex(i);
			switch (index) {
				case 0:
					bottomBitmap = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(index, R.drawable.login_rightround));
					break;
				case 1:
					colorLeftDown = typedArray.getColor(index, Color.WHITE);
					break;
				case 2:
					colorLeftTop = typedArray.getColor(index, Color.GRAY);
					break;
				case 3:
					midBitmap = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(index, R.drawable.round_divider));
					break;
				case 4:
					colorRightDown = typedArray.getColor(index,Color.GRAY);
					break;
				case 5:
					colorRightTop = typedArray.getColor(index,Color.GRAY);
					break;
				case 6:
					topBitmap = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(index, R.drawable.login_leftround));
					break;
				case 7:
					// The 40 dp fallback applies only when the attribute is present without a
					// usable dimension. If the attribute is absent, topheight keeps the 40 dp value set above.
					topheight = typedArray.getDimensionPixelSize(index, (int) TypedValue.applyDimension
							(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
					break;
				default:
					break;
			}
		}
		typedArray.recycle();
		init();
	}
	private void init() {
		paint = new Paint();
		// The fallbacks run after the attribute loop, so a layout that omits a cap or the strip
		// still gets the default drawable before any size is read.
		if (topBitmap == null) topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_leftround);
		if (bottomBitmap == null) bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_rightround);
		if (midBitmap == null) midBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.round_divider);
		topBitmapWidth = topBitmap.getWidth();
		topBitmapHeight = topBitmap.getHeight();
		bottomBitmapWidth = bottomBitmap.getWidth();
		bottomBitmapHeight = bottomBitmap.getHeight();
		midBitmapWidth = midBitmap.getWidth();
		midBitmapHeight = midBitmap.getHeight();
		/**
		 * xml设置页面高度
		 */
		topheight = (int) topheight;
		/**
		 * 在布局中
		 */
		top = topBitmapHeight;
		// getLeft is read during construction, before layout, and serves as the x origin of every
		// cap, fill and strip.
		left = this.getLeft();
	}
	/**
	 * 计算布局
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the wider of the two caps. Height takes the full size offered, whatever the
		// mode.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(topBitmapWidth>bottomBitmapWidth ? topBitmapWidth : bottomBitmapWidth,
				height);
	}
	/**
	 * 绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		/**
		 * 下边界位置
		 */
		bottom = this.getHeight() - bottomBitmapHeight;
		/**
		 * 绘制上边圆角
		 */
		paint.setColor(Color.BLACK);
		canvas.drawBitmap(topBitmap, left, 0, paint);
		/**
		 * 1.左上填充
		 */
		paint.setColor(colorLeftTop);
		// The columns split around the strip. With a 40 px top cap and a 2 px strip, the left
		// column spans left to left + 19, and the right column starts at left + 21 and runs to the
		// view's width.
		canvas.drawRect(left, top, left + topBitmapWidth / 2 - midBitmapWidth / 2, topheight, paint);
		/**
		 * 2.右上填充
		 */
		paint.setColor(colorRightTop);
		canvas.drawRect(left + topBitmapWidth / 2 + midBitmapWidth / 2, top, this.getWidth(), topheight,
				paint);
		/**
		 * 3.左下填充
		 */
		paint.setColor(colorLeftDown);
		// The lower fills run from topheight down to bottom, where the bottom cap is drawn.
		canvas.drawRect(left, topheight, left + topBitmapWidth / 2 - midBitmapWidth / 2, bottom, paint);
		/**
		 * 4.右下填充
		 */
		paint.setColor(colorRightDown);
		canvas.drawRect(left + topBitmapWidth / 2 + midBitmapWidth / 2, topheight, getWidth(), bottom, paint);
		// Opaque black is set before the bitmaps because drawBitmap applies the paint's alpha, and
		// colorRightDown may carry a translucent alpha.
		paint.setColor(Color.BLACK);
		/**
		 * 中间划线
		 */
		int temptop = top;
		// This tiles the strip downward in steps of its height. The last tile may pass bottom, and
		// the bottom cap drawn afterwards covers that overhang.
		while (temptop < bottom) {
			// The strip's x matches the gap between the left and right columns, so the fills
			// border it on both sides.
			canvas.drawBitmap(midBitmap, left + topBitmapWidth / 2 - midBitmapWidth / 2, temptop, paint);
			temptop += midBitmapHeight;
		}
		/**
		 * 绘制底部的半圆
		 */
		canvas.drawBitmap(bottomBitmap, left, bottom, paint);
	}
}
