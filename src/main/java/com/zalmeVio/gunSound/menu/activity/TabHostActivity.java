/*
 * Base activity that builds a TabHost from subclass callbacks. onCreate sets the tab layout and
 * lets the subclass fill its data through prepare. It then calls initTabSpec, which adds one tab
 * per position using the abstract getters and setters. Subclasses supply the labels, icons,
 * backgrounds and tags, plus the intent that each tab launches.
 */
package com.zalmeVio.gunSound.menu.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zalmeVio.gunSound.R;

public abstract class TabHostActivity extends TabActivity {
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private LayoutInflater mLayoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setContentView(R.layout.menu_tab_host);

		mTabHost = getTabHost();
		mTabWidget = getTabWidget();
		mLayoutInflater = getLayoutInflater();

		// prepare must run before initTabSpec, because the tab count and per-position data come
		// from what the subclass sets up there.
		prepare();
		initTabSpec();
	}

	protected void prepare() {
	}

	private void initTabSpec() {
		TextView tvTabItem;
		ImageView imgTabItem;
		LinearLayout linearLayout;
		View view;
		int count = getTabItemCount();
		for (int i = 0; i < count; i++) {
			// A fresh indicator view is inflated for each tab, so no view is shared between tabs.
			view = mLayoutInflater.inflate(R.layout.menu_tab_item, null);
			tvTabItem = (TextView) view.findViewById(R.id.tab_item_tv);
			imgTabItem = (ImageView) view.findViewById(R.id.tab_item_img);
			linearLayout = (LinearLayout) view.findViewById(R.id.tabItemLin);
			setTabItemTextView(tvTabItem, i);
			setTabItemImageView(imgTabItem, i);
			setTabItem(linearLayout, i);
			String tabItemId = getTabItemId(i);
			TabHost.TabSpec ts = mTabHost.newTabSpec(tabItemId);
			ts.setIndicator(view);
			ts.setContent(getTabItemIntent(i));
			// Each tab hosts the activity started by its intent.
			mTabHost.addTab(ts);
		}
	}

	protected void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	protected void focusCurrentTab(int index) {
		mTabWidget.focusCurrentTab(index);
	}

	protected abstract int getTabItemCount();

	protected abstract String getTabItemId(int position);

	protected abstract Intent getTabItemIntent(int position);

	protected abstract void setTabItemImageView(ImageView imageView,
			int position);

	protected abstract void setTabItemTextView(TextView tvTabItem, int position);

	protected abstract void setTabItem(LinearLayout linearLayout, int position);
}
