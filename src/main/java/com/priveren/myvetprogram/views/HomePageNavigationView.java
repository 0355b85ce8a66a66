/*
 * Lays out a home screen: a background picture scaled to 80% of the view's height, drawn flush
 * with the right edge, and up to three child ImageViews stacked down the left side. On the first
 * draw it scales the picture, resizes and places the first three children by the same factor,
 * requests a new layout and does not draw the children. Later draws reuse the cached bitmap and
 * offset. Sizes stay fixed after that first draw.
 */
package com.priveren.myvetprogram.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priveren.myvetprogram.R;

public class HomePageNavigationView extends RelativeLayout {

	/**
	 * This flag is set after the first draw and never cleared, so the scaling runs once per
	 * instance.
	 */
	boolean asScaled = false;

	Bitmap scaled;

	float preScaleHeight = 0;
	float preScalePadding = 0;
	float preScaleWPadding = 0;

	private ImageView image;

	RelativeLayout.LayoutParams lp;

	int rightAlign = 0;

	public HomePageNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public HomePageNavigationView(Context context) {
		super(context);
		init();

	}

	public HomePageNavigationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	public void init() {

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void dispatchDraw(Canvas c) {

		if (!asScaled) {
			preScaleHeight = this.getHeight();
			// For example, a view 500 px high gives a target picture height of 400 px.
			preScaleHeight = (preScaleHeight / 100f) * 80f;

			// create the background bitmap
			Bitmap navScrren = BitmapFactory.decodeResource(getResources(),
					R.drawable.dog_cat_background);


			// get ratio
			float scale = preScaleHeight / navScrren.getHeight() * 100;
			// get height and width of to be scaled bitmaps
			int h = (int) (navScrren.getHeight() / 100f * scale);
			// scale is a percentage. For a 400 px target and an 800 px tall picture, scale is 50,
			// so a 600 px wide picture becomes 300 px wide.
			int w = (int) (navScrren.getWidth() / 100f * scale);

			scaled = Bitmap.createScaledBitmap(navScrren, w, h, true);
			asScaled = true;

			// place background
			rightAlign = this.getWidth() - w;

			// place other images.
			int count = this.getChildCount();
			// imageMarginTop builds up down the column. Each child starts below the previous one
			// plus scaleMargin, which is 6% of the target height (24 px for a 400 px target).
			int imageMarginWidth = 0;
			int imageMarginTop = 0;
			int imageWidth = 0;
			int imageHeight = 0;
			// scale margin height appropriately
			int scaleMargin = (int) ((preScaleHeight / 100f) * 6);
			// only iterate through the first 3
			if (count > 3)
				count = 3;
			for (int i = 0; i < count; i++) {
				// compute margin width based on number on row
				switch (i) {
				// Left margins grow with the row: 3%, 10% and 28% of the target height, which is
				// 12, 40 and 112 px for a 400 px target.
				case 0:
					imageMarginWidth = (int) ((preScaleHeight / 100f) * 3);
					break;
				case 1:
					imageMarginWidth = (int) ((preScaleHeight / 100f) * 10);
					break;
				case 2:
					imageMarginWidth = (int) ((preScaleHeight / 100f) * 28);
					break;
				}
				// get the image
				image = (ImageView) this.getChildAt(i);
				// Children are scaled from their current laid-out size by the picture's
				// percentage, so they must already have been laid out. The cast needs each of the
				// first three children to be an ImageView.
				imageWidth = (int) ((image.getWidth() / 100f) * scale);
				imageHeight = (int) ((image.getHeight() / 100f) * scale);
				// scale the images not the parents.
				lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
				lp.width = imageWidth;
				lp.height = imageHeight;
				lp.leftMargin = imageMarginWidth;
				lp.topMargin = imageMarginTop;
				// set new layout params
				image.setLayoutParams(lp);
				// remove the background
				image.setBackgroundDrawable(null);
				// increase top margin
				imageMarginTop += imageHeight + scaleMargin;

			}
			// The children are not drawn on this pass because their new sizes take effect only
			// after the requested layout. The next draw finds asScaled set and draws them.
			requestLayout();
			c.drawBitmap(scaled, rightAlign, 0, null);
			return;
		}
		// The picture is drawn before the children so they sit on top of it.
		c.drawBitmap(scaled, rightAlign, 0, null);
		super.dispatchDraw(c);
	}

}
