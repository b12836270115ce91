/*
 * Stand-in for the phone's rule on protected broadcasts: only the system may send
 * ACTION_MEDIA_MOUNTED; when an app sends it, the phone throws a SecurityException, as Android
 * does since 4.4. Part of the phone stand-in; registered in robolectric.properties.
 */
package standin;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowProtectedBroadcasts extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		// Only this action is checked here; Android protects others too.
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			throw new SecurityException("Permission Denial: not allowed to send broadcast " + intent.getAction());
		}
		super.sendBroadcast(intent);
	}
}
