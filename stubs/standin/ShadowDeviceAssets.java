/*
 * Stand-in for the device's asset listing: on a phone, AssetManager.list("") names the entries at
 * the top of the assets (the framework's own come as folder names, such as "images"), while
 * Robolectric's also names the files inside the framework's folders ("images/x.png"). This keeps
 * each listing to its own level. Part of the phone stand-in; registered in robolectric.properties.
 */
package standin;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowDeviceAssets extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
		if (names == null) {
			return null;
		}
		Set<String> level = new LinkedHashSet<String>();
		for (String name : names) {
			level.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
		}
		return level.toArray(new String[0]);
	}
}
