/*
 * A text view that greys its background drawable while pressed and, on release, sends itself as a
 * click to the hosting BaseActivity's handler. init registers the touch listener. Subclasses
 * override init to read their own attributes, so an override must register the listener itself.
 * Each branch calls getBackground without a null check, so the view needs a background.
 */
package com.priveren.myvetprogram.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.priveren.myvetprogram.BaseActivity;

public class GreyOutTextView extends TextView implements View.OnTouchListener {

	public GreyOutTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);

	}

	public GreyOutTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);

	}

	public GreyOutTextView(Context context) {
		super(context);
		init(null);

	}

	/**
	 * registers the touch listener; attributes are not read here
	 * 
	 * @param attrs
	 */
	void init(AttributeSet attrs) {
		setOnTouchListener(this);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			getBackground().setColorFilter(Color.parseColor("#FF777777"),
					PorterDuff.Mode.MULTIPLY);
			// invalidateDrawable makes the new tint show without waiting for some other redraw.
			invalidateDrawable(getBackground());
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			getBackground().clearColorFilter();
			invalidateDrawable(getBackground());

			BaseActivity ba;

			// get context
			if (getContext().getClass().equals(ContextThemeWrapper.class)) {
				ba = (BaseActivity) ((ContextThemeWrapper) getContext())
						.getBaseContext();
			} else {
				ba = (BaseActivity) getContext();
			}
			// In both branches the cast throws ClassCastException if the context is not a
			// BaseActivity.
			ba.getHandler().handleClick(this);
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// On cancel the filter is cleared, and no click is sent.
			getBackground().clearColorFilter();
			invalidateDrawable(getBackground());
		}
		// Cancel and move events return false.
		return false;
	}
}
