/*
 * Robolectric tests cover the record dialog opened from the ringtone screen's Record menu item:
 * start, stop, play back, save and cancel. They check enabled buttons, state texts, the saved file
 * and the list. setUp builds the screen, selects the menu item and keeps the dialog that shows;
 * view looks up every control in that one dialog. The default time zone is replaced in setUp and
 * restored in tearDown, so later tests run in the JVM's own zone.
 */
package com.zalmeVio.gunSound;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeVio.gunSound.activity.MessageBellActivity;
import com.zalmeVio.gunSound.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.TimeZone;

import standin.Launcher;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recording a ringtone in com.zalmeVio.gunSound. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	static final File HOME = new File("/sdcard/com.messagebell.gunSound");
	/**
	 * Saved so that tearDown can put back the zone setUp replaces.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private MessageBellActivity screen;
	private Dialog dialog;

	@Before
	public void setUp() {
		Phone.setUp();
		Phone.clean(HOME);
		AppConstants.mediaPlayer = new MediaPlayer();
		// a zone with a half-hour offset must not shift the elapsed time
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		screen = Robolectric.buildActivity(MessageBellActivity.class).setup().get();
		Phone.settle(10000);
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		assertEquals("Record", menu.getItem(0).getTitle());
		screen.onOptionsItemSelected(menu.getItem(0));
		// Every test acts on this dialog through view().
		dialog = ShadowDialog.getLatestDialog();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void recordPlayBackAndSaveIntoTheList() {
		assertTrue(dialog.isShowing());
		assertTrue(view(R.id.start).isEnabled());
		// Before recording, start is the only one of these four controls that is enabled.
		assertFalse(view(R.id.stop).isEnabled() || view(R.id.playOrPauseRecord).isEnabled() || view(R.id.save).isEnabled());

		view(R.id.start).performClick();
		Phone.run(1500);
		// After 1.5 s the timer reads 00:01, so elapsed time is shown in whole seconds rounded
		// down.
		assertEquals("Recording… | 00:01 | Cancel | Save", Launcher.texts(view(R.id.tvState).getRootView()));
		view(R.id.stop).performClick();
		assertTrue(view(R.id.playOrPauseRecord).isEnabled() && view(R.id.save).isEnabled() && view(R.id.cancel).isEnabled());

		view(R.id.playOrPauseRecord).performClick();
		assertTrue(AppConstants.mediaPlayer.isPlaying());
		assertEquals("Playing…", ((TextView) view(R.id.tvState)).getText().toString());

		view(R.id.save).performClick();
		assertFalse(dialog.isShowing());
		// A saved recording is named Record, 14 digits and .arm; exactly one must exist, larger
		// than 8000 bytes.
		File[] saved = new File(HOME, "rings").listFiles((dir, name) -> name.matches("Record\\d{14}\\.arm"));
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 8000);
		ListView list = screen.findViewById(R.id.lvMessageBell);
		// Characters 6 to 20 of the name are the stamp. The row shows it as year-month-day, two
		// spaces and hour:minute:second, and the size as whole KB by integer division plus .00;
		// for example, 9000 bytes gives Size 8.00K.
		String stamp = saved[0].getName().substring(6, 20);
		assertEquals("arm | Record | " + stamp.substring(0, 4) + "-" + stamp.substring(4, 6) + "-" + stamp.substring(6, 8) + "  "
				+ stamp.substring(8, 10) + ":" + stamp.substring(10, 12) + ":" + stamp.substring(12) + " | Size " + saved[0].length() / 1024 + ".00K",
				Launcher.texts(list.getAdapter().getView(0, null, list)));

		list.getAdapter().getView(0, null, list).findViewById(R.id.btnSetting).performClick();
		// A recording's set dialog lists six options; the Delete option is index 4.
		assertEquals("Set as | [Phone ringtone] | [SMS sound] | [Alarm] | [Contact ringtone] | [Delete] | [Cancel]",
				Launcher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	@Test
	public void stopRightAfterStartRecordsNothingAndStartsOver() {
		view(R.id.start).performClick();
		view(R.id.stop).performClick();
		// Stopping at once returns to the starting state, with the timer at 00:00.
		assertEquals("Press start to record | 00:00 | Cancel | Save", Launcher.texts(view(R.id.tvState).getRootView()));
		assertTrue(view(R.id.start).isEnabled() && view(R.id.cancel).isEnabled());
		assertFalse(view(R.id.stop).isEnabled() || view(R.id.playOrPauseRecord).isEnabled() || view(R.id.save).isEnabled());
	}

	@Test
	public void playRightAfterStopEndsAfterTheRecordedLength() {
		view(R.id.start).performClick();
		Phone.run(1500);
		view(R.id.stop).performClick();
		view(R.id.playOrPauseRecord).performClick();
		// 1600 ms is just past the 1.5 s recording, so playback has ended and the timer shows
		// 00:01.
		Phone.run(1600);
		assertEquals("Playback finished | 00:01 | Cancel | Save", Launcher.texts(view(R.id.tvState).getRootView()));
	}

	@Test
	public void cancelThrowsTheRecordingAway() {
		view(R.id.start).performClick();
		Phone.run(200);
		view(R.id.stop).performClick();
		// The temprecord file exists after stop, and cancel must remove it.
		assertTrue(new File(HOME, "temprecord").exists());
		view(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(new File(HOME, "temprecord").exists());
		// The list keeps the three rows from the first-run copy, since the recording was
		// discarded.
		assertEquals(3, ((ListView) screen.findViewById(R.id.lvMessageBell)).getAdapter().getCount());
	}

	private View view(int id) {
		return dialog.findViewById(id);
	}
}
