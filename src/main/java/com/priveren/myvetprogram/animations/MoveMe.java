/*
 * Slides a view by moving its top and left margins in a straight line from the values read at
 * construction to the targets, and requests a layout on each frame. A target of -1 leaves that
 * axis alone. The view's layout params must be MarginLayoutParams, or the constructor throws
 * ClassCastException. There is no reverse mode, and actualLeft holds the view's measured width
 * rather than a margin.
 */
package com.priveren.myvetprogram.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MoveMe extends Animation {

	int targetTop;
	int targetLeft;
	View view;
	int initialLeft, initialTop, actualLeft;

	public MoveMe(View view, int targetTop, int targetLeft) {

		this.initialLeft = ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).leftMargin;
		this.initialTop = ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).topMargin;
		this.actualLeft = view.getWidth();

		this.targetTop = targetTop;
		this.targetLeft = targetLeft;

		this.view = view;

	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		int newTop = initialTop, newLeft = initialLeft;

		if (targetTop != -1) {
			// Initial 20 and target 120 at time 0.3 give 20 + 100 * 0.3 = 50.
			newTop = initialTop + (int) ((targetTop - initialTop) * interpolatedTime);

			((ViewGroup.MarginLayoutParams)view.getLayoutParams()).topMargin = newTop;
		}

		if (targetLeft != -1) {
			newLeft = initialLeft + (int) ((targetLeft - initialLeft) * interpolatedTime);

			((ViewGroup.MarginLayoutParams)view.getLayoutParams()).leftMargin = newLeft;

		}

		// Changing the margins alone does nothing until a new layout pass runs.
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	public int getInitialTop() {
		return initialTop;
	}

	public void setInitialTop(int initialTop) {
		this.initialTop = initialTop;
	}

	public int getInitialLeft() {
		return initialLeft;
	}

	public int getActualLeft() {
		return actualLeft;
	}

	public void setInitialLeft(int initialLeft) {
		this.initialLeft = initialLeft;
	}

	public View getTargetView() {
		return view;
	}

	public void setTargetView(View targetView) {
		this.view = targetView;
	}

	public int getTargetLeft() {
		return targetLeft;
	}

	public void setTargetLeft(int targetLeft) {
		this.targetLeft = targetLeft;

	}

	public int getTargetTop() {
		return targetTop;
	}

	public void setTargetTop(int targetTop) {
		this.targetTop = targetTop;

	}

}
