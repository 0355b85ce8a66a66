package com.priveren.myvetprogram.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.priveren.myvetprogram.logic.Advise;
import com.priveren.myvetprogram.utils.AndroidUtils;
import com.priveren.myvetprogram.views.GreyOutLinearLayout;

/**
 * an adapter that fills the list with advises.
 */
public class AdviseResourceAdapter extends BaseAdapter {
    private Context mContext;
    private Advise advise[];
    private int width;
    private int height;
    private int itemPos;
    private int realCount;
    public static int newHeight = 0;

    public AdviseResourceAdapter(Context context, Advise[] advise){
        init(context, advise, advise.length);
    }

    public AdviseResourceAdapter(Context context, Advise[] advise, int newCount){
        init(context, advise, newCount);
    }

    public void init(Context context, Advise[] advise, int count)
    {
        mContext = context;
        this.advise = advise;
        width = AndroidUtils.convertToPix(mContext, 100);
        height = AndroidUtils.convertToPix(mContext, 500);
        realCount = count;
    }

    @Override
    public int getCount()
    {
        return advise.length;
    }
    public int getRealCount()
    {
        return realCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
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

    //gets the view for each advise
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GreyOutLinearLayout newView;
        //retrieves the advise linear layout, adds it to the return later
        newView = ((GreyOutLinearLayout) advise[position].getListView());

        //we only want this to happen once, when the height is 0
        if(newHeight == 0){
            //sets the height of the advise list items to 42
            newHeight = AndroidUtils.convertToPix(mContext,42);
        }
        //new LayoutParams
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,newHeight);
        //set new LayoutParams to the view
        newView.setLayoutParams(params);

        //returns the view
        return newView;
    }


    public int getItemPosition() {
        return itemPos;
    }
}
