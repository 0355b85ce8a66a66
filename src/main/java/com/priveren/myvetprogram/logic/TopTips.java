package com.priveren.myvetprogram.logic;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TopTips extends AbstractDataClass {
	int idTips;
	String strTips;
	
	public TopTips(Context context) {
		super(context);
	}

	public TopTips(Context context, int idTips, String strTips) {
		super(context);
		this.idTips = idTips;
		this.strTips = strTips;
	}

	// column name -> column type flags
	@Override
	void init() {
		fields = new HashMap<String, Integer>();
		fields.put("idTips", AbstractDataClass.Key);
		fields.put("strTips", AbstractDataClass.String);
	}
	
	/**
	 * Invalid until strTips is set, since the context-only constructor leaves it null.
	 */
	@Override
	public boolean isValid() {
		return !TextUtils.isEmpty(strTips);
	}

	public int getIdTips() {
		return idTips;
	}

	public void setIdTips(int idTips) {
		this.idTips = idTips;
	}

	public String getStrTips() {
		return strTips;
	}

	public void setStrTips(String strTips) {
		this.strTips = strTips;
	}

	@Override
	public void populateFromNode(Node node) {
		NodeList nl = node.getChildNodes();
		for (int i=0; i<nl.getLength(); i++) {
			// Takes the text of each strText child, and with several the last wins. An empty
			// strText element has no first child and is skipped.
			if (nl.item(i).getNodeName().equals("strText") && nl.item(i).getFirstChild() != null)
				setStrTips(nl.item(i).getFirstChild().getNodeValue());
		}
	}

}
