/*
 * Adds the footer layout as its only child and switches that footer between three display states.
 * setState chooses between a progress bar and a load-more image and sets the status text. Callers
 * must pass the raw values 1, 2 or 3, because the state constants are private. Any other value
 * leaves the views as they were.
 */
package com.ralladex.jixiaomi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralladex.jixiaomi.R;

/**
 * 功能：ListView底部的正在加载布局以及状态显示
 */
public class ListViewFoot extends LinearLayout {

	private Context mContext;
	private View view;
	private ProgressBar mProgressBar;
	private TextView mStateTextView;

	private static final int state_normal = 1;
	private static final int state_loading = 2;
	private static final int state_no_data = 3;
	private ImageView loadMoreImageView;

	public ListViewFoot(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ListViewFoot(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The layout is inflated with no parent, so its layout params are set here before addView:
	 * full width, wrapped height.
	 */
	private void initView(Context context) {
		this.mContext = context;
		view = LayoutInflater.from(mContext).inflate(
				R.layout.listview_foot_layout, null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(view);
		mProgressBar = (ProgressBar) view.findViewById(R.id.pb);
		mStateTextView = (TextView) view.findViewById(R.id.tv_state);
		loadMoreImageView = (ImageView) view.findViewById(R.id.iv_load_more);
	}

	/**
	 * message is read only in state 3, and a null or empty message falls back to the default text.
	 * States 1 and 2 always show fixed text and toggle the bar and the image in opposite
	 * directions.
	 */
	public void setState(int state, String message) {
		if (state == state_normal) {
			mProgressBar.setVisibility(View.GONE);
			loadMoreImageView.setVisibility(View.VISIBLE);
			mStateTextView.setText("查看更多");
		} else if (state == state_loading) {
			mProgressBar.setVisibility(View.VISIBLE);
			loadMoreImageView.setVisibility(View.GONE);
			mStateTextView.setText("加载中......");
		} else if (state == state_no_data) {
			loadMoreImageView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			if (TextUtils.isEmpty(message)) {
				mStateTextView.setText("～没有咯～");
			} else {
				mStateTextView.setText(message);
			}
		}
	}
}
