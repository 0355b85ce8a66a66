/*
 * An image button whose press feedback touches only the image's colour filter. A press tints the
 * image grey and fires haptic feedback; a release clears the tint and sends the view to the
 * BaseActivity's handler as a click. With setNotClickable(true), down and up are still consumed
 * but do nothing, so touches don't fall through to other handling.
 */
package com.priveren.myvetprogram.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.priveren.myvetprogram.BaseActivity;

public class GreyOutImageView extends ImageView implements View.OnTouchListener {
	/**
	 * When this is true, down and up are swallowed with no tint, haptics or click.
	 */
	private boolean noclick = false;

	public GreyOutImageView(Context context) {
		super(context);
		init();
	}

	public GreyOutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GreyOutImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setNotClickable(boolean noclick) {
		this.noclick = noclick;
	}

	void init() {
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!noclick) {
				this.setColorFilter(Color.parseColor("#FF777777"), PorterDuff.Mode.MULTIPLY);
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!noclick) {
				this.clearColorFilter();
				BaseActivity ba = (BaseActivity) getContext();
				ba.getHandler().handleClick(this);
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Cancel clears the filter even when noclick is set and no tint was applied; clearing
			// a filter that isn't there changes nothing.
			this.clearColorFilter();
		}

		return false;
	}

}
