/*
 * Main screen that builds four tabs (message, category, download and recommended software) on top
 * of TabHostActivity, then opens on the tab index passed in the launching intent. The base class
 * calls prepare to fill the tab list, then asks the getTabItem and setTabItem callbacks for each
 * position, so every callback reads the same list by index.
 */
package com.zalmeVio.gunSound.menu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeVio.gunSound.R;
import com.zalmeVio.gunSound.activity.CategoryBellActivity;
import com.zalmeVio.gunSound.activity.MessageBellActivity;
import com.zalmeVio.gunSound.activity.MyDownLoadActivity;
import com.zalmeVio.gunSound.activity.SoftwareRecommendActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TabHostActivity {
	private TabItem tabItem;
	private List<TabItem> mItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to the first tab when the extra is absent; by this point super.onCreate has
		// already added every tab, so the index refers to a real tab.
		int recordWindow = getIntent().getIntExtra("recordWindow", 0);
		setCurrentTab(recordWindow);
	}


	@Override
	protected void prepare() {
		// List order sets tab order, so index 0 is the message tab and 3 is the recommended
		// software tab.
		mItems = new ArrayList<TabItem>();
		tabItem = new TabItem(R.drawable.ic_action_bell,
				R.drawable.tab_bg_selector, getString(R.string.messagebell),
				new Intent(this, MessageBellActivity.class));
		mItems.add(tabItem);
		tabItem = new TabItem(R.drawable.ic_action_category,
				R.drawable.tab_bg_selector, getString(R.string.categorybell),
				new Intent(this, CategoryBellActivity.class));
		mItems.add(tabItem);
		tabItem = new TabItem(R.drawable.ic_action_download,
				R.drawable.tab_bg_selector, getString(R.string.mydownload),
				new Intent(this, MyDownLoadActivity.class));
		mItems.add(tabItem);
		tabItem = new TabItem(R.drawable.ic_action_recommend,
				R.drawable.tab_bg_selector, getString(R.string.softwarerecommend),
				new Intent(this, SoftwareRecommendActivity.class));
		mItems.add(tabItem);
		super.prepare();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	@Override
	protected int getTabItemCount() {
		// The count comes from the list filled in prepare, which must run before the base class
		// loops over the tabs.
		return mItems.size();
	}

	@Override
	protected void setTabItemImageView(ImageView imageView, int position) {
		imageView.setImageResource(mItems.get(position).getIcon());
	}

	@Override
	protected String getTabItemId(int position) {
		// Tab tags are just the position as text, so the download tab is tagged "2".
		return position + "";
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	@Override
	protected void setTabItemTextView(TextView tvTabItem, int position) {
		tvTabItem.setText(mItems.get(position).getTitle());
	}

	@Override
	protected void setTabItem(LinearLayout linearLayout, int position) {
		linearLayout.setBackgroundResource(mItems.get(position).getBg());
	}
}
