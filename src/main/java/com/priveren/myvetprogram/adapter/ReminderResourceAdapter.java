/*
 * Feeds a list with one row per Reminders entry, sized to a third of the list's current height.
 * Before each row is handed out, its reminder regenerates its pets and then supplies its triple
 * view, so this work is repeated every time the list asks for the row.
 */
package com.priveren.myvetprogram.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.priveren.myvetprogram.logic.Reminders;
import com.priveren.myvetprogram.utils.AndroidUtils;
import com.priveren.myvetprogram.views.GreyOutLinearLayout;

/**
 * an adapter that fills the list with reminders.
 */
public class ReminderResourceAdapter  extends BaseAdapter {

	private Context mContext;
	private Reminders reminders[];
	private int width, height, itemPos, realCount;
	
	public ReminderResourceAdapter(Context context, Reminders[] reminders, int newCount)
	{
		init(context, reminders,newCount);
	}
	
	public ReminderResourceAdapter(Context context, Reminders[] reminders)
	{
		// Uses the array length as the real count.
		init(context, reminders, reminders.length);
	}
	
	
	public void init(Context context, Reminders[] reminders, int count)
	{
		mContext = context;
		this.reminders = reminders;
		width = AndroidUtils.convertToPix(mContext, 100);
		height = AndroidUtils.convertToPix(mContext, 500);
		realCount = count;
	}

	@Override
	public int getCount()
	{
		// The row count is the array length; realCount is only returned by getRealCount.
		return reminders.length;
	}
	
	public int getRealCount()
	{
		return realCount;
	}

	@Override
	public Object getItem(int position)
	{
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
	
	//gets the view for each reminder
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//generates pets for the reminder
		reminders[position].generatePets();
		// The triple view is fetched only after generatePets has run; convertView is ignored.
		GreyOutLinearLayout newView = ((GreyOutLinearLayout) reminders[position].getTripleView());
		//sets layout params for each reminder
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,parent.getHeight()/3);
		// A 900 px tall list gives 300 px rows; before layout the list height is 0 and rows get 0
		// px.
		newView.setLayoutParams(params);
		return newView;
	}
	
	public int getItemPosition() {
		return itemPos;
	}
	
}
