/*
 * A ListView that, on every draw, renders its rows and then lays an overlay in the red_background
 * colour over them. A full-size rounded rectangle is cleared from the overlay, so the list shows
 * rounded corners in that colour. The overlay bitmap is allocated anew on each draw, including
 * every frame while scrolling.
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
import android.widget.ListView;

import com.priveren.myvetprogram.R;
import com.priveren.myvetprogram.utils.AndroidUtils;

public class OverlayListView extends ListView {
	// drawable to hold background image
	Drawable backupBackground;

	boolean line;

	public OverlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public OverlayListView(Context context) {
		super(context);
		init(null);

	}

	void init(AttributeSet attrs) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// overlay filled with the background colour, with a rounded hole cut out
		Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
				Bitmap.Config.ARGB_8888);
		// createBitmap throws IllegalArgumentException if the list has zero width or height, so
		// this relies on being drawn only after layout.
		Canvas bitmapCanvas = new Canvas(bitmap);
		int c = getResources().getColor(R.color.red_background);
		// Only the red, green and blue bytes are taken, and drawRGB fills fully opaque, so any
		// alpha in the colour is ignored.
		int r = (c >> 16) & 0xFF;
		int g = (c >> 8) & 0xFF;
		int b = (c >> 0) & 0xFF;
		bitmapCanvas.drawRGB(r, g, b);
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		bitmapCanvas.drawRoundRect(new RectF(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight()), AndroidUtils.convertToPix(getContext(),20), AndroidUtils.convertToPix(getContext(),20), p);
		// Rows are drawn first so the opaque corners end up above them, including rows that scroll
		// into the corners.
		super.dispatchDraw(canvas);
		canvas.drawBitmap(bitmap, 0, 0, null);
	}
}
