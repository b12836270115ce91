/*
 * Stand-in for the phone's launcher (the start of each app): sets up the phone, starts the
 * launcher activity named in the app's manifest with the "recordWindow" extra from -Dtab
 * (default 0), and prints what is on the screen. Robolectric's TabHost does not embed the tab
 * activities, so the launcher starts the chosen tab's intent as the phone would.
 *
 * Run: mvn -q test -Dtest=Launcher [-Dtab=N]   (once per app, one after the other)
 */
package standin;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Phone.setUp();
		Context context = RuntimeEnvironment.getApplication();
		int tab = Integer.getInteger("tab", 0);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launch.putExtra("recordWindow", tab);
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		System.out.println("== " + context.getPackageName() + ": " + main.getClass().getSimpleName());
		TabHost host = ((TabActivity) main).getTabHost();
		List<String> titles = tabTitles((TabActivity) main);
		for (int i = 0; i < titles.size(); i++) {
			System.out.println((i == host.getCurrentTab() ? " [tab] " : "  tab  ") + titles.get(i));
		}
		Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		Activity screen = Robolectric.buildActivity(
				Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content).setup().get();
		Phone.settle(15000);
		show(screen);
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

	/** Prints the screen's title and the rows of its lists and grids. */
	static void show(Activity screen) {
		System.out.println("== screen " + screen.getClass().getSimpleName());
		List<AbsListView> lists = new ArrayList<AbsListView>();
		collect(screen.getWindow().getDecorView(), lists);
		for (AbsListView list : lists) {
			Adapter adapter = list.getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			System.out.println("   " + count + " rows");
			for (int i = 0; i < count; i++) {
				System.out.println("   " + texts(adapter.getView(i, null, list)));
			}
		}
		if (ShadowToast.getLatestToast() != null) {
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

	/** The texts a row shows, in order, joined by " | ". */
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
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
