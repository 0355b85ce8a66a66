/*
 * Stores a reminder preset: a title with a frequency and a frequency multiplier, keyed by
 * idPresets in the field map built by init. getListView turns a preset into a menu row that, when
 * clicked, opens the reminder layout through the HOME handler's presetReminderSwitch.
 * populateFromNode fills the same fields from the child elements of an XML node. A preset whose
 * two numbers are both zero counts as the default.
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

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Presets extends AbstractDataClass {
				
	int   idPresets;
	int   intFrequency;
	int   intFrequencyMultiplier;
	String strTitle;
	
	/**
	 * Both numbers start at 0, so a preset built this way is a default preset until they are set;
	 * strTitle stays null.
	 */
	public Presets(Context c) {
        super(c);
		intFrequency = 0;
        intFrequencyMultiplier = 0;
	}

    public Presets(Context c, int idPresets, int frequency, int frequencyMultiplier, String title, Pets[] relatedPets) {
        super(c);
		this.idPresets = idPresets;
		this.intFrequency = frequency;
        this.intFrequencyMultiplier = frequencyMultiplier;
		this.strTitle = title;
	}

    @Override
    void init() {
        fields = new HashMap<String, Integer>();
		fields.put("idPresets", AbstractDataClass.Key);
		fields.put("intFrequency", AbstractDataClass.Int);
		fields.put("intFrequencyMultiplier", AbstractDataClass.Int);
        fields.put("strTitle", AbstractDataClass.String);
    }

    public boolean isValid() {
        // Valid only with a non-empty title.
        return !getStrTitle().equals("");
    }

	public int getIdPresets() {
		return idPresets;
	}
	public void setIdPresets(int idPresets) {
		this.idPresets = idPresets;
	}
	public int getIntFequency() {
		return intFrequency;
	}
	public void setIntFrequency(int intFequency) {
		this.intFrequency = intFequency;
	}
    public int getIntFrequencyMultiplier() {
        return intFrequencyMultiplier;
    }
    public void setIntFrequencyMultiplier(int intFrequencyMultiplier) {
        this.intFrequencyMultiplier = intFrequencyMultiplier;
    }
    public String getStrTitle() {
		return strTitle;
	}
	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}

    public ViewGroup getListView() {
        GreyOutLinearLayout newView = (GreyOutLinearLayout) LayoutInflater.from(context).inflate(R.layout.list_menu_item, null);

	    // An untitled preset gets a row with no click listener.
	    if (getStrTitle().equals("")) newView.setNotClickable(true);
	    else {
		    newView.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				    // Clicks are ignored while the static GreyOutLinearLayout.clickedAll flag is
				    // set.
				    if (!GreyOutLinearLayout.clickedAll) {
					    ((GreyOutLinearLayout)v).onClick(v);

					    HomeHandler hh = (HomeHandler) HandlerFactory.getHandler(HandlerFactory.HOME, context);
					    hh.switchView(v, R.layout.reminder, hh.presetReminderSwitch(v, Presets.this));
				    }
			    }
		    });
	    }

        // Child 0 of list_menu_item must be the TextView for the title.
        TextView tt = (TextView) newView.getChildAt(0);
        tt.setText(getStrTitle());

        return newView;
    }
    public boolean isDefaultPreset() {
        // Example: frequency 0 with multiplier 0 is the default, while frequency 0 with multiplier
        // 2 is not.
        return (intFrequency == 0 && intFrequencyMultiplier == 0);
    }

    @Override
    public void populateFromNode(Node node) {
        NodeList nl = node.getChildNodes();
        // Element names must match the field names exactly; other children are skipped, and a
        // repeated element overwrites the earlier value.
        for (int i = 0; i < nl.getLength(); ++i) {
            // An empty title element has no text node and gives "".
            if (nl.item(i).getNodeName().equals("strTitle")) setStrTitle(nl.item(i).getFirstChild() == null ? "" : nl.item(i).getFirstChild().getNodeValue());
            if (nl.item(i).getNodeName().equals("intFrequency")) {
                // Text that is not an integer, or an element with no text node, throws and falls
                // back to 0; for example "abc" gives 0.
                try {
                    setIntFrequency(Integer.parseInt(nl.item(i).getFirstChild().getNodeValue()));
                }
                catch (Exception e) {
                    setIntFrequency(0);
                }
            }
            if (nl.item(i).getNodeName().equals("intFrequencyMultiplier")) {
                try {
                    setIntFrequencyMultiplier(Integer.parseInt(nl.item(i).getFirstChild().getNodeValue()));
                }
                catch (Exception e) {
                    setIntFrequencyMultiplier(0);
                }
            }
        }
    }
}
