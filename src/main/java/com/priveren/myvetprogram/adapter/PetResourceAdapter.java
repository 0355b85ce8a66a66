/*
 * Feeds a list with one row per entry of a fixed Pets array, using each pet's own triple view and
 * giving it a third of the list's current height. getCount is the array length. The count passed
 * to the constructor is only stored and returned by getRealCount, and width and height are stored
 * defaults of 100 and 500 dp that getView does not use.
 */
package com.priveren.myvetprogram.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.priveren.myvetprogram.logic.Pets;
import com.priveren.myvetprogram.utils.AndroidUtils;
import com.priveren.myvetprogram.views.GreyOutLinearLayout;

/**
 * an adapter that fills the list with pets.
 */
public class PetResourceAdapter  extends BaseAdapter {

    private Context mContext;
    private Pets pets[];
    private int width, height, itemPos, realCount;

    public PetResourceAdapter(Context context, Pets[] pets)
    {
        init(context, pets, pets.length);
    }
    public PetResourceAdapter(Context context, Pets[] pets, int newCount)
    {
        init(context, pets,newCount);
    }

    public void init(Context context, Pets[] pets, int count)
    {
        mContext = context;
        this.pets = pets;
        width = AndroidUtils.convertToPix(mContext, 100);
        height = AndroidUtils.convertToPix(mContext, 500);
        realCount = count;
    }

    @Override
    public int getCount()
    {
        // The array length, not realCount, decides how many rows the list asks for.
        return pets.length;
    }

    public int getRealCount()
    {
        return realCount;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the pet.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //returns the view for each pet
        GreyOutLinearLayout newView = ((GreyOutLinearLayout) pets[position].getTripleView());
        //sets program nodes to 1/3 of their parent
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,parent.getHeight()/3);
        // convertView is ignored, and the view held by the pet is returned each time. With a 900
        // px tall list each row gets 300 px; before the list is laid out its height is 0, so rows
        // get 0 px.
        newView.setLayoutParams(params);

        return newView;
    }

    public int getItemPosition() {
        return itemPos;
    }
}
