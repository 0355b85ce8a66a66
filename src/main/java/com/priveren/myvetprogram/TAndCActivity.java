/*
 * Shows the terms screen inside the main activity's frame. The frame's content area is emptied and
 * filled with the item_detail layout, the more button is hidden and the home button is shown. The
 * screen slides in and out, and closing it clears the shared TAndCHandler instance that
 * HandlerFactory supplies.
 */
package com.priveren.myvetprogram;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priveren.myvetprogram.handler.AbstractHandler;
import com.priveren.myvetprogram.handler.HandlerFactory;
import com.priveren.myvetprogram.handler.TAndCHandler;

public class TAndCActivity  extends BaseActivity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.enter_slide_down, R.anim.enter_slide_up);
		ViewGroup vg = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_main, null);
		vg.findViewById(R.id.more_button).setVisibility(View.INVISIBLE);
		vg.findViewById(R.id.header_home_button).setVisibility(View.VISIBLE);
		ViewGroup main_content = (ViewGroup)(vg.findViewById(R.id.mainContent));
		// The frame's own content is removed first, so only item_detail is shown.
		main_content.removeAllViews();
		LayoutInflater.from(this).inflate(R.layout.item_detail, main_content);
		setContentView(vg);
	}
	
	@Override
	public void onBackPressed() {
	  
		this.finish();
	     // Called after finish so that the exit slide replaces the default closing animation.
	     overridePendingTransition(R.anim.exit_slide_up, R.anim.exit_slide_down);
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the shared handler holds this screen; it is let go with it
		TAndCHandler.instance = null;
	}

	@Override
	public AbstractHandler getHandler() {
		return HandlerFactory.getHandler(HandlerFactory.TANDC, this);
	}

}
