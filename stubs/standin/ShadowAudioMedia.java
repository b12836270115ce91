/*
 * Stand-in for the media store's path rule of the Android versions these apps were written for:
 * a file on the SD card (the external storage directory) belongs to the external volume, any
 * other to the internal one. Today's rule only knows /storage/<volume> paths. Part of the phone
 * stand-in; registered in robolectric.properties.
 */
package standin;

import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.Audio.Media.class)
public class ShadowAudioMedia {

	@Implementation
	protected static Uri getContentUriForPath(String path) {
		return path.startsWith(Environment.getExternalStorageDirectory().getPath())
				? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
	}
}
