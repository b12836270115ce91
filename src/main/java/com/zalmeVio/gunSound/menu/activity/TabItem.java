package com.zalmeVio.gunSound.menu.activity;

import android.content.Intent;

/**
 * One tab of MainActivity: its icon, background, title and the intent of the screen it hosts.
 */
public class TabItem
{
	/**
	 * Only the constructor sets these fields, and nothing is checked, so a null title or intent is
	 * kept as given.
	 */
	private int icon;
	private int bg;
	private String title;
	private Intent intent;

	public TabItem(int icon, int bg, String title, Intent intent)
	{
		this.icon = icon;
		this.bg = bg;
		this.title = title;
		this.intent = intent;
	}

	public int getIcon()
	{
		return icon;
	}

	public int getBg()
	{
		return bg;
	}

	public String getTitle()
	{
		return title;
	}

	public Intent getIntent()
	{
		return intent;
	}
}
