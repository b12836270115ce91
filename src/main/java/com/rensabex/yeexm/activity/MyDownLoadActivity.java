/*
 * Lists the files in the "download" folder on external storage and lets one be set as a contact's
 * ringtone. The list is rebuilt in onResume rather than onCreate, so files added or removed while
 * the activity was away show on return, and an empty or missing folder clears the list view. Each
 * rebuilt adapter is also published in AppConstants.myDownLoadAdapter. onActivityResult handles
 * the contact picked for request code 1 and writes the matching media store audio URI into that
 * contact's custom_ringtone column.
 */
package com.rensabex.yeexm.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;

import com.rensabex.yeexm.R;
import com.rensabex.yeexm.ads.AdsActivityDownload;
import com.rensabex.yeexm.utils.AppConstants;
import com.rensabex.yeexm.utils.CommonMethods;
import com.rensabex.yeexm.utils.ExitDialog;
import com.rensabex.yeexm.utils.MyDownLoadAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDownLoadActivity extends AdsActivityDownload {
	private ListView lvDownLoadBell;
	private List<Map<String, Object>> mList;
	private MyDownLoadAdapter myDownLoadAdapter = null;

	private String strFileLocation = "";
	private String strSuccMessage = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydownload);
		findView();
	}

	protected void onResume() {
		AppConstants.activityRunning = this;
		// Rebuilds the list on every return, creating a new adapter each time.
		initDate();
		super.onResume();
	}

	private void findView() {
		lvDownLoadBell = (ListView) findViewById(R.id.lvDownLoadBell);
	}

	private void initDate() {
		mList = getDownLoadBell();
		if (mList != null) {
			myDownLoadAdapter = new MyDownLoadAdapter(this, mList, new String[] { "bellName", "bellSize", "bellPath", "bellMineType" });
			lvDownLoadBell.setAdapter(myDownLoadAdapter);
			AppConstants.myDownLoadAdapter = myDownLoadAdapter;
		} else {
			// no downloads left: the list empties
			lvDownLoadBell.setAdapter(null);
		}

	}

	// 读取download目录下的铃声，目录为空或不存在时返回null
	private List<Map<String, Object>> getDownLoadBell() {
		File file = new File(AppConstants.SDCARD_PATH + File.separator + "download");
		List<Map<String, Object>> mmList = null;

		// The checks short-circuit, so listFiles runs only on an existing directory, and the
		// result stays null when it has no entries.
		if (file.exists() && file.isDirectory() && file.listFiles().length > 0) {
			File[] bellFiles = file.listFiles();
			mmList = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < bellFiles.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Names split at the first dot: "song.remix.mp3" gives name "song" and type
				// "remix.mp3"; a name with no dot makes substring(0, -1) throw, and nothing here
				// catches it.
				map.put("bellName", bellFiles[i].getName().substring(0, bellFiles[i].getName().indexOf("."))); // 去掉后缀名
																												// 只显示铃声名字
				map.put("bellSize", getString(R.string.sizes) + " " + CommonMethods.FormetFileSize(bellFiles[i].length() / 1024));
				map.put("bellPath", bellFiles[i].getPath());
				map.put("bellMineType", bellFiles[i].getName().substring(bellFiles[i].getName().indexOf(".") + 1, bellFiles[i].getName().length()));
				mmList.add(map);
			}
		}
		return mmList;
	}

	protected void onPause() {
		AppConstants.mediaPlayer.stop(); // 停止播放铃声
		super.onPause();
	}

	/**
	 * For request code 1, bellPath loses its first character and is cut to start at "com.", then
	 * matched against the end of media store _data paths; the number after the last "/" of the
	 * picked contact URI is the contact id, e.g. ".../42" gives 42. bellPath must contain "com."
	 * after its first character, or substring throws.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && data != null) {
			Uri uri = data.getData();
			strFileLocation = AppConstants.bellPath;
			strSuccMessage = "Set ringtone successfully!";

			Log.v("RingLog", "strFile before = " + strFileLocation);

			strFileLocation = strFileLocation.substring(1);
			int iIndex = strFileLocation.indexOf("com.");
			strFileLocation = strFileLocation.substring(iIndex);

			Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data like ?", new String[] { "%" + strFileLocation }, null);
			Log.v("RingLog", "strFile after  = " + strFileLocation);
			Log.v("RingLog", "strFile cursor.getCount() = " + cursor.getCount());

			// An empty result only shows a message; the contact is left unchanged.
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				int id = cursor.getInt(0);
				cursor.close();
				Uri localUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				Long lConstant = Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/") + 1, uri.toString().length()));

				assignRingtone2Contact(this, localUri, Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/") + 1, uri.toString().length())));
				Log.v("ContactLog", "lConstant = " + lConstant);
				Toast.makeText(this, strSuccMessage, Toast.LENGTH_LONG).show();
			} else {// 如果数据库刷新没完成 用户点击较快
				cursor.close();
				String strTmp = "Ringtone file can not allocated";
				Log.v("RingLog", strTmp);
				Toast.makeText(this, strTmp, 1000).show();

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On Eclair and later the contacts row with this _id is updated; earlier, the id is appended
	 * to the people URI.
	 */
	private void assignRingtone2Contact(Context context, Uri mRingUri, long strID) {
		// 利用ContentValues对象来存储要更新的数据
		ContentValues localContentValues = new ContentValues();
		// 将联系人的铃声设置为指定的铃声
		localContentValues.put("custom_ringtone", mRingUri.toString());
		if (isEclairOrLater()) {
			Uri localUri = Uri.parse("content://com.android.contacts/contacts");
			getContentResolver().update(localUri, localContentValues, "_id" + "=" + strID, null);
		} else {
			Uri localUri = Uri.withAppendedPath(getContactUri(), "" + strID);
			getContentResolver().update(localUri, localContentValues, null, null);
		}
	}

	private Uri getContactUri() {
		Uri localUri = null;
		if (isEclairOrLater()) {
			localUri = Uri.parse("content://com.android.contacts/contacts");
		} else {
			localUri = Uri.parse("content://contacts/people");
		}
		return localUri;
	}

	private boolean isEclairOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	/**
	 * @Description: 按返回键弹出退出对话框
	 * @param keyCode
	 *            键盘编码
	 * @param event
	 *            keyevent事件
	 * @return boolean
	 */

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed to show the exit dialog instead of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // Back键
			new ExitDialog(this).showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
