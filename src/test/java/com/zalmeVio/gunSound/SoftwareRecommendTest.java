/*
 * A Robolectric test covers the app recommendation tab. It opens MainActivity with recordWindow 3
 * and builds the tab's activity from the current tab's intent. It then checks how the WebView
 * client routes links, how the back view works and what the back key does. The back view and the
 * WebView are found by position, as children 0 and 1 of the content root's first child, so a
 * change to that layout breaks setUp.
 */
package com.zalmeVio.gunSound;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalmeVio.gunSound.activity.SoftwareRecommendActivity;
import com.zalmeVio.gunSound.menu.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The software recommendation tab of com.zalmeVio.gunSound. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareRecommendTest {
	/**
	 * The first page the WebView must show; links within this site load in place.
	 */
	static final String HOME_PAGE = "http://www.ringtone-host.example/recommend/index.html";
	private SoftwareRecommendActivity screen;
	private WebView web;
	private View back;

	@Before
	public void setUp() {
		Phone.setUp();
		// recordWindow picks the starting tab; 3 is the fourth tab, Apps.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("recordWindow", 3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The tab's content is an intent, used here to build the activity on its own.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		screen = Robolectric.buildActivity(SoftwareRecommendActivity.class, tab).setup().get();
		ViewGroup content = screen.findViewById(android.R.id.content);
		back = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
	}

	@Test
	public void inSiteLinksStayAndStepBackOthersOpenOutside() {
		assertEquals(HOME_PAGE, web.getUrl());
		assertEquals(View.INVISIBLE, back.getVisibility());

		// An in-site link loads in the WebView, shows the back view and starts no activity.
		follow("http://www.ringtone-host.example/recommend/more.html");
		assertEquals("http://www.ringtone-host.example/recommend/more.html", web.getUrl());
		assertEquals(View.VISIBLE, back.getVisibility());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Off-site and mailto links are handed to an ACTION_VIEW activity instead of loading.
		follow("http://market.example/details?id=x");
		assertEquals("http://market.example/details?id=x", shadowOf(screen).getNextStartedActivity().getDataString());
		follow("mailto:apps@example.com");
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:apps@example.com", mail.getDataString());

		back.performClick();
		assertEquals(HOME_PAGE, web.getUrl());
		assertEquals(View.INVISIBLE, back.getVisibility());

		follow("http://www.ringtone-host.example/recommend/more.html");
		// A key other than back is not handled, and the page stays.
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals("http://www.ringtone-host.example/recommend/more.html", web.getUrl());
		// Back on a later page goes back and hides the back view. Back on the home page shows an
		// alert dialog instead.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(HOME_PAGE, web.getUrl());
		assertEquals(View.INVISIBLE, back.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private void follow(String url) {
		// Every link must be reported as handled, whether it loads in place or goes out.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
	}
}
