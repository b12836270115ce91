/*
 * Stand-in for the phone: what a device gives the apps and Robolectric does not.
 * - The SD card, mounted at /sdcard: the external storage state and directory of the device.
 * - The media store (MediaStoreProvider) and the media scanner, which indexes the audio files of a
 *   file or folder on the card when an app broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for it. Apps
 *   may not send ACTION_MEDIA_MOUNTED (ShadowProtectedBroadcasts).
 * - Media durations for Robolectric's MediaPlayer, read from each file's WAV header (also of the
 *   files the ringtone library server serves, for streamed previews).
 * - The network: the ringtone library server (RingtoneServer) behind the HTTP proxy settings.
 */
package standin;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import dalvik.system.CloseGuard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
	public static final File SDCARD = new File("/sdcard");

	private Phone() {
	}

	/**
	 * Puts the phone in its ordinary state: SD card inserted and mounted, an empty media store,
	 * the media scanner listening, and media durations known.
	 */
	public static void setUp() {
		try {
			RingtoneServer.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		SDCARD.mkdirs();
		CloseGuard.setEnabled(false); // the media store's database lives as long as the test
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		IntentFilter scanFile = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanFile.addDataScheme("file");
		RuntimeEnvironment.getApplication().registerReceiver(new MediaScanner(), scanFile);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				String path = ReflectionHelpers.getField(source, "dataSource");
				int duration = wavDuration(path);
				// Only WAV files get a length here; any other file gives null, whereas a phone's
				// player knows the length of other formats too.
				return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
			}
		});
	}

	/**
	 * The length in milliseconds of a WAV file or of one the server serves (an http:// path),
	 * from its header; -1 when it is not a WAV stream.
	 */
	public static int wavDuration(String path) {
		try {
			InputStream in = path.startsWith("http://") ? new URL(path).openStream() : new FileInputStream(path);
			try {
				DataInputStream data = new DataInputStream(new BufferedInputStream(in));
				byte[] id = new byte[4];
				data.readFully(id);
				if (!"RIFF".equals(new String(id, "US-ASCII"))) {
					return -1;
				}
				data.skipBytes(8);
				long byteRate = 0;
				while (true) {
					data.readFully(id);
					int size = Integer.reverseBytes(data.readInt());
					String chunk = new String(id, "US-ASCII");
					if ("data".equals(chunk)) {
						return byteRate == 0 ? -1 : (int) (size * 1000L / byteRate);
					}
					if ("fmt ".equals(chunk)) {
						data.skipBytes(8);
						byteRate = Integer.reverseBytes(data.readInt()) & 0xffffffffL;
						size -= 12;
					}
					data.skipBytes(size + (size & 1));
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return -1;
		}
	}

	/** The media scanner: adds the card's audio files that the store does not hold yet. */
	static class MediaScanner extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only extensions in the app's own mineType list are indexed, and the title is the
			// file name without its extension, whereas a phone's scanner reads the title from the
			// file's tags.
			String[] types = ReflectionHelpers.getStaticField(
					ReflectionHelpers.loadClass(context.getClassLoader(), context.getPackageName() + ".utils.AppConstants"), "mineType");
			scan(context, new File(intent.getData().getPath()), Arrays.asList(types));
		}

		private void scan(Context context, File file, List<String> types) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					scan(context, child, types);
				}
				return;
			}
			String name = file.getName();
			String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
			if (!file.isFile() || !name.contains(".") || !types.contains(type)) {
				return;
			}
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
			Cursor cursor = context.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?",
					new String[] { file.getPath() }, null);
			boolean known = cursor.getCount() > 0;
			cursor.close();
			if (!known) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, file.getPath());
				values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + type);
				context.getContentResolver().insert(uri, values);
			}
		}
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
