/*
 * An image button that gives press feedback. On ACTION_DOWN it saves the current background, tints
 * the image grey, swaps in the dark footer background and fires haptic feedback. On ACTION_UP it
 * restores the image and background and reports itself as a click to the hosting BaseActivity's
 * handler. On ACTION_CANCEL it restores both without a click. backupBackground links these steps,
 * so an up or cancel relies on an earlier down.
 */
package com.priveren.myvetprogram.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.priveren.myvetprogram.BaseActivity;
import com.priveren.myvetprogram.R;

public class GreyOutBackgroundImageView extends ImageView implements View.OnTouchListener {
	/**
	 * This field is written on each ACTION_DOWN and read back on up or cancel, so it holds the
	 * background from before the dark swap.
	 */
	Drawable backupBackground;
	
	public GreyOutBackgroundImageView(Context context) {
		super(context);
		init();
	}

	public GreyOutBackgroundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GreyOutBackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init() {
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			backupBackground = this.getBackground();
			this.setColorFilter(Color.parseColor("#FF777777"), PorterDuff.Mode.MULTIPLY);
			this.setBackgroundResource(R.drawable.footer_button_back_dark);
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			// Returning true on down is what keeps the up and cancel events of this gesture coming
			// to this listener.
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			this.clearColorFilter();
			this.setBackgroundDrawable(backupBackground);
			// The cast needs the view's context to be a BaseActivity; any other context throws
			// ClassCastException.
			BaseActivity ba = (BaseActivity) getContext();
			ba.getHandler().handleClick(this);
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// On cancel the filter is cleared and the background put back, and no click is sent.
			this.clearColorFilter();
			this.setBackgroundDrawable(backupBackground);
		}

		// Events other than down and up, such as moves and cancel, are not consumed.
		return false;
	}

}
