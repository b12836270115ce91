/*
 * Stand-in for the phone: what a device gives the apps and Robolectric does not.
 * - The SD card, mounted at /sdcard: the external storage state and directory of the device.
 */
package standin;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
	public static final File SDCARD = new File("/sdcard");

	private Phone() {
	}

	/** Puts the phone in its ordinary state: SD card inserted and mounted. */
	public static void setUp() {
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static void removeSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
	}

	/** Runs the main looper until no progress dialog shows any more, for at most the given time. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (!(dialog instanceof android.app.ProgressDialog) || !dialog.isShowing()) {
				return;
			}
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper while the given time passes, so worker threads can post to it. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Deletes a folder of the SD card with all it holds. */
	public static void clean(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				clean(child);
			}
		}
		file.delete();
	}
}
