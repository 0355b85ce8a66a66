/*
 * Holds one pet's name, breed, cat flag and the file paths of its image, sound and thumbnail, and
 * builds the list rows that show it. init maps each field name to an AbstractDataClass type
 * constant, with idPet as the key. isValid rejects an empty name and blanks any path whose file is
 * gone, while deleteFiles removes those files from disk. The two row builders inflate layouts and
 * fill them from the getters. They send delete and open clicks to the HOME handler from
 * HandlerFactory, cast to HomeHandler.
 */
package com.priveren.myvetprogram.logic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveren.myvetprogram.R;
import com.priveren.myvetprogram.adapter.SpinnerHintAdapter;
import com.priveren.myvetprogram.handler.HandlerFactory;
import com.priveren.myvetprogram.handler.HomeHandler;
import com.priveren.myvetprogram.views.GreyOutLinearLayout;

import java.io.File;
import java.util.HashMap;

public class Pets extends AbstractDataClass {
    int idPet; //primary key
	String objImage; //hd image
	String objSound; //track path
	String objThumbnailImage; //small square image for the pets overview list
	String strBreed;
	String strName;
    boolean blnIsCat;

	/**
	 * Every string starts as "" so that the length() and equals() checks in isValid, deleteFiles
	 * and the row builders have a value to work on; idPet keeps the int default 0.
	 */
	public Pets(Context c) {
        super(c);

		objImage = "";
		objSound = "";
		objThumbnailImage = "";
		strBreed = "";
		strName = "";
        blnIsCat = false;
	}
    public Pets(
                Context                  c,
                int                      idPet,
	            String                   objImage,
	            String                   objSound,
	            String                   objThumbnailImage,
	            String                   strBreed,
	            String                   strName,
                Boolean                  isCat
    ) {
        super(c);
        this.idPet = idPet;
		this.objImage = objImage;
		this.objSound = objSound;
		this.objThumbnailImage = objThumbnailImage;
		this.strBreed = strBreed;
		this.strName = strName;
        // The Boolean argument is unboxed here into the primitive flag.
        this.blnIsCat = isCat;
	}

    void init() {
		fields = new HashMap<String, Integer>();
		// The names here match the declared fields; idPet is tagged as the key and blnIsCat as a
		// boolean.
		fields.put("idPet", AbstractDataClass.Key);
		fields.put("objImage", AbstractDataClass.String);
		fields.put("objSound", AbstractDataClass.String);
		fields.put("objThumbnailImage", AbstractDataClass.String);
		fields.put("strBreed", AbstractDataClass.String);
		fields.put("strName", AbstractDataClass.String);
        fields.put("blnIsCat", AbstractDataClass.Boolean);
	}

    public boolean isValid() {
        if (strName == null || strName.length() == 0) {
            validMessage = context.getResources().getString(R.string.pet_name_empty_alert);
            return false;
        }

        // A missing media file is not an error: its path is cleared and validation still succeeds,
        // so calling isValid can change objImage, objSound and objThumbnailImage.
        if (objImage.length() != 0) {
            Uri uri = Uri.parse(objImage);
            // Uri.parse followed by toString gives back the stored string, so the existence test
            // runs on the path exactly as stored.
            if (!(new File(uri.toString()).exists())) {
                objImage = "";
            }
        }
        if (objSound.length() != 0) {
            Uri uri = Uri.parse(objSound);
            if (!(new File(uri.toString()).exists())) {
                objSound = "";
            }
        }
        if (objThumbnailImage.length() != 0) {
            Uri.parse(objThumbnailImage);
            if (!(new File(objThumbnailImage).exists())) {
                objThumbnailImage = "";
            }
        }

        return true;
    }

	public int getIdPet() {
        return idPet;
    }

    public void setIdPet(int idPet) {
        this.idPet = idPet;
    }

    public String getObjImage() {
		return objImage;
	}
	public void setObjImage(String objImage) {
		this.objImage = objImage;
	}
	public String getObjSound() {
		return objSound;
	}
	public void setObjSound(String objSound) {
		this.objSound = objSound;
	}
	public String getObjThumbnailImage() {
		return objThumbnailImage;
	}
	public void setObjThumbnailImage(String objThumbnailImage) {
		this.objThumbnailImage = objThumbnailImage;
	}
	public String getStrBreed() {
		return strBreed;
	}

    /**
     * set empty string if default text was selected
     */
    public void setStrBreed(SpinnerHintAdapter sa) {
        // Reads the text the adapter's view currently shows rather than a selected position.
        String selectedBreed = sa.getText().getText().toString();
        // The hint is kept only when the breed already equals it: with hint "Breed", a current
        // "Labrador" and "Breed" shown, the breed becomes ""; with a current breed of "Breed", it
        // stays "Breed".
        if (selectedBreed.equals(sa.getDefaultText()) && !strBreed.equals(sa.getDefaultText())) {
			selectedBreed = "";
        }
        setStrBreed(selectedBreed);
    }
    public void setStrBreed(String strBreed) {
        // Null becomes "" so strBreed stays non-null, which the equals call in the adapter
        // overload relies on.
        if (strBreed == null) {
            strBreed = "";
        }
        this.strBreed = strBreed;
    }
	public String getStrName() {
		return strName;
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}



    /**
     * Each non-empty value is treated as a plain file path; a path whose file is absent is
     * skipped, and the boolean returned by delete is not used.
     */
    public void deleteFiles() {
	    if (objImage.length() != 0) {
		    File del = new File(objImage);
		    if (del.exists()) {
			    del.delete();
		    }
	    }
	    if (objSound.length() != 0) {
		    File del = new File(objSound);
		    if (del.exists()) {
			    del.delete();
		    }
	    }
	    if (objThumbnailImage.length() != 0) {
		    File del = new File(objThumbnailImage);
		    if (del.exists()) {
			    del.delete();
		    }
	    }
    }

    public ViewGroup getReminderView() {
        // The row is inflated without a parent, so the caller must add it to a container; child 1
        // must be a TextView for the name.
        GreyOutLinearLayout vg = (GreyOutLinearLayout)LayoutInflater.from(context).inflate(R.layout.reminder_pet_list_item, null);

        ((TextView)vg.getChildAt(1)).setText(getStrName());

        // The row itself is marked not clickable; removal goes through the image tagged
        // delete_image below.
        vg.setNotClickable(true);
	    // Captured because inside the anonymous listeners this refers to the listener, not the
	    // pet.
	    final Pets pets = this;
        ((ImageView) vg.findViewWithTag("delete_image")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ImageView iv = (ImageView) view;
                // The grey multiply tint and the haptic feedback show the press before the pet is
                // removed.
                iv.setColorFilter(Color.parseColor("#FF777777"), PorterDuff.Mode.MULTIPLY);
                iv.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // One 500 ms countdown with a 500 ms interval; onTick does nothing and the work
                // happens in onFinish, so the tint stays visible for half a second.
                CountDownTimer cdt = new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // The tint is cleared before the pet is handed to minusPet.
                        iv.setColorFilter(null);
                        // The cast assumes the HOME handler is a HomeHandler; anything else throws
                        // ClassCastException.
                        HomeHandler hh = (HomeHandler) HandlerFactory.getHandler(HandlerFactory.HOME, context);
                        hh.minusPet(pets);
                    }
                };
                cdt.start();
            }
        });

	    vg.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // GreyOutLinearLayout.clickedAll is static, so while it is set every such row
			    // ignores clicks.
			    if (!GreyOutLinearLayout.clickedAll) {
				    ((GreyOutLinearLayout)v).onClick(v);
			    }
		    }
	    });

        return vg;
    }
    /**
     * When clicking a pet: visual feedback & show fields in the pet-layout for changing this pet
     */
    public ViewGroup getTripleView() {
        // Child 0 is the thumbnail ImageView, child 1 the name TextView and child 2 the delete
        // ImageView, as the casts below require.
        GreyOutLinearLayout vg = (GreyOutLinearLayout) LayoutInflater.from(context).inflate(R.layout.triple_menu_item, null);
        vg.setDeactiveAll(true);

        ((TextView)vg.getChildAt(1)).setText(getStrName());

        // A nameless pet gets a row that cannot be clicked, with the delete icon left as inflated.
        if (getStrName().equals("")) {
            vg.setNotClickable(true);
        }
        else {
            ImageView iv = (ImageView) vg.getChildAt(2);
            iv.setVisibility(View.VISIBLE);
		    final Pets pets = this;
            // Delete here calls deleteMyPet at once, unlike the delayed minusPet path in
            // getReminderView.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeHandler hh = (HomeHandler) HandlerFactory.getHandler(HandlerFactory.HOME, context);
                    hh.deleteMyPet(pets);
                }
            });

		    vg.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				    if (!GreyOutLinearLayout.clickedAll) {
					    ((GreyOutLinearLayout)v).onClick(v);

					    HomeHandler hh = (HomeHandler) HandlerFactory.getHandler(HandlerFactory.HOME, context);
					    // After the row's own click feedback, the view switches to the pet layout,
					    // using the result of petSwitch for this pet.
					    hh.switchView(v, R.layout.pet, hh.petSwitch(v, pets));
				    }
			    }
		    });
        }

        if (!getObjThumbnailImage().equals("")) {
            ImageView iv = (ImageView) vg.getChildAt(0);
            // The thumbnail is decoded straight from its file path with Drawable.createFromPath.
            iv.setImageDrawable(Drawable.createFromPath(getObjThumbnailImage()));
            iv.setVisibility(View.VISIBLE);
        }

        return vg;
    }

    public boolean isBlnIsCat() {
        return blnIsCat;
    }
    public void setBlnIsCat(boolean blnIsCat) {
        this.blnIsCat = blnIsCat;
    }
    /**
     * Code that renders a pet through toString, such as a text list, shows only its name.
     */
    public String toString() { return getStrName(); }
    /**
     * Ignores its argument and returns the superclass string, skipping the name-only version
     * above.
     */
    public String toString(boolean abbreviation) { return super.toString(); }
}
