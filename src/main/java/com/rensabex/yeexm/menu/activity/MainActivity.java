/*
 * Builds a four-tab main screen on top of TabHostActivity. The base onCreate calls prepare, which
 * fills mItems with one TabItem per tab (icon, background, title and the Intent of the activity
 * shown in that tab), and then builds the tabs by calling getTabItemCount and the per-position
 * setters below, each of which reads mItems by index. After the tabs exist, onCreate selects the
 * one named by the "recordWindow" extra. mItems stays null until prepare runs, so none of the
 * callbacks can be used before it.
 */
package com.rensabex.yeexm.menu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensabex.yeexm.R;
import com.rensabex.yeexm.activity.CategoryBellActivity;
import com.rensabex.yeexm.activity.MessageBellActivity;
import com.rensabex.yeexm.activity.MyDownLoadActivity;
import com.rensabex.yeexm.activity.SoftwareRecommendActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TabHostActivity
{
	
	private List<TabItem> mItems;
	/**
	 * Scratch reference reused for each tab as it is built; only mItems keeps all four.
	 */
	private TabItem tabItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//系统启动，设置选中的默认页
		Intent intent = getIntent();
		// super.onCreate has already added the tabs, so this index refers to real tabs: 0 message,
		// 1 category, 2 download, 3 recommend; with no extra it falls back to 0.
		setCurrentTab(intent.getIntExtra("recordWindow", 0));
	}
	
	
	@Override
	protected void prepare()
	{
		// The order of add calls fixes each tab's position, which is also its id and its
		// recordWindow value.
		mItems = new ArrayList<TabItem>();
		//创建所有的标签栏对象
		tabItem = new TabItem(R.drawable.ic_action_bell, R.drawable.tab_bg_selector, getString(R.string.messagebell), new Intent(this, MessageBellActivity.class));
		mItems.add(tabItem);
		
		
		tabItem = new TabItem(R.drawable.ic_action_category, R.drawable.tab_bg_selector, getString(R.string.categorybell), new Intent(this, CategoryBellActivity.class));
		mItems.add(tabItem);
		
		
		tabItem = new TabItem(R.drawable.ic_action_download, R.drawable.tab_bg_selector, getString(R.string.mydownload), new Intent(this, MyDownLoadActivity.class));
		mItems.add(tabItem);
		
		
		tabItem = new TabItem(R.drawable.ic_action_recommend, R.drawable.tab_bg_selector, getString(R.string.softwarerecommend), new Intent(this, SoftwareRecommendActivity.class));
		mItems.add(tabItem);
		
		// The base prepare is empty, so calling it last changes nothing.
		super.prepare();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	protected int getTabItemCount()
	{
		// Returns 4 once prepare has run.
		return mItems.size();
	}

	@Override
	protected void setTabItemImageView(ImageView imageView, int position)
	{
		imageView.setImageResource(mItems.get(position).getIcon());		
	}

	@Override
	protected String getTabItemId(int position)
	{
		// The id is the position as text, e.g. "2" for the download tab, so ids are distinct.
		return position + "";
	}

	@Override
	protected Intent getTabItemIntent(int position)
	{
		return mItems.get(position).getIntent();
	}

	@Override
	protected void setTabItemTextView(TextView tvTabItem, int position)
	{
		tvTabItem.setText(mItems.get(position).getTitle());
	}
	
	@Override
	protected void setTabItem(LinearLayout linearLayout, int position)
	{
		linearLayout.setBackgroundResource(mItems.get(position).getBg());
	}
}
