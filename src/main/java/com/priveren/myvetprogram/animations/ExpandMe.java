/*
 * Grows or shrinks a view by moving its layout-params height and width in a straight line from the
 * values read at construction to the targets, and requests a layout on every frame. A target of -1
 * leaves that dimension untouched. setReverse runs the timeline backwards, from target to initial.
 * The starting values come from the layout params, not the measured size; actualWidth keeps the
 * measured width for callers.
 */
package com.priveren.myvetprogram.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandMe extends Animation {

	int targetHeight;
	int targetWidth;
	View view;
	int initialWidth, initialHeight, actualWidth;
	boolean reversal;

	public ExpandMe(View view, int targetHeight, int targetWidth) {

		this.initialWidth = view.getLayoutParams().width;
		this.initialHeight = view.getLayoutParams().height;
		this.actualWidth = view.getWidth();

		this.reversal = false;

		this.targetHeight = targetHeight;
		this.targetWidth = targetWidth;

		this.view = view;

	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		// Reversed, time 0.25 becomes 0.75, so the view moves from the target back toward the
		// initial size.
		if (reversal)
			interpolatedTime = 1 - interpolatedTime;

		int newHeight = initialHeight, newWidth = initialWidth;

		if (targetHeight != -1) {
			// Initial 100 and target 300 at time 0.5 give 100 + 200 * 0.5 = 200; the int cast
			// truncates any fraction.
			newHeight = initialHeight
					+ (int) ((targetHeight - initialHeight) * interpolatedTime);

			view.getLayoutParams().height = newHeight;
		}

		if (targetWidth != -1) {
			newWidth = initialWidth
					+ (int) ((targetWidth - initialWidth) * interpolatedTime);

			view.getLayoutParams().width = newWidth;

		}

		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	public void setReverse(boolean b) {

		reversal = b;
	}

	public int getInitialHeight() {
		return initialHeight;
	}

	public void setInitialHeight(int initialHeight) {
		this.initialHeight = initialHeight;
	}

	public int getInitialWidth() {
		return initialWidth;
	}

	public int getActualWidth() {
		return actualWidth;
	}

	public void setInitialWidth(int initialWidth) {
		this.initialWidth = initialWidth;
	}

	public View getTargetView() {
		return view;
	}

	public void setTargetView(View targetView) {
		this.view = targetView;
	}

	public int getTargetWidth() {
		return targetWidth;
	}

	public void setTargetWidth(int targetWidth) {
		this.targetWidth = targetWidth;
	}

	public int getTargetHeight() {
		return targetHeight;
	}

	public void setTargetHeight(int targetHeight) {
		this.targetHeight = targetHeight;

	}

}
