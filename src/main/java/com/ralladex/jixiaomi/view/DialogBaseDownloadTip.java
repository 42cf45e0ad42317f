/*
 * Provides a centred dialog whose content comes from a layout that subclasses pass to init, and
 * which holds two tip texts, a logo, an OK button and a close button. The subclass constructor
 * must call init before any setter, because the setters use the view fields that init fills. The
 * close button always dismisses the dialog, while the OK button's text and click action are left
 * to the caller.
 */
package com.ralladex.jixiaomi.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralladex.jixiaomi.R;

public class DialogBaseDownloadTip extends Dialog {

	private TextView tipView;
	private TextView tipView2;
	private ImageButton closeButton;
	private Button okButton;
	private ImageView tipLogo;

	public DialogBaseDownloadTip(Context context, int theme) {
		super(context, theme);
	}

	public DialogBaseDownloadTip(Context context) {
		super(context);
	}
	
	/**
	 * Inflates the layout with no parent and looks up the views by id. The layout must contain
	 * button_close, because its listener is set here; the other views are only used later by the
	 * setters.
	 */
	protected void init(int layoutId)
	{
		final ViewGroup rootView = (ViewGroup)LayoutInflater.from(getContext()).inflate(layoutId, null);
		tipView = (TextView)rootView.findViewById(R.id.text_tip1);
		tipView2 = (TextView)rootView.findViewById(R.id.text_tip2);
		tipLogo = (ImageView)rootView.findViewById(R.id.image_logo);
		okButton = (Button)rootView.findViewById(R.id.button_ok);
		
		closeButton = (ImageButton)rootView.findViewById(R.id.button_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		 // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
		 // shows around the content.
		 getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Calls super directly, because this class's own setContentView(int) does nothing.
		super.setContentView(rootView);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Left empty so that a resource-id call cannot replace the layout that init installed.
	 */
	@Override
	public void setContentView(int layoutResID) {
	}
	
	/**
	 * Makes tipView visible first, since the layout may start it hidden, and then sets the text.
	 */
	public void setTip(String tip)
	{
		int visible = tipView.getVisibility();
		if (visible != View.VISIBLE) {
			tipView.setVisibility(View.VISIBLE);
		}
		tipView.setText(tip);
	}
	
	public void setTip2(String tip)
	{
		int visible = tipView2.getVisibility();
		if (visible != View.VISIBLE) {
			tipView2.setVisibility(View.VISIBLE);
		}
		tipView2.setText(tip);
	}
	
	public void setTipLogo(Drawable drawable)
	{
		tipLogo.setImageDrawable(drawable);
	}
	
	public void setOkButtonText(String tip)
	{
		okButton.setText(tip);
	}
	
	public void setOkButtonClickLinster(View.OnClickListener linster)
	{
		okButton.setOnClickListener(linster);
	}
}
