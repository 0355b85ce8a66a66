/*
 * Advise rows are stored through the base class, which reads and writes the Java fields
 * reflectively by the names registered in init. When the table is created, onCreate also fills it
 * from a locale-specific XML asset. Each cw_advice element is copied into a fresh instance by
 * populateFromNode and inserted with add(db). getListView turns one instance into a menu row that
 * opens the advice detail screen when clicked.
 */
package com.priveren.myvetprogram.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priveren.myvetprogram.R;
import com.priveren.myvetprogram.handler.HandlerFactory;
import com.priveren.myvetprogram.handler.HomeHandler;
import com.priveren.myvetprogram.views.GreyOutLinearLayout;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sqlcipher.database.SQLiteDatabase;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Advise extends AbstractDataClass
{
	/**
	 * Defaults of "" give the NOT NULL varchar columns a value when an XML element lacks a child,
	 * and they let getListView compare the title without a null check.
	 */
	String strCategory = "";
	String strText = "";
	String strTitle = "";
	String strVideo = "";
	/**
	 * The key column is skipped by addToConstactValues, so the database assigns it on insert; it
	 * is set only when a row is loaded through populateFields.
	 */
	int idAdvise;

	public Advise(Context context)
	{
		super(context);
	}
	
	public Advise(Context context,String strCategory,String strText,String strTitle,String strVideo,int idAdvise) 
	{
		super(context);
		this.strCategory = strCategory;
		this.strText = strText;
		this.strTitle = strTitle;
		this.strVideo = strVideo;
		this.idAdvise = idAdvise;
	}
	
	@Override
	void init()
	{
		// Each name must equal a declared field exactly, because addType calls getDeclaredField
		// and silently skips any name it cannot find.
		this.fields = new HashMap<String,Integer>();
		this.fields.put("idAdvise", AbstractDataClass.Key);
		this.fields.put("strCategory", AbstractDataClass.String);
		this.fields.put("strText", AbstractDataClass.String);
		this.fields.put("strTitle", AbstractDataClass.String);
		this.fields.put("strVideo", AbstractDataClass.String);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		super.onCreate(db);
		// super.onCreate runs first so the table exists before rows are inserted; the create flag
		// stops a second call on the same instance from inserting the XML rows again.
		if (!this.create)
		{
			this.create = true;
			// The asset path is "xml/" plus the locale string resource plus "-advice.xml".
			String preloadXml = "xml/" + context.getResources().getString(R.string.locale) + "-advice.xml";
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any parse or insert failure is swallowed here, so seeding stops quietly and rows
			// already inserted stay.
			try 
			{
				DocumentBuilder builder = factory.newDocumentBuilder();
				 InputStream is = this.context.getAssets().open(preloadXml);
			     Document dom;
			     try {
			    	 // The reader decodes the asset as ISO-8859-1, and finally closes the stream
			    	 // even when parsing throws.
			    	 dom = builder.parse(new InputSource(new InputStreamReader(is, "ISO-8859-1")));
			     } finally {
			    	 is.close();
			     }
			     NodeList items = dom.getDocumentElement().getElementsByTagName("cw_advice");
			     AbstractDataClass adc;
		         for (int i = 0; i < items.getLength(); i++) 					//Attach all of the xml tags to SQL DB
		         {
		            Node item = items.item(i);
		            // isValid always returns true, so every element is inserted straight into the
		            // given database instead of going through the content resolver.
		            adc = DataFactory.getDataClass(DataFactory.Advise, this.context);
		            adc.populateFromNode(item);
		            if (adc.isValid()) adc.add(db);
		         }
			}
			catch(Exception e)
			{
			}
			
		}
	}
	
	@Override
	public boolean isValid()
	{
		return true;
	}
	
	/**
	 * @return the strCategory
	 */
	public String getStrCategory() 
	{
		return strCategory;
	}

	/**
	 * @param strCategory the strCategory to set
	 */
	public void setStrCategory(String strCategory) 
	{
		this.strCategory = strCategory;
	}

	/**
	 * @return the strText
	 */
	public String getStrText() 
	{
		return strText;
	}

	/**
	 * @param strText the strText to set
	 */
	public void setStrText(String strText)
	{
		this.strText = strText;
	}

	/**
	 * @return the strTitle
	 */
	public String getStrTitle() 
	{
		return strTitle;
	}

	/**
	 * @param strTitle the strTitle to set
	 */
	public void setStrTitle(String strTitle)
	{
		this.strTitle = strTitle;
	}

	/**
	 * @return the strVideo
	 */
	public String getStrVideo() 
	{
		return strVideo;
	}

	/**
	 * @param strVideo the strVideo to set
	 */
	public void setStrVideo(String strVideo)
	{
		this.strVideo = strVideo;
	}

	/**
	 * @return the idAdvise
	 */
	public int getIdAdvise()
	{
		return idAdvise;
	}

	/**
	 * @param idAdvise the idAdvise to set
	 */
	public void setIdAdvise(int idAdvise)
	{
		this.idAdvise = idAdvise;
	}
	
	/**
	 * An empty title yields a row that cannot be clicked; otherwise a click opens the detail view
	 * for this advice.
	 */
	public ViewGroup getListView()
	{
		final Advise advise = this;
		GreyOutLinearLayout newView = (GreyOutLinearLayout) LayoutInflater.from(this.context).inflate(R.layout.list_menu_item, null);
		if (this.getStrTitle().equals(""))
		{
			newView.setNotClickable(true);
		}
		else
		{
			newView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// clickedAll is a static flag that blocks every row's click while it is set.
					if (!GreyOutLinearLayout.clickedAll)
					{
						((GreyOutLinearLayout) v).onClick(v);
						HomeHandler hh = (HomeHandler) HandlerFactory.getHandler(HandlerFactory.HOME, context);
						hh.switchView(v,R.layout.item_detail_html, hh.adviseDetailSwitch(v, advise));
					}
				}
			});
		}
		// The inflated layout must have a TextView as its first child.
		TextView tt = (TextView) newView.getChildAt(0);
		tt.setText(this.getStrTitle());
		return newView;
	}
	@Override
	public void populateFromNode(Node node)
	{
		// Only child elements named exactly strText, strTitle, strVideo or strCategory that have a
		// first child are read; idAdvise is never set, and a repeated name keeps its last value.
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			if (nl.item(i).getNodeName().equals("strText") && nl.item(i).getFirstChild() != null)
			{
				this.setStrText(nl.item(i).getFirstChild().getNodeValue());
			}
			if (nl.item(i).getNodeName().equals("strTitle") && nl.item(i).getFirstChild() != null)
			{
				this.setStrTitle(nl.item(i).getFirstChild().getNodeValue());
			}
			if (nl.item(i).getNodeName().equals("strVideo") && nl.item(i).getFirstChild() != null)
			{
				this.setStrVideo(nl.item(i).getFirstChild().getNodeValue());
			}
			if (nl.item(i).getNodeName().equals("strCategory") && nl.item(i).getFirstChild() != null)
			{
				this.setStrCategory(nl.item(i).getFirstChild().getNodeValue());
			}
		}
	}
	
}
