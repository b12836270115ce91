/*
 * Shared static state for the app. It holds action codes for ringtone operations, remote and local
 * paths, and the file extensions to scan for. It also keeps mutable globals such as the adapters,
 * the running activity and one MediaPlayer shared across screens.
 */
package com.zalmeVio.gunSound.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import com.zalmeVio.gunSound.activity.CategoryBellItemActivity;

import java.util.HashMap;
import java.util.Map;

public class AppConstants {
	
	/**
	 * The action codes run from 1 to 11 with no repeats, so each value identifies exactly one
	 * operation.
	 */
	public static final int SET_TEL_BELL = 1;//设置为来电
	public static final int SET_SMS_BELL = 2;//设置为短信通知
	public static final int SET_ALA_BELL = 3;//设置为闹钟
	public static final int SET_TIN_BELL = 4;//试听铃声
	public static final int SET_DEL_BELL = 5;//删除铃声
	public static final int SET_PATH_BELL = 6;//获取铃声路径
	public static final int SET_CANCLE = 7;//设置取消
	public static final int SET_LINKMAN_BELL = 8;//设置为联系人
	public static final int SET_DOWN_LOAD_BELL = 9;//设置下载铃声
	public static final int SET_DOWN_LOAD_PAUSE_OR_CONTINUE_BELL = 10;//设置下载铃声暂停或继续
	public static final int SET_DOWN_LOAD_DEL_BELL = 11;//删除下载铃声
	
	public static final String BELL_URL = "http://www.ringtones.example/ringtone_lib2/";
	public static final String SDCARD_PATH = "/sdcard/com.messagebell.gunSound";
	public static String bellPath;
	
	/**
	 * The extensions are stored without a leading dot.
	 */
	public static String[] mineType = { "mp3", "m4a", "wav", "amr", "awb", "wma",
		"ogg" };//铃声扫锚类型
	
	//推荐软件路径
	public static final String SOFTWARE_RECOMMEND = "http://www.ringtones.example/maliRingtone/recommend/index.html";
	
	public static MyDownLoadAdapter myDownLoadAdapter = null;
	public static MessageAdapter messageAdapter = null;
	public static int allNumRecords = 0;
	
	/**
	 * A single player is created when the class loads; every user of this field shares it, so
	 * starting playback in one place affects the others.
	 */
	public static MediaPlayer mediaPlayer=new MediaPlayer();
	
	public static Activity activityRunning = null;   //当前正在运行的Activity
	public static CategoryBellItemActivity instance = null;
	
	/**
	 * Maps an arbitrary key to a view; each entry stays until it is removed, which keeps that view
	 * reachable.
	 */
	public static  Map<Object,View> pViewMap = new HashMap<Object,View>();
	public static View nowView = null;
	
	public static boolean flagPreview = true;      //判断是不是试听状态
}
