/*
 * Stand-in for the phone's launcher and its user (the start of each app): sets up the phone,
 * starts the launcher activity named in the app's manifest with the "recordWindow" extra from
 * -Dtab (default 0), and prints what is on the screen. Robolectric's TabHost does not embed the
 * tab activities, so the launcher starts the chosen tab's intent as the phone would.
 *
 * -Dtap=STEP,STEP,... then acts as the user, printing the screen after each step:
 *   N             tap row N of the screen's list or grid
 *   N:id          tap the view with that id name in row N (e.g. 0:btnPlay, 0:btnSetting)
 *   option:N      tap option N of the dialog's list
 *   yes, no      the showing alert dialog's positive or negative button
 *   id:name       tap the view with that id name in the showing dialog or on the screen
 *   menu          choose the first item of the screen's options menu
 *   back          press the back key (the showing dialog gets it, else the screen)
 *   key:NAME      press another key, e.g. key:VOLUME_UP
 *   link:URL      follow a link of the screen's web page
 *   image         tap the first image on the screen (the web page's back image)
 *   wait:MS       let MS milliseconds pass on the phone
 * A screen of the app that a step opens becomes the screen; the contact picker is answered with
 * content://com.android.contacts/contacts/1; any other intent is printed.
 *
 * Run: mvn -q test -Dtest=Launcher [-Dtab=N] [-Dtap=...]   (once per app, one after the other)
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private int toasts;

	@Test
	public void start() throws Exception {
		Phone.setUp();
		Context context = RuntimeEnvironment.getApplication();
		int tab = Integer.getInteger("tab", 0);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launch.putExtra("recordWindow", tab);
		Activity main = open(launch);

		System.out.println("== " + context.getPackageName() + ": " + main.getClass().getSimpleName());
		TabHost host = ((TabActivity) main).getTabHost();
		List<String> titles = tabTitles((TabActivity) main);
		for (int i = 0; i < titles.size(); i++) {
			System.out.println((i == host.getCurrentTab() ? " [tab] " : "  tab  ") + titles.get(i));
		}
		Activity screen = open(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
		Phone.settle(15000);
		show(screen);
		for (String step : System.getProperty("tap", "").split(",")) {
			if (!step.trim().isEmpty()) {
				System.out.println("-- " + step.trim());
				screen = follow(screen, tap(screen, step.trim()));
				Phone.settle(15000);
				show(screen);
			}
		}
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** Does one step as the user; gives the screen that holds the activity it may have started. */
	private static Activity tap(Activity screen, String step) {
		String[] parts = step.split(":", 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		boolean dialogShows = dialog != null && dialog.isShowing();
		if (step.equals("yes") || step.equals("no")) {
			((AlertDialog) dialog).getButton(step.equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
					.performClick();
		} else if (parts[0].equals("option")) {
			ListView options = first(dialog.getWindow().getDecorView(), ListView.class);
			int option = Integer.parseInt(parts[1]);
			options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
		} else if (parts[0].equals("id")) {
			// performClick runs a view's click listener even when the view is disabled, which a
			// tap on a phone would not do; the row and image steps below act the same way.
			View view = dialogShows ? dialog.findViewById(id(screen, parts[1])) : null;
			(view != null ? view : screen.findViewById(id(screen, parts[1]))).performClick();
		} else if (step.equals("menu")) {
			RoboMenu menu = new RoboMenu(screen);
			// onPrepareOptionsMenu is never called here, unlike on a phone, so any items it would
			// hide or change stay as onCreateOptionsMenu left them.
			screen.onCreateOptionsMenu(menu);
			screen.onOptionsItemSelected(menu.getItem(0));
		} else if (step.equals("back") || parts[0].equals("key")) {
			int key = step.equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString("KEYCODE_" + parts[1]);
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				if (dialogShows) {
					dialog.dispatchKeyEvent(new KeyEvent(action, key));
				} else {
					screen.dispatchKeyEvent(new KeyEvent(action, key));
				}
			}
		} else if (step.equals("image")) {
			first(screen.getWindow().getDecorView(), ImageView.class).performClick();
		} else if (parts[0].equals("link")) {
			WebView web = first(screen.getWindow().getDecorView(), WebView.class);
			// The client's answer is ignored. Where it returns false, a WebView would load the
			// link itself, but here the page stays as it was.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, parts[1]);
		} else if (parts[0].equals("wait")) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
			Phone.run(Long.parseLong(parts[1]));
		} else {
			AbsListView list = first(screen.getWindow().getDecorView(), AbsListView.class);
			int row = Integer.parseInt(parts[0]);
			View view = list.getAdapter().getView(row, null, list);
			if (parts.length == 1) {
				list.performItemClick(view, row, row);
			} else {
				view.findViewById(id(screen, parts[1])).performClick();
			}
		}
		Phone.run(0);
		return screen;
	}

	/** Handles what the step started: another screen of the app, the contact picker, or the outside. */
	private static Activity follow(Activity screen, Activity current) throws ClassNotFoundException {
		ShadowActivity shadow = shadowOf(screen);
		// Robolectric keeps each started intent in two queues: take it from both.
		ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
		shadow.getNextStartedActivity();
		if (forResult != null && Intent.ACTION_PICK.equals(forResult.intent.getAction())) {
			shadow.receiveResult(forResult.intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
			List<ShadowContentResolver.UpdateStatement> updates = shadowOf(screen.getContentResolver()).getUpdateStatements();
			if (!updates.isEmpty()) {
				ShadowContentResolver.UpdateStatement update = updates.get(updates.size() - 1);
				System.out.println("   contacts: " + update.getUri() + " where " + update.getWhere() + " set "
						+ update.getContentValues());
			}
			return current;
		}
		if (forResult == null) {
			return current;
		}
		Intent started = forResult.intent;
		if (started.getComponent() != null && started.getComponent().getPackageName().equals(screen.getPackageName())) {
			return open(started);
		}
		System.out.println("   opens: " + started.getAction() + " " + started.getDataString());
		return current;
	}

	private static int id(Activity screen, String name) {
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}

	/** The titles of a TabActivity's tabs: Robolectric's TabHost keeps its specs in a list of its own. */
	public static List<String> tabTitles(TabActivity activity) {
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(activity.getTabHost()), "tabSpecs");
		List<String> titles = new ArrayList<String>();
		for (TabHost.TabSpec spec : specs) {
			titles.add(texts(shadowOf(spec).getIndicatorAsView()));
		}
		return titles;
	}

	/** Prints the screen's name, the rows of its lists and grids, a showing dialog and a new toast. */
	private void show(Activity screen) {
		System.out.println("== screen " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
		List<AbsListView> lists = new ArrayList<AbsListView>();
		collect(screen.getWindow().getDecorView(), lists);
		for (AbsListView list : lists) {
			int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
			System.out.println("   " + count + " rows");
			for (int i = 0; i < count; i++) {
				System.out.println("   " + texts(list.getAdapter().getView(i, null, list)));
			}
		}
		WebView web = first(screen.getWindow().getDecorView(), WebView.class);
		if (web != null) {
			System.out.println("   web page: " + web.getUrl() + ", back image "
					+ (first(screen.getWindow().getDecorView(), ImageView.class).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void collect(View view, List<AbsListView> lists) {
		if (view instanceof AbsListView) {
			lists.add((AbsListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), lists);
			}
		}
	}

	/** The first view of the given type in a view tree, in tree order. */
	private static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts a view shows, in order, joined by " | "; a list's rows in brackets. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		texts(view, out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
		} else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
			out.append(out.length() > 0 ? " | " : "").append(((ProgressBar) view).getProgress()).append("%");
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				out.append(out.length() > 0 ? " | " : "").append("[").append(texts(list.getAdapter().getView(i, null, list))).append("]");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
