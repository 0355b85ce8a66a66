/*
 * Draws the layout's children and then covers them with an overlay bitmap. The overlay is filled
 * with the red_background colour, and a rounded rectangle the size of the view is cleared out of
 * it. Only the corners outside the rounded edge keep the colour, so the content looks rounded. The
 * overlay is built again on every draw.
 */
package com.priveren.myvetprogram.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.priveren.myvetprogram.R;
import com.priveren.myvetprogram.utils.AndroidUtils;

public class CircleBackGroundLinearLayout extends LinearLayout {
	// true if it is selected
	public boolean clicked;
	// drawable to hold background image
	Drawable backupBackground;

	boolean line;

	public boolean deActiviateAll;

	/**
	 * This flag is static, so all instances share it, and init resets it to false each time any
	 * instance is constructed.
	 */
	static public boolean clickedAll;

	public CircleBackGroundLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CircleBackGroundLinearLayout(Context context) {
		super(context);
		init(null);

	}

	void init(AttributeSet attrs) {
		clickedAll = false;
		clicked = false;

	}

	public void setNotClickable(boolean notClickable) {
		clicked = notClickable;
	}

	public void setDeactiveAll(boolean deActiviateAll) {
		this.deActiviateAll = deActiviateAll;
	}

	public void setNoLine(boolean noLine) {
		// does nothing

	}

	public void invalidateMe() {
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// overlay filled with the background colour, with a rounded hole cut out
		Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
				Bitmap.Config.ARGB_8888);
		// createBitmap throws IllegalArgumentException when the view has zero width or height, so
		// this needs the view to be laid out before it is drawn.
		Canvas bitmapCanvas = new Canvas(bitmap);
		int c = getResources().getColor(R.color.red_background);
		// Only the red, green and blue bytes are kept, and drawRGB paints fully opaque. For
		// example, for 0x80AA3311 the values are r=0xAA, g=0x33 and b=0x11, and the alpha 0x80 is
		// dropped.
		int r = (c >> 16) & 0xFF;
		int g = (c >> 8) & 0xFF;
		int b = (c >> 0) & 0xFF;
		bitmapCanvas.drawRGB(r, g, b);
		Paint p = new Paint();
		// CLEAR turns the pixels it covers transparent, so the round rect cuts a hole in the fill
		// instead of painting over it.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		bitmapCanvas.drawRoundRect(new RectF(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight()),
				AndroidUtils.convertToPix(getContext(), 20),
				AndroidUtils.convertToPix(getContext(), 20), p);
		// The children are drawn first so the overlay lands on top of them. If the two steps were
		// swapped, the children would cover the coloured corners.
		super.dispatchDraw(canvas);
		canvas.drawBitmap(bitmap, 0, 0, null);

	}
}
