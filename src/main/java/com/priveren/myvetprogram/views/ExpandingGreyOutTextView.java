package com.priveren.myvetprogram.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.priveren.myvetprogram.R;

public class ExpandingGreyOutTextView extends GreyOutTextView implements
		View.OnTouchListener {
	int leftImage;
	int centerImage;
	int rightImage;

	BitmapDrawable scaled;

	float preScaleHeight = 0;
	float preScalePadding = 0;
	float preScaleWPadding = 0;
	boolean rendered = false;

	public ExpandingGreyOutTextView(Context context) {
		super(context);
		init(null);
	}

	public ExpandingGreyOutTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ExpandingGreyOutTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	@Override
	void init(AttributeSet attrs) {
		// get attributes
		leftImage = 0;
		centerImage = 0;
		rightImage = 0;
		// Attributes come from the GreyOutTextView styleable; 0 means not set.
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs,
					R.styleable.GreyOutTextView);
			// get left image
			leftImage = ta.getResourceId(R.styleable.GreyOutTextView_left_image, 0);

			// get center image
			centerImage = ta.getResourceId(R.styleable.GreyOutTextView_center_image, 0);
			// get right image
			rightImage = ta.getResourceId(R.styleable.GreyOutTextView_right_image, 0);
			ta.recycle();
		}
		setOnTouchListener(this);
	}

	@Override
	public void onDraw(Canvas c) {
		// if any images aren't set, don't do anything
		if (leftImage == 0 || rightImage == 0 || centerImage == 0)
			rendered = true;
		// if this is the first render, modify the background of the button to
		// be a large capsule
		if (!rendered) {
			// Set first, so the background and padding are built once; later size changes do not
			// rebuild them.
			rendered = true;
			// create the bitmap for left center and right
			Bitmap left = BitmapFactory
					.decodeResource(getResources(), leftImage);
			Bitmap center = BitmapFactory.decodeResource(getResources(),
					centerImage);
			Bitmap right = BitmapFactory.decodeResource(getResources(),
					rightImage);

			// get original height
			preScaleHeight = getHeight();
			// get ratio
			float scale = preScaleHeight / left.getHeight() * 100;
			// get height and width of to be scaled bitmaps
			int h = (int) Math.ceil(left.getHeight() / 100f
					* scale);
			int w = (int) Math.ceil(left.getWidth() / 100f
					* scale);
			// get remaining space
			int remaining = (int) Math
					.ceil(getWidth() - w * 2);
			// create bitmaps
			Bitmap scaledLeft = Bitmap.createScaledBitmap(left, w, h, true);
			Bitmap scaledRight = Bitmap.createScaledBitmap(right, w, h, true);
			// The centre is 2 px wider and starts at w - 1, so it overlaps each cap by one pixel
			// and no seam shows.
			Bitmap scaledCenter = Bitmap.createScaledBitmap(center,
					remaining + 2, h, true);

			// bitmap now holds calculated background
			Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this
					.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(bitmap);
			bitmapCanvas.drawBitmap(scaledLeft, 0, 0, null);
			bitmapCanvas.drawBitmap(scaledCenter, w - 1, 0, null);
			bitmapCanvas.drawBitmap(scaledRight, w + remaining, 0, null);
			scaled = new BitmapDrawable(getResources(), bitmap);
			// Padding grows by w on each side so the text stays within the centre section. It is
			// added only once because rendered is set.
			setPadding(getPaddingLeft() + w, getPaddingTop(), getPaddingRight()
					+ w, getPaddingBottom());
			setBackgroundDrawable(scaled);
		}
		super.onDraw(c);
	}
}
