package com.priveren.myvetprogram.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priveren.myvetprogram.BaseActivity;
import com.priveren.myvetprogram.R;
import com.priveren.myvetprogram.handler.HandlerFactory;
import com.priveren.myvetprogram.handler.HomeHandler;
import com.priveren.myvetprogram.utils.AndroidUtils;

public class GreyOutLinearLayout extends LinearLayout implements View.OnClickListener {
	// true if it is selected
	public boolean clicked;
	// drawable to hold background image
	Drawable backupBackground;

	boolean line;

	/**
	 * if we select one tab, we don't want to allow the other tabs to be
	 * selectable.
	 */
	public boolean deActiviateAll;
	/**
	 * Set when a layout with deActiviateAll has been clicked; blocks further
	 * clicks on all layouts
	 */
	static public boolean clickedAll;

	/**
	 * Should the bottom line be hidden
	 */
	private boolean noLine;

	public GreyOutLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public GreyOutLinearLayout(Context context) {
		super(context);
		init(null);

	}

	void init(AttributeSet attrs) {
		this.setOnClickListener(this);
		// clickedAll is static, so creating any instance unblocks every layout.
		clickedAll = false;
		clicked = false;
		noLine = false;
	}

	public void setNotClickable(boolean notClickable) {
		// This reuses clicked: true makes onClick return at once, the same as an already selected
		// layout.
		clicked = notClickable;
	}

	public void setDeactiveAll(boolean deActiviateAll) {
		this.deActiviateAll = deActiviateAll;
	}

	public void setNoLine(boolean noLine) {
		this.noLine = noLine;

	}

	public void invalidateMe() {
		invalidate();
	}

	/**
	 * How do we render our button
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The line is drawn after the children, so it sits on top of them.
		super.dispatchDraw(canvas);
		int h = this.getHeight();
		// create paint for line
		if (!noLine) {
			Paint p = new Paint();
			p.setColor(this.getContext().getResources().getColor(R.color.grey));
			int linesize = AndroidUtils.convertToPix(getContext(), 1);
			p.setStrokeWidth(linesize);
			// The line is raised by linesize from the bottom edge, and its end runs 50 px past the
			// width.
			canvas.drawLine(0, h - linesize, this.getWidth() + 50, h - linesize, p);
		}
	}

	/**
	 * Another way to handle clicking on the button
	 */
	@Override
	public void onClick(View v) {
		// Only setNotClickable and init reset clicked, so each layout reacts to one click until
		// then.
		if (clickedAll || clicked) {
			return;
		}

		// Binds the home handler to this activity, which frees a click lock another one left.
		HandlerFactory.getHandler(HandlerFactory.HOME, getContext());
		// Clicks are also ignored while HomeHandler.isClicked is set.
		if (HomeHandler.isClicked) {
			return;
		}

		// Flags are set before the handler runs, so repeat clicks during handling are ignored.
		clicked = true;
		if (deActiviateAll) {
			clickedAll = true;
		}
		backupBackground = getBackground();
		// darken the background and grey out all the images
		this.setBackgroundResource(R.drawable.footer_button_back_dark);
		for (int i = 0; i < getChildCount(); i++) {
			// Only direct ImageView children are greyed; nested views are left alone.
			if (this.getChildAt(i) instanceof ImageView) {
				((ImageView) this.getChildAt(i)).setColorFilter(Color.parseColor("#FF777777"), PorterDuff.Mode.MULTIPLY);
			}
		}
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		BaseActivity ba = (BaseActivity) getContext();
		ba.getHandler().handleClick(this);
		this.invalidate();
		return;
	}
}
