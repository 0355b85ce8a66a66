/*
 * Feeds a spinner whose closed view shows a hint until setSelectedField(true) is called, and after
 * that shows the chosen item in black; the drop-down always lists the items. The closed view is
 * either inflated from a layout resource, whose first child must be a TextView, or a plain
 * LinearLayout wrapping a new TextView. The field text tracks the TextView last filled, and
 * onGlobalLayout shrinks it by 4 px per layout until it fits on one line. The context must be an
 * Activity whenever a layout is inflated, and that includes every drop-down row.
 */
package com.priveren.myvetprogram.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveren.myvetprogram.R;

/**
 * Spinner adapter that shows a hint text until an item has been selected.
 */
public class SpinnerHintAdapter extends BaseAdapter implements ViewTreeObserver.OnGlobalLayoutListener {

	private String data[];
	private Context context;
	private TextView text;
	private boolean selected;
	private String defaultText;
	private int layout;
	
	public SpinnerHintAdapter(Context context, String[] objects,
			String defaultHint) {
		selected = false;
		this.context = context;
		data = objects;
		this.setDefaultText(defaultHint);
		// Zero means no layout resource, so getView builds its own LinearLayout holding a
		// TextView.
		layout = 0;
	}
	
	public SpinnerHintAdapter(Context context, String[] objects,
			String defaultHint, int resourceID) {
		// selected is not set here, so it starts false as in the other constructor.
		this.context = context;
		data = objects;
		this.setDefaultText(defaultHint);
		layout = resourceID;
	}
	
	@Override
	public void onGlobalLayout(){
		// Acts only on the TextView most recently filled by getView, one 4 px step per layout
		// pass, repeated because each size change triggers another layout.
		if(1 < text.getLineCount())
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() - 4);
	}
	
	public int getIndex(String myString)
	{		 
		// Returns the last index whose entry equals myString, or -1 if none does: for a, b, a and
		// the string a it gives 2. Every entry must be non-null.
		int index=-1;
		for (int i=0;i<data.length;i++){
			if (data[i].equals(myString)){
				index=i;
			}
		}

		return index;
	} 
	
	public int getLayout(){
		return layout;
	}
	public void setLayout(int resourceID){
		layout = resourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null)
		{
			// A positive resource ID selects inflation; either way the view is sized to fill its
			// parent.
			if(layout > 0){
				convertView = ((Activity)context).getLayoutInflater().inflate(layout, null);
				convertView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}else{
				convertView = new LinearLayout(context);
				convertView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				text = new TextView(context);
				((ViewGroup)convertView).addView(text);
			}
		
		}
			

		// This runs for new and recycled views alike, so the first child of the view must be the
		// TextView.
		text = ((TextView)(((ViewGroup)convertView).getChildAt(0)));
		// Removing the listener before adding it keeps a single registration when the same view
		// comes back through convertView.
		text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		text.getViewTreeObserver().addOnGlobalLayoutListener(this);
		   
		// Until an item is selected, every position shows the hint rather than its own item.
		if(!selected)
		{
			text.setText(defaultText);
		}else{
			// The colour is set only once an item is selected; the hint keeps whatever colour the
			// view already has.
			text.setTextColor(context.getResources().getColor(R.color.black));
			text.setText(data[position]);
		}
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public int getCount() {
		return data.length;
	}
	
	public TextView getText()
	{
		return text;
	}
	
	public void setSelectedField(boolean status)
	{
		selected = status;
	}
	
	public boolean getSelectedField()
	{
		return selected;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		Activity activity = (Activity)context;
		if(convertView == null)
		{
			// Drop-down rows use the platform's single-line item layout and are recycled through
			// convertView.
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item,null);
			
		}
		
		// A row of the list, not the shown view that text and onGlobalLayout stand for.
		TextView text = ((TextView)convertView.findViewById(android.R.id.text1));
		text.setText(data[position]);
		return convertView;
	}

	public String getDefaultText() {
		return defaultText;
	}

	public void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
	}

}
