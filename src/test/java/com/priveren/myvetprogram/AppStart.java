package com.priveren.myvetprogram;

import android.app.Dialog;
import android.view.View;

import com.priveren.myvetprogram.logic.AbstractDataClass;
import com.priveren.myvetprogram.logic.DataFactory;
import com.priveren.myvetprogram.logic.TopTips;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): launches the app under Robolectric as Android would, SplashActivity and
 * its hand-over to MainActivity, against the backend stand-in, and prints what each window
 * shows, with a PNG of each under target/screens/. Run by `mvn -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.newProcess();
		SplashActivity splash = org.robolectric.Robolectric
				.buildActivity(SplashActivity.class).setup().get();
		show("splash", splash.getWindow().getDecorView());

		MainActivity main = Host.handOver(splash);
		System.out.println("SplashActivity finished: " + splash.isFinishing()
				+ ", started " + main.getClass().getSimpleName());
		for (AbstractDataClass tip : DataFactory.getDataClass(DataFactory.TopTips, main)
				.loadMulitple(main, null)) {
			System.out.println("TopTips row: " + ((TopTips) tip).getStrTips());
		}
		Host.pass(1000);
		show("main", main.getWindow().getDecorView());
		Dialog terms = ShadowDialog.getLatestDialog();
		if (terms != null && terms.isShowing()) {
			show("terms_dialog", terms.getWindow().getDecorView());
		}
	}

	private static void show(String name, View window) throws Exception {
		File png = new File("target/screens/" + name + ".png");
		Host.savePng(window, png);
		System.out.println("=== window " + name + " (" + png + ") ===");
		System.out.print(Host.describe(window));
	}
}
