/*
 * An ImageView that registers itself as its own touch listener and consumes every touch event.
 */
package com.priveren.myvetprogram.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ElancoImageView extends ImageView implements View.OnTouchListener {

	public ElancoImageView(Context context) {
		super(context);
		init();
	}

	public ElancoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ElancoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setNotClickable(boolean noclick) {

	}

	void init() {
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true claims every event of the gesture, so the view's own touch handling and
		// any click listener never run.
		return true;
	}

}
