/*
 * Lists the files in the download folder on the SD card and binds them to a ListView each time the
 * screen resumes, so downloads finished while the screen was away show up on return.
 * getDownLoadBell turns each file into a map of name, size, path and type, and initDate binds the
 * result through a MyDownLoadAdapter that is also stored in AppConstants. Setting a file as a
 * contact's ringtone comes back through onActivityResult, which finds the file in the media store
 * and writes its URI into the contact's custom ringtone.
 */
package com.zalmeVio.gunSound.activity;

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

import com.zalmeVio.gunSound.R;
import com.zalmeVio.gunSound.ads.AdsActivityDownload;
import com.zalmeVio.gunSound.utils.AppConstants;
import com.zalmeVio.gunSound.utils.CommonMethods;
import com.zalmeVio.gunSound.utils.ExitDialog;
import com.zalmeVio.gunSound.utils.MyDownLoadAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载列表目录
 */
public class MyDownLoadActivity extends AdsActivityDownload {

	/** 字符串对象用来存放下载音频列表 */
	private List<Map<String, Object>> mList;
	/** 声明变量存放铃声列表 */
	private ListView lvDownLoadBell;
	/** 我的下载列表Adapter **/
	private MyDownLoadAdapter myDownLoadAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydownload);
		findView();

	}

	@Override
	protected void onResume() {
		AppConstants.activityRunning = this;
		// Rebuilding here rather than in onCreate picks up files added since the last visit.
		initDate();
		super.onResume();
	}

	/** 获取界面控件组件 */
	private void findView() {
		lvDownLoadBell = (ListView) findViewById(R.id.lvDownLoadBell);
	}

	/** 初始化数据 */
	private void initDate() {
		mList = getDownLoadBell();
		if (mList != null) {
			myDownLoadAdapter = new MyDownLoadAdapter(this, mList, new String[] {
					"bellName", "bellSize", "bellPath", "bellMineType" });
			lvDownLoadBell.setAdapter(myDownLoadAdapter);
			AppConstants.myDownLoadAdapter = myDownLoadAdapter;
		} else {
			// no downloads left: the list empties
			lvDownLoadBell.setAdapter(null);
		}
	}

	/**
	 * 获取当前已下载完成的铃声列表
	 */
	private List<Map<String, Object>> getDownLoadBell() {
		// Returns null, not an empty list, when the folder is missing, is not a directory or holds
		// no files; initDate uses that null to clear the list.
		List<Map<String, Object>> mmList = null;
		File file = new File(AppConstants.SDCARD_PATH + File.separator + "download");
		if (file.exists() && file.isDirectory()) {
			int nCount = file.listFiles().length;
			if (nCount > 0) {
				File[] bellFiles = file.listFiles();
				mmList = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < bellFiles.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// Name and type are split at the first dot, so "a.b.mp3" gives name "a" and
					// type "b.mp3".
					map.put("bellName", bellFiles[i].getName().substring(0,
							bellFiles[i].getName().indexOf(".")));
					// The byte length is divided by 1024 with integer division before formatting,
					// so 3000 bytes pass 2.
					map.put("bellSize", getString(R.string.sizes) + " "
							+ CommonMethods.FormetFileSize( bellFiles[i].length() / 1024));
					map.put("bellPath", bellFiles[i].getPath());
					map.put(
							"bellMineType",
							bellFiles[i].getName().substring(
									bellFiles[i].getName().indexOf(".") + 1,
									bellFiles[i].getName().length()));
					mmList.add(map);
				}
			}
		}
		return mmList;
	}

	@Override
	protected void onPause() {
		// Stops the shared player so a preview ends when the screen is left.
		AppConstants.mediaPlayer.stop();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && data != null) {
			Uri uri = data.getData();
			strFileLocation = AppConstants.bellPath;
			strSuccMessage = "Set ringtone successfully!";
			Log.v("Ming", "strFile before = " + strFileLocation);
			// This uses the same suffix match as the ringtone list: it drops the first character,
			// keeps the path from "com." onward, and matches media paths ending with that suffix.
			strFileLocation = strFileLocation.substring(1);
			int iIndex = strFileLocation.indexOf("com.");
			strFileLocation = strFileLocation.substring(iIndex);

			Cursor cursor = this.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Audio.Media.DATA + " like ?",
					new String[] { "%" + strFileLocation }, null);
			Log.v("Ming", "strFile after  = " + strFileLocation);
			Log.v("Ming", "strFile cursor.getCount() = " + cursor.getCount());
			if (cursor.getCount() > 0) {
				/**
				 * 先声明一个ID 变量，然后当移动动标到第一项时 赋值 。然后更新联系人的铃声。
				 */
				cursor.moveToFirst();
				// Column 0 of the first match is used as the media id for the audio URI.
				int id = cursor.getInt(0);
				cursor.close();
				Uri mRingUri = Uri.withAppendedPath(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""
								+ id);
				// The contact id is the last segment of the returned URI; ".../contacts/7" gives
				// 7.
				Long lConstant = Long.parseLong(uri.toString().substring(
						uri.toString().lastIndexOf("/") + 1,
						uri.toString().length()));

				assignRingtone2Contact(this, mRingUri, Long.parseLong(uri
						.toString().substring(
								uri.toString().lastIndexOf("/") + 1,
								uri.toString().length())));
				Log.v("laolao", "lConstant = " + lConstant);
				Toast.makeText(this, strSuccMessage, Toast.LENGTH_LONG).show();
			} else {
				// No media entry matched, so no contact is updated.
				cursor.close();
				String strTmp = "Ringtone file can not allocated";
				Log.v("Ming", strTmp);
				Toast.makeText(this, strTmp, 1000).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the audio URI to custom_ringtone, through the contacts table with an _id filter on
	 * Eclair or later, otherwise through the people row addressed by the id.
	 */
	private void assignRingtone2Contact(Context context, Uri mRingUri,
			long strID) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("custom_ringtone", mRingUri.toString());
		if (isEclairOrLater()) {
			Uri localUri = Uri.parse("content://com.android.contacts/contacts");
			getContentResolver().update(localUri, localContentValues,
					"_id=" + strID, null);
		} else {
			Uri localUri = Uri.withAppendedPath(getContactUri(), strID + "");
			getContentResolver().update(localUri, localContentValues, null,
					null);
		}
	}

	private Uri getContactUri() {
		Uri localUri;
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
	 * These fields are filled in by onActivityResult before the query and the success message.
	 */
	private String strFileLocation = "";
	private String strSuccMessage = "";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key shows the exit dialog and is consumed instead of closing the screen.
			new ExitDialog(MyDownLoadActivity.this).showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
