/*
 * Adds no behaviour to FrameLayout; all three constructors pass straight through, so its children
 * come from whatever inflates or adds them.
 */
package com.ralladex.jixiaomi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Item View
 */
public class SettingSwitchItemView extends FrameLayout {

	public SettingSwitchItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingSwitchItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingSwitchItemView(Context context) {
		super(context);
	}

}
