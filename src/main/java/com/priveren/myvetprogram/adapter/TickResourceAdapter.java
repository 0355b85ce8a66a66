/*
 * Builds the rows of a tick list. Each row is inflated from tick_list_item and labelled with one
 * string from the array. In single mode, every row except the selected position gets the tick-off
 * image; in multi mode, a row gets it when its multiSelected entry is false. Callers set the mode
 * with setWrap and setMultiSelect, and the marks with setSelected or setMultiSelcted, before the
 * list calls getView. realCount can differ from the array length, and it sets both the row height
 * and which rows drop their divider line.
 */
package com.priveren.myvetprogram.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveren.myvetprogram.R;
import com.priveren.myvetprogram.utils.AndroidUtils;
import com.priveren.myvetprogram.views.GreyOutLinearLayout;

public class TickResourceAdapter extends BaseAdapter {

	private Context mContext;
	private String[] tick;
	private int width, height, selected, realCount, itemPos;
	private boolean wrap, multiSelect;

	private boolean[] multiSelected;

	public TickResourceAdapter(Context c, String[] tick) {

		init(c, tick, tick.length);

	}

	public TickResourceAdapter(Context c, String[] tick, int length) {

		init(c, tick, length);
	}

	public void init(Context c, String[] tick, int length) {

		this.mContext = c;

		this.tick = tick;

		// Width and height are 100 and 500 run through convertToPix; getView never reads them,
		// only the getters and setters do.
		width = AndroidUtils.convertToPix(mContext, 100);
		height = AndroidUtils.convertToPix(mContext, 500);

		// realCount is the divisor for row height in getView and marks where the divider line
		// stops, while getCount still reports every label.
		realCount = length;

		selected = 0;

		// Every entry starts true, so in multi-select mode all rows show ticked until the array is
		// changed. It has an entry for every label, as getCount reports them all.
		multiSelected = new boolean[tick.length];
		for (int i = 0; i < tick.length; i++)
			multiSelected[i] = true;

		wrap = false;

		multiSelect = false;

	}

	@Override
	public int getCount() {

		return tick.length;

	}

	public int getRealCount() {

		return realCount;

	}

	public void setWrap(boolean wrap) {

		this.wrap = wrap;
	}

	public void setMultiSelect(boolean multiSelect) {

		this.multiSelect = multiSelect;
	}

	public boolean[] getMultiSelected() {
		return multiSelected;
	}

	public void setMultiSelcted(boolean[] multiSelected) {
		this.multiSelected = multiSelected;
	}

	@Override
	public Object getItem(int position) {

		// Returns the boxed position itself, not the label; getTicks gives the labels.
		return position;
	}

	public String[] getTicks() {

		return tick;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public void setSelected(int selected) {

		this.selected = selected;

	}

	public int getSelected() {

		return selected;

	}

	public int getWidth() {

		return width;

	}

	public int getHeight() {

		return height;

	}

	public void setWidth(int width) {

		this.width = width;

	}

	public void setHeight(int height) {

		this.height = height;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored and a fresh row is inflated on every call, so each tick starts
		// from the layout's own image and only rows to be shown unticked are changed.
		GreyOutLinearLayout newView = (GreyOutLinearLayout) LayoutInflater.from(
				mContext).inflate(R.layout.tick_list_item, null);

		// With realCount 4, rows at positions 3 and above get no line.
		if (position >= getRealCount() - 1)
			newView.setNoLine(true);

		TextView tv = (TextView) newView.getChildAt(0);

		tv.setText(tick[position]);

		newView.setClickable(false);
		newView.setScrollContainer(false);

		if (!wrap) {
			// Rows share the parent's height evenly: a 400 px parent and realCount 4 give 100 px
			// rows; realCount must be nonzero here.
			newView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					parent.getHeight() / getRealCount()));

		} else {
			newView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

		}

		// Ticks
		if (!multiSelect) {

			if (position != selected) {

				// The tick image is the first child of the row's second child; the "offTick" tag
				// records that it was switched off.
				ImageView iv = (ImageView) ((ViewGroup) newView
						.getChildAt(1)).getChildAt(0);
				iv.setImageResource(R.drawable.add_pet_tick_off);
				iv.setTag("offTick");
			}
		} else {

			// Indexed by position, so an array passed to setMultiSelcted needs at least getCount
			// entries.
			if (!multiSelected[position]) {

				ImageView iv = (ImageView) ((ViewGroup) newView
						.getChildAt(1)).getChildAt(0);
				iv.setImageResource(R.drawable.add_pet_tick_off);
				iv.setTag("offTick");
			}

		}

		return newView;
	}

	public int getItemPosition() {

		return itemPos;
	}

}
