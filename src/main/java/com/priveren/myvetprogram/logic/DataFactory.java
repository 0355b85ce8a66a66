/*
 * DataFactory maps integer constants to new data-class instances. geDataClassFromString resolves a
 * class name by reading the public constant with that same name, so every data class's simple name
 * must match a constant here.
 */
package com.priveren.myvetprogram.logic;

import android.content.Context;
import android.util.Log;

public class DataFactory 
{
	public static final int Advise = 0;
	public static final int Pets = 1;
	public static final int Presets = 2;
	public static final int Reminders = 3;
	public static final int Settings = 4;
	public static final int Surgery = 5;
	public static final int TopTips = 6;
	public static final int Pushes = 7;
	
	/**
	 * An unknown number matches no case and returns null.
	 */
	public static AbstractDataClass getDataClass(int dataClass,Context context)
	{
		AbstractDataClass adc = null;
		switch(dataClass)
		{
			case Pets:
				adc = new Pets(context);
				break;
			case Presets:
				adc = new Presets(context); 
				break;
			case Reminders:
				adc = new Reminders(context);
				break;
			case Settings:
				adc = new Settings(context);
				break;
			case Surgery:
				adc = new Surgery(context);
				break;
			case Advise:
				adc = new Advise(context);
				break;
			case TopTips:
				adc = new TopTips(context);
				break;
			case Pushes:
				adc = new Pushes(context);
				break;
		}
		return adc;
	}
	
	public static AbstractDataClass geDataClassFromString(String dataClass,Context context)
	{
		AbstractDataClass adc = null;
		try
		{
			// For example, "Advise" reads the Advise constant 0 and yields a new Advise; an
			// unknown name throws, is logged, and gives null.
			adc = DataFactory.getDataClass(DataFactory.class.getField(dataClass).getInt(null), context);
		}
		catch (Exception e)
		{
			Log.e("Cannot Get Data Class",dataClass); 
		}
		return adc;
	}
}
