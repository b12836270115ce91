/*
 * Stand-in for the phone's web engine as far as page history goes: every page a WebView loads
 * enters its back history, as a real browser's does, so canGoBack() and goBack() work. No page is
 * fetched or drawn. Part of the phone stand-in; registered in robolectric.properties.
 */
package standin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowBrowser extends ShadowWebView {

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		pushEntryToHistory(url);
	}
}
