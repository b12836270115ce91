/*
 * Shared app-wide values held as public statics: action codes 1 to 11 for ringtone operations,
 * storage and server path strings, supported file extensions, and mutable references (one
 * MediaPlayer, the running activity, list adapters, a view map and preview flags) that any class
 * can read or replace. They are plain static fields with no locking and last for the life of the
 * process.
 */
package com.rensabex.yeexm.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import com.rensabex.yeexm.activity.CategoryBellItemActivity;

import java.util.HashMap;
import java.util.Map;

public class AppConstants {

	public static int allNumRecords = 0;//总记录数
	/**
	 * The codes run 1 to 11 with no gaps or repeats, so each value names exactly one action.
	 */
	public final static int SET_TEL_BELL = 1;//设置电话铃声
	public final static int SET_SMS_BELL = 2;//设置短信铃声
	public final static int SET_ALA_BELL = 3;//设置闹钟铃声
	public final static int SET_TIN_BELL = 4;//试听铃声
	public final static int SET_DEL_BELL = 5;//删除铃声
	public final static int SET_PATH_BELL = 6;//设置状态
	public final static int SET_CANCLE = 7;//取消
	public final static int SET_LINKMAN_BELL = 8;//由头文件传过来值才显示的联系人铃声
	public final static int SET_DOWN_LOAD_BELL = 9;//下载电话铃声
	public final static int SET_DOWN_LOAD_PAUSE_OR_CONTINUE_BELL=10;//下载电话铃声--暂停或继续
	public final static int SET_DOWN_LOAD_DEL_BELL=11;//下载电话铃声--取消
	public static String bellPath;//铃声路径，传址过去，为了铃声的命名
	/**
	 * Created once when the class loads and shared by every user of this field.
	 */
	public static MediaPlayer mediaPlayer = new MediaPlayer();//播放器
	
	public final static String SDCARD_PATH = "/sdcard/com.messagebell.yeexm";//总路径
	
	public final static String  SOFTWARE_RECOMMEND="http://www.ringtones.example/maliRingtone/recommend/index.html";
	
	public static Activity activityRunning = null;//放正在运行的Activity
	
	public final static String BELL_URL = "http://www.ringtones.example/ringtone_lib2/";//服务器的更新地址
	
	public static CategoryBellItemActivity instance = null; //专辑铃声的Activity
	
	public static MyDownLoadAdapter myDownLoadAdapter = null;//下载铃声适配器
	public static MessageAdapter messageAdapter=null;//信息铃声的适配器
	/**
	 * Extensions are lower case and have no leading dot.
	 */
	public static String[] mineType = new String[]{"mp3","m4a","wav","amr","awb","wma","ogg"};//手机所支持的铃声类型
	
	/**
	 * A plain HashMap keyed by any object, with no locking.
	 */
	public static Map<Object,View> pViewMap = new HashMap<Object,View>();//状态对象
	
	public static View nowView = null;//当前试听按钮
	public static boolean flagPreview = true;//判断是否是开始状态
	
}
