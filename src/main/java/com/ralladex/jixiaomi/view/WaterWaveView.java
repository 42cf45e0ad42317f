/*
 * Animates a circular water gauge. onDraw paints a filled disc, then two translucent wave layers
 * filled to progress percent of the diameter, then a border ring. createWavePath rebuilds the
 * shared mPath for each layer, so each build must be drawn before the next one starts. While
 * isWaving is true, each onDraw posts a message 15 ms later. The handler shifts the wave phase and
 * invalidates, which runs onDraw again and forms the loop that stopWave breaks and startWave
 * restarts.
 */
package com.ralladex.jixiaomi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class WaterWaveView extends View{

	private int mRadius = dpToPx(94);
	private int mStrokeWidth = dpToPx(1);

	private Paint mPaintBorderCircle;
	private Paint mPaintInnerCircle;
	private Paint mPaintWater;
	private Paint mPaintWater2;

	private int mCenterXY;

	/**
	 * Percent of the diameter filled from the bottom. Values of 50 or more take the asin branch of
	 * createWavePath, and lower values take the acos branch.
	 */
	private float progress = 1;
	private int speed = 10;
	private int speed2 = 10;

	private Path mPath = new Path();
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// mOffsetX is reset to 0 just before it would pass Integer.MAX_VALUE, which causes one
			// visible jump in phase.
			mOffsetX += speed;
			if (mOffsetX > Integer.MAX_VALUE - speed - 5)
				mOffsetX = 0;
			mOffsetX2 += speed2;
			if (mOffsetX2 > Integer.MAX_VALUE - speed2 - 5)
				mOffsetX2 = 0;
			invalidate();
		}
	};
	private float mOffsetX = 0;
	private float mOffsetX2 = 0;

	/**
	 * Starts true, so the first onDraw begins the loop without any call to startWave.
	 */
	private boolean isWaving = true;

	private double DEFAULT_WAVE_HEIGHT = dpToPx(5);

	private double mWaveHeight = DEFAULT_WAVE_HEIGHT;
	private double mWaveHeight2 = DEFAULT_WAVE_HEIGHT;

	public WaterWaveView(Context context) {
		this(context, null);
	}

	public WaterWaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WaterWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		mPaintBorderCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintBorderCircle.setDither(true);
		mPaintBorderCircle.setColor(Color.parseColor("#19fff7"));
		mPaintBorderCircle.setStyle(Paint.Style.STROKE);
		mPaintBorderCircle.setStrokeWidth(dpToPx(2.4f));
		mPaintBorderCircle.setAlpha(255);

		mPaintInnerCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintInnerCircle.setDither(true);
		mPaintInnerCircle.setColor(Color.parseColor("#FF2EA8E6"));
		mPaintInnerCircle.setStyle(Paint.Style.FILL);

		mPaintWater = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWater.setDither(true);
		mPaintWater.setColor(Color.parseColor("#2bccfc"));
		mPaintWater.setAlpha(125);
		mPaintWater.setStyle(Paint.Style.FILL);

		mPaintWater2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWater2.setDither(true);
		mPaintWater2.setColor(Color.parseColor("#49EFF5"));
		mPaintWater2.setAlpha(125);
		mPaintWater2.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(mCenterXY, mCenterXY, mRadius, mPaintInnerCircle);
		// Lowers the amplitude as the water nears the top: 80% at 90 or more, 90% at 80 or more.
		// For example, at density 2 the default is 10px, so progress 85 gives 9px.
		if (progress >= 90) {
			mWaveHeight = DEFAULT_WAVE_HEIGHT * 0.8f;
			mWaveHeight2 = DEFAULT_WAVE_HEIGHT * 0.8f;
		} else if (progress >= 80) {
			mWaveHeight = DEFAULT_WAVE_HEIGHT * 0.9f;
			mWaveHeight2 = DEFAULT_WAVE_HEIGHT * 0.9f;
		} else {
			mWaveHeight = DEFAULT_WAVE_HEIGHT;
			mWaveHeight2 = DEFAULT_WAVE_HEIGHT;
		}
		// Both layers use the same offset, but the wavelength factors 0.5 and 1.5 give periods of
		// 4R and 4R/3 px.
		createWavePath(progress, mWaveHeight, 0.5f);
		canvas.drawPath(mPath, mPaintWater);
		createWavePath(progress, mWaveHeight2, 1.5f);
		canvas.drawPath(mPath, mPaintWater2);
		canvas.drawCircle(mCenterXY, mCenterXY, mRadius - dpToPx(2), mPaintBorderCircle);
		if (isWaving) {
			// Message code 10 must match removeMessages(10) in stopWave, otherwise a pending tick
			// would survive the stop.
			mHandler.sendEmptyMessageDelayed(10, 15);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mWidth = 0, mHeight = 0;

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY) {
			mWidth = widthSize;
		} else {
			mWidth = mRadius * 2 + mStrokeWidth * 2;
		}

		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			mHeight = heightSize;
		} else {
			mHeight = mRadius * 2 + mStrokeWidth * 2;
		}

		int row = Math.min(mWidth, mHeight);
		setMeasuredDimension(row, row);
		// Example: at density 2 with non-exact specs, the size is 2 × 188 + 2 × 2 = 380, so the
		// centre is 190 and the radius stays 188. An exact size of 300 gives a centre of 150 and a
		// radius of 148.
		mCenterXY = row / 2;
		// Fits mRadius to the measured size, so the water, drawn from mStrokeWidth, shares the
		// circles' centre.
		if (mCenterXY != mRadius + mStrokeWidth) {
			mRadius = mCenterXY - mStrokeWidth;
		}
	}

	/**
	 * Traces the wave surface across the chord at water height, from left to right one px per
	 * step, then arcs around the bottom of the circle back to the start. For example, with R = 100
	 * and progress 75, height is 150 and asin(0.5) gives 30°, so the half-chord dy is about 86.6
	 * and the arc starts at -30° and sweeps 240°. At progress 25, acos(0.5) gives 60°, so the arc
	 * starts at 30° and sweeps 120°.
	 */
	private void createWavePath(float progress, double waveHeight, float wavelength) {
		mPath.reset();
		float height;
		float dy;
		if (progress >= 50) {
			height = mRadius * 2 * (1f * progress / 100);
			float lengthToCenter = height - mRadius;
			float angle = (float) (Math.asin(lengthToCenter * 1.0f / mRadius)
					* 180 / Math.PI);
			dy = (float) (mRadius * Math.cos((angle * Math.PI / 180)));
			float sectorAngle = 180 + 2 * angle;
			float startAngle = -angle;
			int startX = (int) (mRadius - dy) + mStrokeWidth;
			for (int i = 0; i < 2 * dy; i++) {
				float x = i + startX;
				// The baseline y is the water level measured from the top: 2R - height + stroke.
				// The sine term adds a wave of waveHeight amplitude that moves with mOffsetX.
				float y = (float) (waveHeight * Math.sin((i * wavelength + mOffsetX)
						/ mRadius
						* Math.PI))
						+ (mRadius * 2 - height) + mStrokeWidth;
				if (i == 0) {
					mPath.moveTo(x, y);
				} else {
					float tempR = (x - mCenterXY) * (x - mCenterXY);
					float tempS = mRadius * mRadius - tempR;
					float roundY = (float) Math.sqrt(tempS) + mCenterXY;
					// Keeps each crest from rising above the circle's upper edge at this x.
					y = Math.max(y, mCenterXY - Math.abs((roundY - mCenterXY)));
					// A quad whose control and end points share y is effectively a flat 1px
					// segment.
					mPath.quadTo(x, y, x + 1, y);
				}
			}

			RectF oval = new RectF(mStrokeWidth,
					mStrokeWidth,
					mRadius * 2 + mStrokeWidth,
					mRadius * 2 + mStrokeWidth);
			// arcTo joins the surface's right end to the arc start with a line, so the path stays
			// continuous before close.
			mPath.arcTo(oval, startAngle, sectorAngle);
		} else {
			height = mRadius * 2 * (1f * progress / 100);
			float lengthToCenter = mRadius - height;
			float angle = (float) (Math.acos(lengthToCenter * 1.0f / mRadius)
					* 180 / Math.PI);
			dy = (float) (mRadius * Math.sin((angle * Math.PI / 180)));
			float sectorAngle = angle * 2;
			float startAngle = 90 - angle;

			int startX = (int) (mRadius - dy) + mStrokeWidth;
			for (int i = 0; i < 2 * dy; i++) {
				float x = i + startX;
				float y = (float) (waveHeight * Math.sin((i * wavelength + mOffsetX)
						/ mRadius
						* Math.PI))
						+ (mRadius * 2 - height) + mStrokeWidth;
				if (i == 0) {
					mPath.moveTo(x, y);
				} else {
					float tempR = (x - mCenterXY) * (x - mCenterXY);
					float tempS = mRadius * mRadius - tempR;
					float roundY = (float) Math.sqrt(tempS) + mCenterXY;
					// Keeps each trough from sinking below the circle's lower edge at this x.
					y = Math.min(y, roundY);
					mPath.quadTo(x, y, x + 1, y);
				}
			}

			RectF oval = new RectF(mStrokeWidth,
					mStrokeWidth,
					mRadius * 2 + mStrokeWidth,
					mRadius * 2 + mStrokeWidth);
			mPath.arcTo(oval, startAngle, sectorAngle);
		}
		mPath.close();
	}

	/**
	 * Expects a value from 0 to 100, because createWavePath passes (height - R) / R to asin or
	 * acos, which only stays within -1..1 for that range.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	/**
	 * Posts a message at once only when stopped, so a running loop never gains a second chain of
	 * messages.
	 */
	public void startWave() {
		if (!isWaving && mHandler != null) {
			mHandler.sendEmptyMessage(10);
		}
		isWaving = true;
	}

	/**
	 * Removes the pending tick and clears the flag so onDraw stops scheduling. setProgress still
	 * redraws once without restarting the animation.
	 */
	public void stopWave() {
		if (mHandler != null) {
			mHandler.removeMessages(10);
		}
		isWaving = false;
	}

	/**
	 * dp 2 px
	 */
	private int dpToPx(float dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpVal, getResources().getDisplayMetrics());
	}

	/**
	 * sp 2 px
	 */
	private int spToPx(int spVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				spVal, getResources().getDisplayMetrics());
	}
}
