/*
 * Draws a halo of 11 stroked circles that share one diameter. Each circle is shifted a further 1dp
 * down and right, is 1dp thicker, and is more opaque than the one before. onMeasure always
 * produces a square whose natural size fits the last, most shifted ring.
 */
package com.ralladex.jixiaomi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

//雷达效果
public class RingView extends View{
	private Paint paint;
	/**
	 * Gives one ring per entry, with alpha values on Android's 0 to 255 scale. Its length, 11,
	 * also sets the extra space that onMeasure reserves.
	 */
	private static final int[] ALPHA = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};//不透明度
	private float mStrokeWidth = dpToPx(1);//圆圈宽度
	private float mRadius = dpToPx(94);//半径
	private float mCenterXY;

	public RingView(Context context) {
		super(context);
		init();
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setColor(Color.parseColor("#FFFFFF"));
		paint.setStrokeWidth(mStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);//设置画笔的样式为描边
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int index = 0;
		// For ring k from 0 to 10 the stroke is 1dp + k dp, the alpha is 10k, and the box runs
		// from 1dp + (k+1) dp to 188dp + 1dp + (k+1) dp. For example, k = 0 gives a 2dp to 190dp
		// box with alpha 0, and k = 10 gives 12dp to 200dp with alpha 100.
		for (int i : ALPHA) {
			paint.setStrokeWidth(mStrokeWidth + dpToPx(index));
			paint.setAlpha(i);
			canvas.drawArc(new RectF(mStrokeWidth + dpToPx(index + 1),
					mStrokeWidth + dpToPx(index + 1),
					mRadius * 2 + mStrokeWidth + dpToPx(index + 1),
					mRadius * 2 + mStrokeWidth + dpToPx(index + 1)),
					0, 360, false, paint);
			index++;
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float mWidth = 0f, mHeight = 0f;

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY) {
			mWidth = widthSize;
		} else {
			// When the width is not exact, the natural size is 2 × 94dp + (1dp + 11dp) × 2 =
			// 212dp.
			mWidth = mRadius * 2 + (mStrokeWidth + dpToPx(ALPHA.length)) * 2;//强制为正方形
		}

		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			mHeight = heightSize;
		} else {
			mHeight = mRadius * 2 + (mStrokeWidth + dpToPx(ALPHA.length)) * 2;
		}

		// Taking the smaller side makes the view square even when only one dimension is exact.
		int size = (int) Math.min(mWidth, mHeight);
		setMeasuredDimension(size, size);
		mCenterXY = size / 2;
	}

	/**
	 * dp 2 px
	 */
	private float dpToPx(int dpVal) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
				getResources().getDisplayMetrics());
	}

	/**
	 * sp 2 px
	 */
	private float spToPx(int spVal){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				spVal, getResources().getDisplayMetrics());
	}
}
