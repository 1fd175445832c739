/*
 * Draws a horizontal divider from a left cap, a middle strip tiled across the width and a right
 * cap, with one color filled above the strip and another below it. The constructor reads bitmaps
 * and colors from the RoundDivider styled attributes and decodes the default drawable for any
 * bitmap that is still unset. It then calls init, which caches the bitmap sizes that onMeasure and
 * onDraw depend on.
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
import android.view.View;

import com.ralsatia.ralsatia.R;

/**
 * 圆角分割线，水平状态
 */
public class RoundDivider extends View {

	private Paint paint;
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	private Bitmap midBitmap;
	
	private int leftBitmapWidth;
	private int rightBitmapWidth;
	private int midBitmapWidth;
	private int leftBitmapHeight;
	private int rightBitmapHeight;
	private int midBitmapHeight;
	
	/**
	 * left is fixed at the left cap's width, so the fills and the strip start where that cap ends;
	 * right is recomputed on every draw from the current width.
	 */
	private int left;
	private int right;
	private int top;
	/**
	 * 颜色 背景色+分割线
	 */
	private int colorUp;
	/**
	 * Both colors stay 0, which is transparent, when their attribute is absent. getColor's
	 * fallback is reached only for indexes that the loop visits.
	 */
	private int colorDown;

	public RoundDivider(Context context) {
		this(context,null);
	}
	public RoundDivider(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public RoundDivider(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs,defStyleAttr);
		//获取自定义属性
		TypedArray typedArray = context.getTheme().obtainStyledAttributes
				(attrs, R.styleable.RoundDivider,defStyleAttr,0);
		int indexCount = typedArray.getIndexCount();
		for(int i = 0;i< indexCount;i++){
			// getIndex returns positions within R.styleable.RoundDivider, so the case numbers
			// follow that attribute order.
			int index = typedArray.getIndex(i);
			switch (index) {
				case 0:
					colorDown = typedArray.getColor(index,Color.GRAY);
					break;
				case 1:
					leftBitmap = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(index,R.drawable.login_leftround));
					break;
				case 2:
					midBitmap = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(index,R.drawable.round_divider));
					break;
				case 3:
					rightBitmap = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(index,R.drawable.login_rightround));
					break;
				case 4:
					colorUp = typedArray.getColor(index,Color.WHITE);
					break;
				default:
					break;
			}
		}
		typedArray.recycle();
		if (leftBitmap == null) {
			leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_leftround);
		}
		if (midBitmap == null) {
			midBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.round_divider);
		}
		if (rightBitmap == null) {
			rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_rightround);
		}
		init();
	}

	private void init() {
		paint = new Paint();
		// 宽高
		leftBitmapWidth = leftBitmap.getWidth();
		leftBitmapHeight = leftBitmap.getHeight();
		rightBitmapWidth = rightBitmap.getWidth();
		rightBitmapHeight = rightBitmap.getHeight();
		midBitmapWidth = midBitmap.getWidth();
		midBitmapHeight = midBitmap.getHeight();
		//在布局中
		top = this.getTop();
		left = leftBitmapWidth;

	}

	/**
	 * 计算布局大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the taller of the two caps. The width mode is ignored, so the view takes the
		// full width offered.
		int height = leftBitmapHeight > rightBitmapHeight ? leftBitmapHeight : rightBitmapHeight;
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * 绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		/**
		 * 右边界位置
		 */
		right = this.getWidth() - rightBitmapWidth;
		/**
		 * 绘制左边边界线
		 */
		canvas.drawBitmap(leftBitmap, 0, top, paint);
		paint.setColor(colorUp);
		/**
		 * 上半部分填充
		 */
		canvas.drawRect(left, top, right, top + leftBitmapHeight / 2 - midBitmapHeight / 2, paint);
		paint.setColor(colorDown);
		/**
		 * 下半部分填充
		 */
		canvas.drawRect(left, top + leftBitmapHeight / 2 + midBitmapHeight / 2, right, this.getHeight(),
				paint);
		// reset clears the fill color so the bitmaps are drawn with a default paint.
		paint.reset();
		/**
		 * 中间分割线
		 */
		int templeft = left;
		// This tiles whole strips from the left cap, and the last tile may cross right. For
		// example, width 300, 20 px caps and an 8 px strip place tiles at 20, 28 up to 276, and
		// the tile at 276 reaches 284.
		while (templeft < right) {
			canvas.drawBitmap(midBitmap, templeft, top + leftBitmapHeight / 2 - midBitmapHeight / 2,
					paint);
			templeft += midBitmapWidth;
		}
		// The right cap is drawn last so it covers any strip overhang past right.
		canvas.drawBitmap(rightBitmap, right, top, paint);
	}
}
