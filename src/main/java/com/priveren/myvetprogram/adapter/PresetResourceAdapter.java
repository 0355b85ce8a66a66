/*
 * Feeds a list with one row per Presets entry, using each preset's own list view sized to a third
 * of the list's current height. The count passed in is only stored for getRealCount, while
 * getCount is the array length. The stored width and height are defaults of 100 and 500 dp that
 * getView does not use.
 */
package com.priveren.myvetprogram.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.priveren.myvetprogram.logic.Presets;
import com.priveren.myvetprogram.utils.AndroidUtils;
import com.priveren.myvetprogram.views.GreyOutLinearLayout;

/**
 * an adapter that fills the list with presets.
 */
public class PresetResourceAdapter extends BaseAdapter {
	
	private Context mContext;
	private Presets presets[];
	private int width, height, itemPos, realCount;

	/**
	 * Unlike the other constructor, this one takes the real count as given, and it may differ from
	 * the array length.
	 */
	public PresetResourceAdapter(Context context, Presets[] presets, int realCountInput)
	{
		init(context, presets,realCountInput);
	}
	
	public PresetResourceAdapter(Context context, Presets[] presets)
	{
		init(context, presets, presets.length);
	}
	
	public void init(Context context, Presets[] presets, int realCountInput)
	{
		mContext = context;
		this.presets = presets;
		width = AndroidUtils.convertToPix(mContext, 100);
		height = AndroidUtils.convertToPix(mContext, 500);
		realCount = realCountInput;
	}

	@Override
	public int getCount()
	{
		//returns how many presets it's receiving
		return presets.length;
	}
	
	public int getRealCount()
	{
		return realCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the preset.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public void setWidth(int value)
	{
		width = value;
	}
	
	public void setHeight(int value)
	{
		height = value;
	}
	
	//gets the view of each preset
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GreyOutLinearLayout newView;

		newView = (GreyOutLinearLayout) presets[position].getListView();

		//new layout param at 1/3 of the parent's height
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,parent.getHeight()/3);
		// convertView is not reused, because each preset keeps its own view. A 600 px list gives
		// 200 px rows; integer division drops the remainder, so a 1000 px list gives 333 px.
		newView.setLayoutParams(params);

		return newView;
	}

	public int getItemPosition() {
		return itemPos;
	}
}
