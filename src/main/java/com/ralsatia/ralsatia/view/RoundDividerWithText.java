/*
 * Draws a horizontal divider with a label centered in it: a left cap, a background fill, a middle
 * strip tiled on both sides of the text with a gap, and a right cap. The constructor reads bitmaps
 * and colors from the RoundDividerWithText styled attributes. init then caches the bitmap sizes
 * and converts the gap to pixels. setText stores the label and requests a new measure and draw.
 * onMeasure sizes the view to the label unless it is given an exact size, and onDraw recomputes
 * the cap positions from the current size each time.
 */
package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;

public class RoundDividerWithText extends TextView {
	private Paint paint;
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	private Bitmap midBitmap;

	/**
	 * The margin starts as 10 dp and init converts it to pixels. It is the gap left between the
	 * text and each strip.
	 */
	private int margin = 10;

	private int leftBitmapWidth;
	private int rightBitmapWidth;
	private int midBitmapWidth;
	private int leftBitmapHeight;
	private int rightBitmapHeight;
	private int midBitmapHeight;

	private int left;
	private int right;
	/**
	 * top is recomputed on each draw so the left cap is centered vertically.
	 */
	private int top;
	/**
	 * 颜色
	 */
	private int colorUp;
	private int colorDown;
	/**
	 * 显示内容
	 */
	private String text = "";
	/**
	 * bound is shared by onMeasure and onDraw, and each getTextBounds call overwrites it.
	 */
	private Rect bound; 

	
	/**
	 * 构造方法
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 */
	public RoundDividerWithText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context,attrs, defStyleAttr);
		/**
		 * 获取自定义的属性
		 */
		TypedArray typedArray = context.getTheme().obtainStyledAttributes
				(attrs, R.styleable.RoundDividerWithText, defStyleAttr, 0);
		// The case numbers follow attribute positions in R.styleable.RoundDividerWithText.
		// getResourceId's fallback drawables apply only to an attribute that is present without a
		// resource.
		int indexCount = typedArray.getIndexCount();
		for(int i = 0; i< indexCount; i++){
			int index = typedArray.getIndex(i);
			switch (index) {
				
				case 0:
					colorDown = typedArray.getColor(index, Color.GRAY);
					break;
				case 1:
					leftBitmap = BitmapFactory.decodeResource
							(getResources(), typedArray.getResourceId(index, R.drawable.login_leftround));
					break;
				case 2:
					midBitmap = BitmapFactory.decodeResource
							(getResources(), typedArray.getResourceId(index, R.drawable.round_divider));
					break;
				case 3:
					rightBitmap = BitmapFactory.decodeResource(getResources(), 
							typedArray.getResourceId(index, R.drawable.login_rightround));
					break;
				case 4:
					colorUp = typedArray.getColor(index,Color.WHITE);
					break;
				default:
					break;
			}
		}
		typedArray.recycle();
		init(context);
	}
	public RoundDividerWithText(Context context) {
		this(context, null);
	}
	public RoundDividerWithText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context) {
		/**
		 * 初始化变量
		 */
		paint = new Paint();
		bound = new Rect();

		leftBitmapWidth = leftBitmap.getWidth();
		leftBitmapHeight = leftBitmap.getHeight();
		rightBitmapWidth = rightBitmap.getWidth();
		rightBitmapHeight = rightBitmap.getHeight();
		midBitmapWidth = midBitmap.getWidth();
		midBitmapHeight = midBitmap.getHeight();
		// This converts the 10 dp margin to pixels, for example 20 px at a density of 2.
		margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin,
				context.getResources().getDisplayMetrics());

		// The fills and the left strip start where the left cap ends.
		left = leftBitmapWidth;
	}
	/**
	 * 计算布局长度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);    
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);  
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);    
		int width;    
		int height; 
		// EXACTLY covers both fixed sizes and match_parent under a parent with an exact size. Any
		// other mode sizes the view to the text.
		if(widthSpecMode==MeasureSpec.EXACTLY) {
			//match_parent ， accurate    
			width = widthSpecSize; 
		}else {
			//wrap_content
			paint.setTextSize(getTextSize());
			paint.getTextBounds(text, 0, text.length(), bound);
			float textWidth = bound.width();
			// This width covers only the text and the horizontal padding: 60 px of text with 8 px
			// padding on each side gives 76.
			width = (int) (getPaddingLeft() + textWidth + getPaddingRight());
		} 
		if(heightSpecMode==MeasureSpec.EXACTLY) {
			//match_parent ， accurate
			height = heightSpecSize;    
		}else {
			paint.setTextSize(getTextSize());
			paint.getTextBounds(text, 0, text.length(), bound);  
			float textHeight = bound.height();  
			int desired = (int) (getPaddingTop() + textHeight + getPaddingBottom());
			// Height is never less than the left cap. For example, 14 px of text with 4 px padding
			// above and below gives 22, which is raised to a 40 px cap.
			height = desired>leftBitmapHeight ? desired : leftBitmapHeight;
		}
		setMeasuredDimension(width, height);
	}
	/**
	 * 显示内容
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
		// A new layout pass measures a wrap_content size for the new text.
		requestLayout();
		// postInvalidate queues a redraw and may be called from a thread other than the UI thread.
		postInvalidate();
	}
	/**
	 * 绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		right = this.getWidth() - rightBitmapWidth;
		// This centers the left cap vertically: a height of 60 and a 40 px cap give a top of 10.
		top = this.getHeight()/2 - leftBitmapHeight/2;

		paint.getTextBounds(text, 0, text.length(), bound);

        /**
         * 绘制左边边界线
         */
		canvas.drawBitmap(leftBitmap, 0, top, paint);
		/**
		 * 背景填充
		 */
		paint.setColor(colorUp);
		// The background runs from the cap's top edge to the bottom of the view and lies behind
		// the text and strips.
		canvas.drawRect(left, top, right, this.getHeight(), paint);
		// reset drops the background color before the text color and size are set.
		paint.reset();
		/**
		 * 绘制内容文字
		 */
		paint.setColor(Color.parseColor("#aaaaaa"));
		paint.setTextSize(getTextSize());
		// x centers the text bounds horizontally. The baseline sits half the text height below the
		// view's center.
		canvas.drawText(text, this.getWidth()/2 -bound.width()/2 , this.getHeight()/2+bound.height()/2, paint);
		/**
		 * 内容左侧
		 */
		int templeft = left;
		// The left strip stops at the text start minus margin. With width 300, text 60 px wide and
		// a 20 px margin, no tile starts at or beyond x 100, although the last tile may extend
		// past it.
		while (templeft <  this.getWidth()/2 -bound.width()/2 - margin) {
			/**
			 * 绘制分割线
			 */
			canvas.drawBitmap(midBitmap, templeft, top + leftBitmapHeight/2 - midBitmapHeight/2, paint);
			templeft += midBitmapWidth;
		}
		/**
		 * 内容右侧
		 */
		templeft = this.getWidth()/2 +bound.width()/2 + margin;
		while (templeft < right) {
			canvas.drawBitmap(midBitmap, templeft, top + leftBitmapHeight/2 - midBitmapHeight/2, paint);
			templeft += midBitmapWidth;
		}
		/**
		 * 右边界
		 */
		canvas.drawBitmap(rightBitmap, right, top, paint);
	}
}
