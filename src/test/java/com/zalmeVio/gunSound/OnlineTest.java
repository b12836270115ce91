/*
 * Robolectric tests drive the category grid, one category's ringtone list, its download dialog and
 * its preview dialog, serving files from RingtoneServer.CATALOGUE. They check files under HOME,
 * the shared MediaPlayer and toasts. setUp cleans HOME, replaces AppConstants.mediaPlayer and
 * clears AppConstants.pViewMap, so no test inherits another's state. classic clicks the first grid
 * cell and builds the list activity from the intent that click started. tapRow and choose then
 * open a row's dialog and pick an entry by position, with Phone.run or waitFor letting time pass
 * before the checks.
 */
package com.zalmeVio.gunSound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeVio.gunSound.activity.CategoryBellActivity;
import com.zalmeVio.gunSound.activity.CategoryBellItemActivity;
import com.zalmeVio.gunSound.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.Launcher;
import standin.Phone;
import standin.RingtoneServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Categories, category lists, downloads and previews of com.zalmeVio.gunSound against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	static final File HOME = new File("/sdcard/com.messagebell.gunSound");
	/**
	 * The catalogue copy of Doorbell: downloaded bytes are compared with it, and a paused partial
	 * file must stay below its length.
	 */
	static final File DOORBELL = new File(RingtoneServer.CATALOGUE, "Classic/Doorbell.wav");

	@Before
	public void setUp() {
		Phone.setUp();
		Phone.clean(HOME);
		AppConstants.mediaPlayer = new MediaPlayer();
		// This static map is cleared so that entries made during another test are not seen here.
		AppConstants.pViewMap.clear();
	}

	@Test
	public void categoriesShowNamesAndPicturesAndOpenTheirList() {
		CategoryBellActivity screen = start(CategoryBellActivity.class);
		GridView grid = screen.findViewById(R.id.gvCategoryBell);
		assertEquals("[Classic] | [Funny] | [Nature]", Launcher.texts(grid));
		// Binding one cell and running 500 ms is enough for a picture file to be saved under
		// categoryPic.
		grid.getAdapter().getView(0, null, grid);
		Phone.run(500);
		assertTrue(new File(HOME, "categoryPic/ringtone_lib2_Nature.jpg").length() > 0);

		grid.performItemClick(null, 0, 0);
		Phone.settle(5000);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		// The list activity is built from the intent the grid click started, so it gets the extras
		// the app put there.
		ListView list = Robolectric.buildActivity(CategoryBellItemActivity.class, opened).setup().get()
				.findViewById(R.id.lvCategoryItemBell);
		// The download count varies, so the row text is matched with a pattern rather than
		// compared exactly.
		assertTrue(Launcher.texts(list.getAdapter().getView(0, null, list))
				.matches("Ringtone \\| wav \\| Doorbell \\| Size:12.00K \\| \\(Downloaded \\d+ times\\)"));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void noNetworkAndUnreachableServerShowTheirToasts() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the grid gets no adapter and netwrong2 is shown.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		GridView grid = start(CategoryBellActivity.class).findViewById(R.id.gvCategoryBell);
		assertNull(grid.getAdapter());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.netwrong2), ShadowToast.getTextOfLatestToast());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		String port = System.getProperty("http.proxyPort");
		// http.proxyPort is set to 1 for this start only; the netwrong1 toast is then expected.
		// The previous value is restored in finally.
		System.setProperty("http.proxyPort", "1");
		try {
			Robolectric.buildActivity(CategoryBellActivity.class).setup();
			Phone.settle(10000);
			Phone.run(100);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.netwrong1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadPauseContinueAndCancel() throws Exception {
		ListView list = classic().findViewById(R.id.lvCategoryItemBell);
		tapRow(list, 0);
		// Before a download, the dialog offers Download, Preview and Cancel.
		assertEquals("Ringtone | [Download] | [Preview] | [Cancel]", Launcher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		choose(0);
		File partial = new File(HOME, "tempBell/Doorbell.wav");
		// Polls in 5 ms steps, up to 200 times, until tempBell's file holds data, so Pause hits a
		// download in progress.
		for (int i = 0; i < 200 && partial.length() == 0; i++) {
			Phone.run(5);
		}
		tapRow(list, 0);
		// While downloading, the first two options become Pause and Cancel download.
		assertEquals("Ringtone | [Pause] | [Cancel download] | [Cancel]", Launcher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		choose(0);
		Phone.run(300);
		// 300 ms after pausing, the temp file holds some but not all of Doorbell's bytes.
		assertTrue(partial.length() > 0 && partial.length() < DOORBELL.length());

		View row = tapRow(list, 0);
		assertEquals("Ringtone | [Continue] | [Cancel download] | [Cancel]", Launcher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		choose(0);
		// Continue must finish into the download folder with identical bytes, and the row's bar
		// must read 100.
		waitFor(new File(HOME, "download/Doorbell.wav"));
		assertArrayEquals(Files.readAllBytes(DOORBELL.toPath()), Files.readAllBytes(new File(HOME, "download/Doorbell.wav").toPath()));
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.pbCategoryBell)).getProgress());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.downloadcomplete), ShadowToast.getTextOfLatestToast());

		tapRow(list, 1);
		choose(0);
		tapRow(list, 1);
		// Option 1 here is Cancel download, which must leave neither the temp nor the final file.
		choose(1);
		assertFalse(new File(HOME, "tempBell/OldPhone.wav").exists());
		assertFalse(new File(HOME, "download/OldPhone.wav").exists());
	}

	@Test
	public void interruptedDownloadResumesWithRange() throws Exception {
		File partial = new File(HOME, "tempBell/OldPhone.wav");
		partial.getParentFile().mkdirs();
		byte[] whole = Files.readAllBytes(new File(RingtoneServer.CATALOGUE, "Classic/OldPhone.wav").toPath());
		try (RandomAccessFile out = new RandomAccessFile(partial, "rw")) {
			// The first 5000 bytes are seeded as a partial file. The finished download must still
			// equal the whole file, and the temp file must be removed.
			out.write(Arrays.copyOf(whole, 5000));
		}
		ListView list = classic().findViewById(R.id.lvCategoryItemBell);
		tapRow(list, 1);
		choose(0);
		waitFor(new File(HOME, "download/OldPhone.wav"));
		assertArrayEquals(whole, Files.readAllBytes(new File(HOME, "download/OldPhone.wav").toPath()));
		assertFalse(partial.exists());
	}

	@Test
	public void previewStreamsWithTimeAndProgressUntilTheEndAndCancels() {
		ListView list = classic().findViewById(R.id.lvCategoryItemBell);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnCategoryBellPlay).performClick();
		Dialog preview = ShadowDialog.getLatestDialog();
		// After 1000 ms on the main looper, the one-second clip shows 0:01, the previewend label
		// and 100 progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(AppConstants.mediaPlayer.isPlaying());
		assertEquals("0:01", ((TextView) preview.findViewById(R.id.previewtime)).getText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.previewend),
				((TextView) preview.findViewById(R.id.tvPriview)).getText().toString());
		assertEquals(100, ((ProgressBar) preview.findViewById(R.id.pbPreview)).getProgress());

		// Cancel closes the dialog and stops the player.
		preview.findViewById(R.id.previewCancel).performClick();
		assertFalse(preview.isShowing());
		assertFalse(AppConstants.mediaPlayer.isPlaying());
	}

	@Test
	public void aListedNameWithoutDotIsAllTitle() throws Exception {
		File hum = new File(RingtoneServer.CATALOGUE, "Classic/Hum");
		// A catalogue entry with no extension: the list grows to three rows, and the whole name
		// Hum shows as the title.
		Files.copy(DOORBELL.toPath(), hum.toPath());
		try {
			ListView list = classic().findViewById(R.id.lvCategoryItemBell);
			assertEquals(3, list.getAdapter().getCount());
			assertTrue(Launcher.texts(list.getAdapter().getView(1, null, list)).contains("| Hum |"));
		} finally {
			// Deleted in finally because every test lists the same catalogue folder.
			hum.delete();
		}
	}

	@Test
	public void downloadedRingtonePlaysStopsAndIsSetFromTheList() throws Exception {
		new File(HOME, "download").mkdirs();
		// Both Classic files already sit in download, and their rows' play buttons toggle the
		// shared player directly.
		Files.copy(DOORBELL.toPath(), new File(HOME, "download/Doorbell.wav").toPath());
		Files.copy(new File(RingtoneServer.CATALOGUE, "Classic/OldPhone.wav").toPath(), new File(HOME, "download/OldPhone.wav").toPath());
		CategoryBellItemActivity screen = classic();
		ListView list = screen.findViewById(R.id.lvCategoryItemBell);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnCategoryBellPlay).performClick();
		assertTrue(AppConstants.mediaPlayer.isPlaying());
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.btnCategoryBellPlay).performClick();
		assertTrue(AppConstants.mediaPlayer.isPlaying());
		row.findViewById(R.id.btnCategoryBellPlay).performClick();
		assertFalse(AppConstants.mediaPlayer.isPlaying());

		tapRow(list, 0);
		// Option 1 sets the SMS sound, confirmed by the setmessagetrue toast.
		choose(1);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setmessagetrue), ShadowToast.getTextOfLatestToast());
		tapRow(list, 0);
		choose(3);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://com.android.contacts/contacts/5")));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.strTmp1), ShadowToast.getTextOfLatestToast());
	}

	static <T extends Activity> T start(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		Phone.settle(10000);
		return activity;
	}

	/** The "Classic" category's list, opened from the categories grid. */
	static CategoryBellItemActivity classic() {
		CategoryBellActivity categories = start(CategoryBellActivity.class);
		((GridView) categories.findViewById(R.id.gvCategoryBell)).performItemClick(null, 0, 0);
		Phone.settle(5000);
		return Robolectric.buildActivity(CategoryBellItemActivity.class, shadowOf(categories).getNextStartedActivity())
				.setup().get();
	}

	static View tapRow(ListView list, int position) {
		// The row is clicked through the list so the app's item listener runs. It is returned so
		// callers can read its progress bar after the download.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	static void choose(int option) {
		// Reads the latest dialog, so it must follow the click that opened it.
		ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lvDialogSelect);
		options.performItemClick(null, option, option);
		Phone.run(0);
	}

	static void waitFor(File file) {
		// Runs Phone.run(50) up to 100 times until the file exists, then 200 ms more so work that
		// follows, such as the completion toast, is done. It does not fail on its own; the
		// caller's assertions do.
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Phone.run(50);
		}
		Phone.run(200);
	}
}
