/*
 * Drives the pet form and the summary list the way a user does, through Host taps and frames. A
 * pet is created with a breed, a photo picked through the chooser, and a recorded sound, and is
 * then edited and deleted. The tests also cover the empty-name alert, hidden recording controls,
 * Pets.isValid, the breed hint rule, and padding of the pet list. Helpers wait for the summary to
 * list a pet and read the stored rows back, so each check is against both the screen and the
 * database.
 */
package com.priveren.myvetprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.priveren.myvetprogram.adapter.PetResourceAdapter;
import com.priveren.myvetprogram.adapter.SpinnerHintAdapter;
import com.priveren.myvetprogram.handler.HomeHandler;
import com.priveren.myvetprogram.logic.AbstractDataClass;
import com.priveren.myvetprogram.logic.Pets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Pets, added, edited and deleted from the summary as a user does it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void petIsAddedWithPhotoAndVoiceThenEditedAndDeleted() throws Exception {
		// With storage mounted, the recording controls are usable. The second test relies on the
		// unmounted default to hide them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = petScreen();
		((EditText) main.findViewById(R.id.pet_name)).setText("Rex");
		// A dog breed is picked first. Ticking cat switches the breed list and returns the spinner
		// to its hint, and position 1 in the cat list is then Bengal.
		pickBreed(main, 2);
		Host.tap(main.findViewById(R.id.catTick));
		assertEquals(context.getString(R.string.pet_breed_select), breedShown(main));
		assertEquals("Bengal", pickBreed(main, 1));

		Host.tap(main.findViewById(R.id.imageSelect));
		// a chooser that answers OK with no data leaves the photo as it was
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// The "select image" text is still visible, so no photo was set.
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageSelectText).getVisibility());
		Host.tap(main.findViewById(R.id.imageSelect));
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		File picked = new File(main.getCacheDir(), "rex.png");
		// A 300×200 solid blue PNG is written and returned as the chooser's data. The image view
		// must show it at its full 300 px width with the same colour.
		Bitmap blue = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		blue.eraseColor(0xFF0000FF);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageSelect)).getDrawable()).getBitmap();
		assertEquals(300, shown.getWidth());
		assertEquals(0xFF0000FF, shown.getPixel(10, 10));

		View record = main.findViewById(R.id.playRecordImage);
		TextView status = main.findViewById(R.id.record_action);
		View rerecord = main.findViewById(R.id.rerecord_action);
		// The first tap starts recording and stores the target file path in the view's tag. The
		// second tap stops it.
		Host.tap(record);
		shows(status, R.string.recording);
		String sound = (String) record.getTag();
		Host.tap(record);
		new FileOutputStream(sound).close(); // the microphone's part: the recorder wrote the file
		shows(status, R.string.click_to_play);
		// This gives the player a 300 ms duration and no preparation delay. The 500 ms pass below
		// is therefore long enough to play the sound to its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(300, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Host.tap(record);
		// Re-record is hidden while the sound plays and shown again when it stops.
		assertEquals(View.INVISIBLE, rerecord.getVisibility());
		Host.pass(500);
		assertEquals(View.VISIBLE, rerecord.getVisibility());
		// played to its end: the player is released
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		Host.tap(rerecord);
		shows(status, R.string.recording);
		Host.tap(record);

		Host.tap(main.findViewById(R.id.submit_my_pet));
		// Saving runs off the main thread, so the wait continues until the success alert shows.
		Host.runUntil("the saved alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && context
				.getString(R.string.pet_success_save_body).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ViewGroup row = firstRow(main, "Rex");
		Pets rex = onlyPet();
		// Cat flag, breed and sound path are joined into one string so a single assert checks all
		// three.
		assertEquals("true Bengal " + sound, rex.isBlnIsCat() + " " + rex.getStrBreed() + " " + rex.getObjSound());
		// The image is stored under the external storage folder. The stored image keeps the picked
		// 200 px height, and the thumbnail is 100 px high.
		assertTrue(rex.getObjImage().startsWith(Environment.getExternalStorageDirectory() + "/myvetprogram/images/"));
		assertEquals(200, height(rex.getObjImage()));
		assertEquals(100, height(rex.getObjThumbnailImage()));
		assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());

		// Tapping a row reopens the form filled from that pet. Its id is in the title's tag,
		// "ontick" marks the cat box, and the image path is in the image's tag.
		Host.tap(row);
		Host.pass(1500);
		EditText name = main.findViewById(R.id.pet_name);
		assertEquals("Rex", name.getText().toString());
		assertEquals(rex.getIdPet(), main.findViewById(R.id.pet_title).getTag());
		assertEquals("ontick", main.findViewById(R.id.catTick).getTag());
		assertEquals("Bengal", breedShown(main));
		assertEquals(rex.getObjImage(), main.findViewById(R.id.imageSelect).getTag());
		name.setText("Rexy");
		Host.tap(main.findViewById(R.id.submit_my_pet));
		row = firstRow(main, "Rexy");
		// The id is unchanged, so the edit updated the same row.
		assertEquals(rex.getIdPet(), onlyPet().getIdPet());

		// Child 2 of the row asks for confirmation. Confirming removes the row, and the loop below
		// checks that the image, thumbnail and sound files are gone too.
		Host.tap(row.getChildAt(2));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.pet_delete_confirm_body), message(ask));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pass(100);
		assertEquals(0, new Pets(context).loadMulitple(context, null).length);
		for (String path : new String[] {rex.getObjImage(), rex.getObjThumbnailImage(), sound}) {
			assertFalse(path, new File(path).exists());
		}
	}

	@Test
	public void emptyNameAlertsAndSavesNothingAndUnmountedStorageHidesRecording() {
		MainActivity main = petScreen();
		// External storage is unmounted by default here, so the recording controls stay invisible.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.playRecordImage).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.record_action).getVisibility());
		Host.tap(main.findViewById(R.id.submit_my_pet));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.pet_name_empty_alert), message(alert));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pass(500);
		// After the alert there is still no saved pet, and the form is still on screen.
		assertEquals(0, new Pets(context).loadMulitple(context, null).length);
		assertNotNull(main.findViewById(R.id.pet_name));
	}

	@Test
	public void isValidNeedsANameAndClearsPathsToMissingFiles() throws Exception {
		Pets pet = new Pets(context);
		pet.setObjImage("/no/such/image");
		// With no name, isValid fails before it touches any path, so the image path stays as it
		// was.
		assertFalse(pet.isValid());
		assertEquals(context.getString(R.string.pet_name_empty_alert), pet.getIsValidMessage());
		assertEquals("/no/such/image", pet.getObjImage());

		File kept = File.createTempFile("thumb", ".jpg");
		pet.setStrName("Tom");
		pet.setObjSound("/no/such/sound");
		pet.setObjThumbnailImage(kept.getPath());
		// With a name, isValid clears the image and sound paths, which point to missing files. It
		// keeps the thumbnail path, whose file exists.
		assertTrue(pet.isValid());
		assertEquals("", pet.getObjImage());
		assertEquals("", pet.getObjSound());
		assertEquals(kept.getPath(), pet.getObjThumbnailImage());
	}

	@Test
	public void breedHintIsNoBreedUnlessItIsTheStoredBreed() {
		SpinnerHintAdapter hint = new SpinnerHintAdapter(context, new String[] {"Boxer"}, "Beagle");
		hint.getView(0, null, null);
		Pets pet = new Pets(context);
		pet.setStrBreed(hint);
		// Before anything is picked, the adapter shows its hint. That reads as no breed unless the
		// pet's stored breed equals the hint.
		assertEquals("", pet.getStrBreed());
		pet.setStrBreed("Beagle");
		pet.setStrBreed(hint);
		assertEquals("Beagle", pet.getStrBreed());
		// After a real pick, the selected item is used, so the breed is "Boxer".
		hint.setSelectedField(true);
		hint.getView(0, null, null);
		pet.setStrBreed(hint);
		assertEquals("Boxer", pet.getStrBreed());
	}

	@Test
	public void summaryPadsPetsToThreeRows() {
		Host.newProcess();
		// The pet is saved before launch, so the summary's first load already finds it.
		savePet("One");
		MainActivity main = Host.launchAccepted();
		Host.tapAndSettle(main.findViewById(R.id.home_nav_reminders));
		ListView list = main.findViewById(R.id.pet_list);
		Host.runUntil("the pet list", () -> ((PetResourceAdapter) list.getAdapter()).getRealCount() == 1);
		// One real pet is padded to three rows. A padding row has an empty name and its child 2
		// hidden.
		assertEquals(3, list.getAdapter().getCount());
		Host.pass(1500);
		ViewGroup blank = (ViewGroup) list.getChildAt(2);
		assertEquals("", ((TextView) blank.getChildAt(1)).getText().toString());
		assertEquals(View.INVISIBLE, blank.getChildAt(2).getVisibility());

		for (String name : new String[] {"Two", "Three", "Four"}) {
			savePet(name);
		}
		((HomeHandler) main.getHandler()).getSummaryLists(main).run();
		// At four pets there is no padding, so the shown count equals the real count.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(4, ((PetResourceAdapter) list.getAdapter()).getRealCount());

		// a loader that ends after the summary is gone (a pet saved, then home tapped)
		main.onBackPressed();
		Host.pass(1500);
		((HomeHandler) main.getHandler()).getSummaryLists(main).run();
		Host.pass(100);
		assertNull(main.findViewById(R.id.pet_list));
	}

	/** A new user opens the summary and taps "add a pet". */
	private static MainActivity petScreen() {
		// Starts a fresh process with the terms accepted, opens the summary and lets its loader
		// finish, then opens an empty form.
		Host.newProcess();
		MainActivity main = Host.launchAccepted();
		Host.tapAndSettle(main.findViewById(R.id.home_nav_reminders));
		Host.pass(1500);
		Host.tap(main.findViewById(R.id.add_pet));
		Host.pass(1500);
		return main;
	}

	/** A finger on the spinner opens its list, and the breed at the position is picked. */
	private static String pickBreed(MainActivity main, int position) {
		Spinner spinner = main.findViewById(R.id.select_breed);
		Host.tap(spinner);
		// The tap opens the spinner's list, and setSelection then picks the entry at that
		// position.
		spinner.setSelection(position);
		Host.pass(200);
		return breedShown(main);
	}

	private static String breedShown(MainActivity main) {
		// One frame lets the spinner rebuild its selected view before the text is read.
		Host.pass(100);
		ViewGroup face = (ViewGroup) ((Spinner) main.findViewById(R.id.select_breed)).getSelectedView();
		return ((TextView) face.getChildAt(0)).getText().toString();
	}

	/** Waits for the summary to list the pet by name first, and returns that row. */
	private static ViewGroup firstRow(MainActivity main, String name) {
		// settle first lets the save thread finish and hand its list to the main thread. The wait
		// then checks that the named pet is in the top row.
		Host.settle();
		Host.runUntil("the summary to list " + name, () -> {
			ListView list = main.findViewById(R.id.pet_list);
			return list != null && list.getChildCount() > 0
					&& name.equals(((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString());
		});
		// This extra second lets the row's views finish laying out before the caller taps them.
		Host.pass(1000);
		return (ViewGroup) ((ListView) main.findViewById(R.id.pet_list)).getChildAt(0);
	}

	private void shows(TextView view, int text) {
		assertEquals(context.getString(text), view.getText().toString());
	}

	private void savePet(String name) {
		Pets pet = new Pets(context);
		pet.setStrName(name);
		assertTrue(pet.save());
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private Pets onlyPet() {
		AbstractDataClass[] rows = new Pets(context).loadMulitple(context, null);
		assertEquals(1, rows.length);
		return (Pets) rows[0];
	}

	private static int height(String path) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image header is decoded, so outHeight is set without loading any pixels.
		options.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(path)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		return options.outHeight;
	}
}
