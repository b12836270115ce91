/*
 * Robolectric tests cover app start: the tab titles and chosen tab, the first-run copy of bundled
 * ringtones into HOME, the missing SD card case and the back-key exit dialog with its quit and
 * rate choices. setUp resets Phone and cleans HOME, so each test begins as a first run.
 * startLocalRingtones builds the ringtone screen and calls Phone.settle before the caller reads
 * its list.
 */
package com.zalmeVio.gunSound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.zalmeVio.gunSound.activity.CategoryBellActivity;
import com.zalmeVio.gunSound.activity.MessageBellActivity;
import com.zalmeVio.gunSound.menu.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.Launcher;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, local ringtone list and exit dialog of com.zalmeVio.gunSound. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static final File HOME = new File("/sdcard/com.messagebell.gunSound");

	@Before
	public void setUp() {
		Phone.setUp();
		Phone.clean(HOME);
	}

	@Test
	public void mainScreenShowsTheTabsOpensRecordWindowAndInflatesMenu() {
		// recordWindow 2 opens on tab index 2, Downloads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("recordWindow", 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

		assertEquals(Arrays.asList("Ringtones", "Categories", "Downloads", "Apps"), Launcher.tabTitles(main));
		assertEquals(2, main.getTabHost().getCurrentTab());
		RoboMenu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle());
	}

	@Test
	public void firstRunCopiesBundledRingtonesAndLaterRunsListTheFolder() {
		ListView list = startLocalRingtones().findViewById(R.id.lvMessageBell);
		// A clean HOME makes the app copy its three bundled ringtones, with BellTone listed first.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("wav | BellTone | Size 11.00K", Launcher.texts(list.getAdapter().getView(0, null, list)));
		assertTrue(new File(HOME, "rings/ChimeTone.wav").length() > 0);

		// A later start lists the folder as it is and does not copy again, so deleting LowBeep
		// leaves two rows.
		new File(HOME, "rings/LowBeep.wav").delete();
		list = Robolectric.buildActivity(MessageBellActivity.class).setup().get().findViewById(R.id.lvMessageBell);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void noSdCardShowsWarningAndListsNothing() {
		// Without a card, the list gets no adapter and warnwords is shown.
		Phone.removeSdCard();
		ListView list = startLocalRingtones().findViewById(R.id.lvMessageBell);
		assertNull(list.getAdapter());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.warnwords), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyAsksToQuitOrToRateFirst() {
		MessageBellActivity screen = startLocalRingtones();
		pressBack(screen);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(screen.isFinishing());
		// The positive button quits without starting any activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.run(0);
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen = startLocalRingtones();
		pressBack(screen);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button opens a details URI for the app's own package, then finishes.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.run(0);
		assertEquals("market://details?id=com.zalmeVio.gunSound", shadowOf(screen).getNextStartedActivity().getDataString());
		assertTrue(screen.isFinishing());

		CategoryBellActivity categories = Robolectric.buildActivity(CategoryBellActivity.class).setup().get();
		Phone.settle(10000);
		// On the categories screen, back does not finish the activity.
		pressBack(categories);
		assertFalse(categories.isFinishing());

		// a phone without a market app: rating only quits
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		screen = startLocalRingtones();
		pressBack(screen);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.run(0);
		assertTrue(screen.isFinishing());
	}

	/** Presses and releases the back key, as the phone does. */
	private static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private MessageBellActivity startLocalRingtones() {
		// The same start sequence as the other test classes: full lifecycle, then
		// Phone.settle(10000).
		MessageBellActivity screen = Robolectric.buildActivity(MessageBellActivity.class).setup().get();
		Phone.settle(10000);
		return screen;
	}
}
