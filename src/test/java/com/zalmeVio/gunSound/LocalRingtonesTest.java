/*
 * Robolectric tests drive the local ringtone screen and the downloads screen by clicking row
 * buttons and dialog options. They then check the shared player in AppConstants, files under HOME,
 * MediaStore rows, system settings, contact updates and toasts. setUp empties HOME, seeds two
 * bundled wav files into its rings folder and installs a fresh MediaPlayer, so each test sees the
 * same list. The helpers follow one pattern: build a screen or row, act on it, then call Phone.run
 * or Phone.settle before asserting.
 */
package com.zalmeVio.gunSound;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalmeVio.gunSound.activity.MessageBellActivity;
import com.zalmeVio.gunSound.activity.MyDownLoadActivity;
import com.zalmeVio.gunSound.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.Launcher;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play, set, give to a contact and delete local ringtones of com.zalmeVio.gunSound; the downloads tab. */
@RunWith(RobolectricTestRunner.class)
public class LocalRingtonesTest {
	/**
	 * Root folder the app works in: the tests put local ringtones in rings and downloaded ones in
	 * download under it.
	 */
	static final File HOME = new File("/sdcard/com.messagebell.gunSound");
	/**
	 * Used both to query MediaStore rows the app wrote and, through shadowOf, to read the update
	 * statements it issued.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		// Emptied first so files from an earlier test cannot change the row counts asserted below.
		Phone.clean(HOME);
		new File(HOME, "rings").mkdirs();
		for (String name : new String[] { "BellTone.wav", "ChimeTone.wav" }) {
			// Files.copy fails when the target already exists, which is another reason HOME is
			// cleaned before this loop.
			Files.copy(new File("src/main/assets/" + name).toPath(), new File(HOME, "rings/" + name).toPath());
		}
		// The screens share this static player and playing() reads it, so each test needs a new
		// one.
		AppConstants.mediaPlayer = new MediaPlayer();
	}

	@Test
	public void playButtonPlaysWithProgressStopsAndSwitchesRows() {
		ListView list = start(MessageBellActivity.class).findViewById(R.id.lvMessageBell);
		View first = row(list, 0);
		first.findViewById(R.id.btnPlay).performClick();
		assertTrue(playing());
		ProgressBar bar = first.findViewById(R.id.pbMessageBell);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The main looper is advanced by 750 ms, then Phone.run(400) runs; after both, the bar
		// must have moved off zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
		Phone.run(400);
		assertTrue(bar.getProgress() > 0);

		// A second click on the same row toggles playback off.
		first.findViewById(R.id.btnPlay).performClick();
		assertFalse(playing());

		// Restart row 0, then play row 1: the player keeps playing and row 0's bar is hidden
		// again.
		first.findViewById(R.id.btnPlay).performClick();
		row(list, 1).findViewById(R.id.btnPlay).performClick();
		assertTrue(playing());
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	@Test
	public void settingsSetRingtoneSmsSoundAndAlarm() throws Exception {
		// An empty recording in rings gives the list three rows and moves BellTone to row 1.
		new FileOutputStream(new File(HOME, "rings/Record20250102030405.arm")).close();
		start(MessageBellActivity.class);
		// the app started again in the same process lists the recording first once more
		ListView list = start(MessageBellActivity.class).findViewById(R.id.lvMessageBell);
		// The three arrays are indexed by dialog option: 0 ringtone, 1 SMS sound, 2 alarm. Each
		// option pairs a system setting, a MediaStore flag column and the expected toast.
		String[] settings = { Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT };
		String[] flags = { "is_ringtone", "is_notification", "is_alarm" };
		int[] toasts = { R.string.setbelltrue, R.string.setmessagetrue, R.string.setalarmtrue };
		for (int option = 0; option < 3; option++) {
			row(list, 1).findViewById(R.id.btnSetting).performClick();
			choose(option);
			// BellTone's MediaStore row is found by its _data path, so the app must have inserted
			// or updated it.
			Cursor row = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
					new String[] { HOME + "/rings/BellTone.wav" }, null);
			assertTrue(row.moveToFirst());
			assertEquals(1, row.getInt(row.getColumnIndex(flags[option])));
			// The setting must equal the external audio URI, a slash and the row's first column;
			// for example, a value of 5 gives EXTERNAL_CONTENT_URI + "/5".
			assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + row.getLong(0),
					Uri.parse(Settings.System.getString(resolver, settings[option])).toString());
			assertEquals(RuntimeEnvironment.getApplication().getString(toasts[option]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void contactGetsTheRingtoneOnceTheScannerIndexedIt() {
		MessageBellActivity screen = start(MessageBellActivity.class);
		ListView list = screen.findViewById(R.id.lvMessageBell);
		row(list, 1).findViewById(R.id.btnSetting).performClick();
		// Option 3 is the contact ringtone; it starts a contact picker for a result, which is
		// answered below with contact 42.
		choose(3);
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/42")));

		// The app's last resolver update must target the contacts table with _id=42. It must set
		// custom_ringtone to a URI whose row points at ChimeTone.
		ShadowContentResolver.UpdateStatement update = last(shadowOf(resolver).getUpdateStatements());
		assertEquals("content://com.android.contacts/contacts", update.getUri().toString());
		assertEquals("_id=42", update.getWhere());
		Cursor row = resolver.query(Uri.parse(update.getContentValues().getAsString("custom_ringtone")), null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(HOME + "/rings/ChimeTone.wav", row.getString(row.getColumnIndex("_data")));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.strTmp1), ShadowToast.getTextOfLatestToast());

		row(list, 1).findViewById(R.id.btnSetting).performClick();
		choose(3);
		// The audio table is emptied after the picker opens, so no row exists for the file when
		// the result arrives; strTmp is then expected instead of strTmp1.
		resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/43")));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.strTmp), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteRecordingAsksFirst() throws Exception {
		File recording = new File(HOME, "rings/Record20250102030405.arm");
		new FileOutputStream(recording).close();
		ListView list = start(MessageBellActivity.class).findViewById(R.id.lvMessageBell);
		// The row text comes from the file name: extension, the Record prefix, the 14 digits split
		// into a date and time, then the size. An empty file reads Size .00K, with no digit before
		// the point.
		assertEquals("arm | Record | 2025-01-02  03:04:05 | Size .00K", Launcher.texts(row(list, 0)));

		row(list, 0).findViewById(R.id.btnSetting).performClick();
		choose(4);
		// The negative button only dismisses, so the recording must still exist.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.run(0);
		assertTrue(recording.exists());

		row(list, 0).findViewById(R.id.btnSetting).performClick();
		choose(4);
		// The positive button deletes the file, leaves the two wav rows and shows deletecomplete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.run(0);
		assertFalse(recording.exists());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.deletecomplete), ShadowToast.getTextOfLatestToast());
		assertEquals("wav | BellTone | Size 11.00K", Launcher.texts(row(list, 0)));
	}

	@Test
	public void downloadsTabListsPlaysSetsAndDeletes() throws Exception {
		ListView list = start(MyDownLoadActivity.class).findViewById(R.id.lvDownLoadBell);
		// With no download folder, the screen sets no adapter at all rather than an empty one.
		assertNull(list.getAdapter());

		new File(HOME, "download").mkdirs();
		Files.copy(new File("src/main/assets/LowBeep.wav").toPath(), new File(HOME, "download/LowBeep.wav").toPath());
		Files.copy(new File("src/main/assets/BellTone.wav").toPath(), new File(HOME, "download/BellTone.wav").toPath());
		// A second screen is started after the files exist, and its list shows them.
		MyDownLoadActivity screen = start(MyDownLoadActivity.class);
		list = screen.findViewById(R.id.lvDownLoadBell);
		// The test does not fix the row order, so low is 0 when row 0 reads as LowBeep and 1
		// otherwise; 1 - low is then BellTone's row.
		int low = Launcher.texts(row(list, 0)).equals("wav | LowBeep | Size 7.00K") ? 0 : 1;
		assertEquals("wav | LowBeep | Size 7.00K", Launcher.texts(row(list, low)));
		View row = row(list, low);
		row.findViewById(R.id.imgDownLoadPlay).performClick();
		assertTrue(playing());
		// Switching to BellTone keeps the player busy, and a second tap on the same row stops it.
		row(list, 1 - low).findViewById(R.id.imgDownLoadPlay).performClick();
		assertTrue(playing());
		row(list, 1 - low).findViewById(R.id.imgDownLoadPlay).performClick();
		assertFalse(playing());

		row(list, low).findViewById(R.id.imgDownLoadSetting).performClick();
		choose(0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setbelltrue), ShadowToast.getTextOfLatestToast());
		row(list, low).findViewById(R.id.imgDownLoadSetting).performClick();
		choose(3);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		// The picked contact id 7 must reach the where clause of the app's last update.
		assertEquals("_id=7", last(shadowOf(resolver).getUpdateStatements()).getWhere());

		row(list, low).findViewById(R.id.imgDownLoadSetting).performClick();
		choose(4);
		// Deleting LowBeep removes its file and leaves one row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.run(0);
		assertFalse(new File(HOME, "download/LowBeep.wav").exists());
		assertEquals(1, list.getAdapter().getCount());
	}

	/**
	 * Runs the full Robolectric lifecycle through setup(), then Phone.settle(10000), before
	 * callers read any views.
	 */
	static <T extends Activity> T start(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		Phone.settle(10000);
		return activity;
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a row for the position; clicks on it reach
		// the app's listeners. Callers keep the returned view when a later check needs the same
		// row.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps an option of the settings dialog that shows. */
	static void choose(int option) {
		// Takes the most recent dialog, so it must follow the click that opened it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView options = dialog.findViewById(R.id.lvDialogSelect);
		options.performItemClick(null, option, option);
		// Phone.run(0) runs after the option is clicked, before the caller asserts.
		Phone.run(0);
	}

	static boolean playing() {
		return AppConstants.mediaPlayer.isPlaying();
	}

	static <T> T last(List<T> list) {
		// Throws on an empty list; callers use it only after an update is expected.
		return list.get(list.size() - 1);
	}
}
