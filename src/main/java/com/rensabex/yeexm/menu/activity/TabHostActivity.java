/*
 * Abstract base for a tabbed screen that hides the title bar, loads the tab host layout and builds
 * every tab from subclass callbacks. onCreate caches the TabHost, TabWidget and inflater, calls
 * the prepare hook, then initTabSpec. For each position up to getTabItemCount, initTabSpec
 * inflates a fresh indicator view, lets the subclass fill its text, image and background, and adds
 * a spec with the subclass's id and content Intent. setCurrentTab and focusCurrentTab use the
 * fields set in onCreate, so they only work after it.
 */
package com.rensabex.yeexm.menu.activity;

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

import com.rensabex.yeexm.R;

public abstract class TabHostActivity extends TabActivity
{
	private TabHost mTabHost;
	private LayoutInflater mLayoutInflater;
	private TabWidget mTabWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		// getTabHost and getTabWidget on the next lines read their views from this layout.
		setContentView(R.layout.menu_tab_host);

		mTabHost = getTabHost();
		mTabWidget = getTabWidget();
		mLayoutInflater = getLayoutInflater();

		// prepare runs first so the subclass's data exists when the callbacks in initTabSpec read
		// it.
		prepare();
		initTabSpec();

	}

	/**
	 * 该方法用来准备对象等
	 */
	protected void prepare()
	{
	}

	/**
	 * 向TabHost添加内容
	 */
	private void initTabSpec()
	{
		// The count is read once, before the first tab is built.
		for (int i = 0, len = getTabItemCount(); i < len; i++)
		{
			// Each tab gets its own inflated view; with a null parent the root's layout params are
			// not applied.
			View view = mLayoutInflater.inflate(R.layout.menu_tab_item, null);
			TextView tvTabItem = (TextView) view.findViewById(R.id.tab_item_tv);
			ImageView imgTabItem = (ImageView) view.findViewById(R.id.tab_item_img);
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.tabItemLin);
			setTabItemTextView(tvTabItem, i);//设置文本
			setTabItemImageView(imgTabItem, i);//设置图片
			setTabItem(linearLayout, i);

			String id = getTabItemId(i);
			
			//每个标签的id
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(id);
			tabSpec.setIndicator(view);
			// The Intent's activity is started inside the tab as its content.
			tabSpec.setContent(getTabItemIntent(i));
			mTabHost.addTab(tabSpec);
		}
	}
	
	/**
	 * 设置显示页
	 * @param index
	 */
	protected void setCurrentTab(int index)
	{
		mTabHost.setCurrentTab(index);
	}
	
	/**
	 * 设置某个页面为焦点页
	 * @param index
	 */
	protected void focusCurrentTab(int index)
	{
		mTabWidget.focusCurrentTab(index);
	}

	/**
	 * 获得当前的tab个数
	 */
	protected abstract int getTabItemCount();

	/**
	 * 设置tabItem的image显示
	 */
	protected abstract void setTabItemImageView(ImageView imageView, int position);

	/**
	 * 用来设置Tab的唯一Id
	 */
	protected abstract String getTabItemId(int position);

	/**
	 * 用来获得要设置的Tab的Intent内容
	 */
	protected abstract Intent getTabItemIntent(int position);

	/**
	 * 用来显示Tab的显示文本内容
	 */
	protected abstract void setTabItemTextView(TextView tvTabItem, int position);
	
	/**
	 * 设置tabItem的背景图片
	 */
	protected abstract void setTabItem(LinearLayout linearLayout, int position);
}
