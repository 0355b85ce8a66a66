/*
 * Lists the selected pets as reminder rows and keeps the full pet list for callers through
 * getAllPets. The row height is worked out once from the parent's layout params and kept in the
 * static newHeight, which every instance shares. Each getView call also grows the parent to hold
 * all selected rows plus half a row. getCount and getView use only the selected array.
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

import java.util.ArrayList;

public class PetToRemindersAdapter  extends BaseAdapter {

    private Context mContext;
    private ArrayList<Pets> pets;
    private Pets spets[];
    private int width, height, itemPos, realCount;
    /**
     * Zero means not yet computed; once set, the value stays for every later adapter of this class
     * unless something resets it.
     */
    public static int newHeight = 0;

    public PetToRemindersAdapter(Context context, ArrayList<Pets> pets, Pets[] spets)
    {
        init(context, pets, spets, spets.length);
    }
    public PetToRemindersAdapter(Context context, ArrayList<Pets> pets, Pets[] spets, int newCount)
    {
        init(context, pets, spets,newCount);
    }

    public void init(Context context, ArrayList<Pets> pets, Pets[] spets, int count)
    {
        mContext = context;
        this.pets = pets;
        this.spets = spets;
        width = AndroidUtils.convertToPix(mContext, 100);
        height = AndroidUtils.convertToPix(mContext, 500);
        realCount = count;
    }

    @Override
    public int getCount()
    {
        // Only the selected pets are counted; the full list is never shown here.
        return spets.length;
    }

    public ArrayList<Pets> getAllPets(){
        return pets;
    }

    public Pets[] getAllSelectedPets(){
        return spets;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //returns the view for each pet
        GreyOutLinearLayout newView = ((GreyOutLinearLayout) spets[position].getReminderView());
        if(newHeight == 0)
        {
            // Three quarters of the parent's height taken from its layout params, so those must
            // hold a fixed pixel size: a 200 px parent gives round(20 × 7.5) = 150 px rows.
            newHeight = Math.round((parent.getLayoutParams().height/10.00f)*7.5f);
        }
        //sets each row to the computed row height
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,newHeight);
        // With 150 px rows and three selected pets, the parent then becomes 150 × 3 + 75 = 525 px
        // tall.
        newView.setLayoutParams(params);

        // grow the parent so that all selected pets fit
        parent.getLayoutParams().height = newHeight*spets.length+newHeight/2;

        return newView;
    }

    public int getItemPosition() {
        return itemPos;
    }

}
