/*
 * Shows the ringtones kept in a rings folder on the SD card. When that folder does not exist yet,
 * it is first filled from the app's bundled assets on a background thread. Once the folder is
 * ready, getRingsList scans it into bellList with recordings at the top, and the result is bound
 * to the ListView through a MessageAdapter that is also published in AppConstants. Picking a
 * contact comes back through onActivityResult, which finds the chosen file in the media store and
 * writes its URI into that contact's custom ringtone. The options menu opens a recording dialog
 * that works on the same adapter and list.
 */
package com.zalmeVio.gunSound.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.Toast;

import com.zalmeVio.gunSound.R;
import com.zalmeVio.gunSound.ads.AdsActivityMessage;
import com.zalmeVio.gunSound.utils.AppConstants;
import com.zalmeVio.gunSound.utils.CommonMethods;
import com.zalmeVio.gunSound.utils.ExitDialog;
import com.zalmeVio.gunSound.utils.MessageAdapter;
import com.zalmeVio.gunSound.utils.MyRecordDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 铃声列表页面
 */
public class MessageBellActivity extends AdsActivityMessage {

	/** 声明变量存放铃声列表数据 */
	private List<Map<String, Object>> bellList = null;
	/** 声明变量存放铃声名字（sd卡） */
	private List<String> bellName = new ArrayList<String>();
	/** 声明变量存放获取sd卡下rings目录下的铃声 */
	private File[] ringsFiles;
	/** 铃声列表 */
	private ListView lvMessageBell;
	/** 铃声列表 Adapter **/
	private MessageAdapter messageAdapter;
	/** 声明变量存放录音dialog */
	private Dialog dialogRecord;
	/** 队铃声文件处理时的进程条 */
	private ProgressDialog progressDialog;
	/**
	 * Both are filled by onActivityResult: the path starts as AppConstants.bellPath and is cut
	 * down to the suffix used in the media store query.
	 */
	private String strFileLocation = "";
	private String strSuccMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagebell);
		findView();
		Log.v("Ming","MEssage bell called! ");
		init();
		// This dialog is shown only while assets are being copied; myHandler dismisses it once the
		// list is built, and cancelling it just dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.first));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialog.dismiss();
			}
		});
		progressDialog.setCanceledOnTouchOutside(false);
		if (CommonMethods.hasSDCard()) // 判断是否有sd卡
		{
			// A missing folder means copying first, so the list is built later in myHandler; an
			// existing folder is listed right away on this thread.
			if (!new File(AppConstants.SDCARD_PATH + File.separator + "rings").exists()) // 判断sd卡下是否存在铃声目录，不存在之则创建目录和文件
			{
				progressDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// 如果当前目录不存在，则逐级创建目录
							File desFile = new File(AppConstants.SDCARD_PATH
									+ File.separator + "rings");
							// This creates only the parent of rings; copyFile makes the rings
							// folder itself before its first write.
							desFile.getParentFile().mkdirs();
							// Listing the empty path returns the names at the root of the assets.
							String[] bellAssetsName = getAssets().list("");
							for (int i = 0; i < bellAssetsName.length; i++) {
								// Only names containing a dot are copied, split at the first dot:
								// "gun.mp3" becomes base "gun" and extension "mp3", which copyFile
								// joins again.
								if (bellAssetsName[i].contains(".")) {
									copyFile(
											bellAssetsName[i].substring(0,
													bellAssetsName[i]
															.indexOf(".")),
											bellAssetsName[i].substring(
													bellAssetsName[i]
															.indexOf(".") + 1,
													bellAssetsName[i].length()));
								}
							}
							// The empty message reaches myHandler on the thread that created it,
							// so the list is built there only after every asset has been copied.
							myHandler.sendMessage(new Message());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				getRingsList();
				// 设置listview的adpter
				messageAdapter = new MessageAdapter(MessageBellActivity.this,
						bellList, bellName, new String[] { "bellMineType",
								"bellName", "bellSize" });
				lvMessageBell.setAdapter(messageAdapter);
				AppConstants.messageAdapter = messageAdapter;
			}
		} else {
			Toast.makeText(this, getString(R.string.warnwords), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * The handler is created as a field while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch the ListView. It repeats the listing branch of
	 * onCreate and then closes the progress dialog.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getRingsList();
			// 设置listview的adpter
			messageAdapter = new MessageAdapter(MessageBellActivity.this,
					bellList, bellName, new String[] { "bellMineType",
							"bellName", "bellSize" });
			lvMessageBell.setAdapter(messageAdapter);
			AppConstants.messageAdapter = messageAdapter;
			progressDialog.dismiss();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		// Records this screen as the running activity in shared state.
		AppConstants.activityRunning = this;
		super.onResume();
	}


	@Override
	protected void onPause() {
		// Stops the shared player so a preview does not keep playing after the screen is left.
		AppConstants.mediaPlayer.stop();
		super.onPause();
	}

	/** 获取界面控件组件 */
	private void findView() {
		lvMessageBell = (ListView) findViewById(R.id.lvMessageBell);
	}

	/** 初始化基本数据 */
	private void init() {
		bellList = new ArrayList<Map<String, Object>>();
	}

	

	/**
	 * 获取sd卡下rings目录的铃声列表
	 */
	private void getRingsList() {
		// The folder is read in two passes. The first keeps non-recordings whose extension is
		// supported. The second puts each recording at the front of bellList and counts it in
		// allNumRecords, which is reset here first.
		try {
			AppConstants.allNumRecords = 0;
			File ringsFile = new File(AppConstants.SDCARD_PATH
					+ File.separator + "rings");
			ringsFiles = ringsFile.listFiles();
			/** 获取sd卡下rings目录下所有铃声的名字 */
			for (int i = 0; i < ringsFiles.length; i++) {
				// Names that begin with "Record" or with the checkrecord string are recordings and
				// are handled only by the second pass.
				if (!(ringsFiles[i].getName().startsWith("Record") || ringsFiles[i]
						.getName().startsWith(getString(R.string.checkrecord)))) {
					bellName.add(ringsFiles[i].getName());
				}
			}
			if (bellName != null) {
				/** 将支持类型的铃声加入列表 */
				for (int i = 0; i < bellName.size(); i++) {
					String mineType = getFileType(AppConstants.SDCARD_PATH + "rings"
							+ File.separator + bellName.get(i));
					// getFileType returns "error" for an unsupported extension, so such files
					// never reach bellList.
					if (!"error".equals(mineType)) {
						Map<String, Object> bellMap = new HashMap<String, Object>();
						bellMap.put("bellMineType", mineType);
						// The shown name is the part before the first dot.
						bellMap.put("bellName", bellName.get(i).substring(0,
								bellName.get(i).indexOf(".")));
						// Plain ringtones get "true" here, while recordings get null, which tells
						// the two kinds of entry apart.
						bellMap.put("bellAssetsName", "true");
						// The size is the length divided by 1024 with integer division, so a file
						// of 5000 bytes passes 4 to FormetFileSize.
						bellMap.put(
								"bellSize",
								getString(R.string.sizes)
										+ " "
										+ CommonMethods
												.FormetFileSize(new File(
														AppConstants.SDCARD_PATH
																+ File.separator
																+ "rings"
																+ File.separator
																+ bellName
																		.get(i))
														.length()
														/ 1024));
						bellList.add(bellMap);
					}
				}
				if (ringsFile.exists()) {
					for (int i = 0; i < ringsFiles.length; i++) {
						String strKeyName = "";
						if (ringsFiles[i].getName().startsWith("Record"))
							strKeyName = "Record";
						else if (ringsFiles[i].getName().startsWith(
								getString(R.string.checkrecord))) {
							strKeyName = getString(R.string.checkrecord);
						} else {
							continue;
						}
						if (ringsFiles[i].getName().startsWith(strKeyName)) {
							String fileName = ringsFiles[i].getName();
							Map<String, Object> bellMap = new HashMap<String, Object>();
							// The type is everything after the first dot of the file name.
							bellMap.put("bellMineType", fileName.substring(
									fileName.indexOf(".") + 1,
									fileName.length()));
							bellMap.put("bellName", strKeyName);
							// The time is rebuilt from the name with the prefix removed. Its first
							// 14 characters are split into groups of 4, 2 and 2 joined by sign0,
							// then two spaces, then 2, 2 and 2 joined by sign1; a remainder
							// "12345678901234.amr" gives 1234, 56, 78 and 90, 12, 34.
							bellMap.put(
									"bellRecordTime",
									fileName.replaceAll(strKeyName, "")
											.substring(0, 4)
											+ getString(R.string.sign0)
											+ fileName
													.replaceAll(strKeyName, "")
													.substring(4, 6)
											+ getString(R.string.sign0)
											+ fileName
													.replaceAll(strKeyName, "")
													.substring(6, 8)
											+ "  "
											+ fileName
													.replaceAll(strKeyName, "")
													.substring(8, 10)
											+ getString(R.string.sign1)
											+ fileName
													.replaceAll(strKeyName, "")
													.substring(10, 12)
											+ getString(R.string.sign1)
											+ fileName
													.replaceAll(strKeyName, "")
													.substring(12, 14));
							bellMap.put("bellAssetsName", null);
							bellMap.put(
									"bellSize",
									getString(R.string.sizes)
											+ " "
											+ CommonMethods
													.FormetFileSize(new File(
															AppConstants.SDCARD_PATH
																	+ File.separator
																	+ "rings"
																	+ File.separator
																	+ fileName)
															.length()
															/ 1024));
							// Inserting at index 0 puts recordings above the ringtones, with the
							// last recording in listFiles order ending up first.
							bellList.add(0, bellMap);
							AppConstants.allNumRecords++;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取音频的文件类型 */
	private String getFileType(String path) {
		String flag = "error";
		// Only the extension of the path matters: a path ending in "shot.mp3" yields "mp3", which
		// is returned only if AppConstants.mineType holds that exact string.
		String fileType = MimeTypeMap.getFileExtensionFromUrl(path);
		for (int i = 0; i < AppConstants.mineType.length; i++) {
			if (AppConstants.mineType[i].equals(fileType)) {
				flag = fileType; // 如果是支持的文件类型则返回文件类型
			}
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with data carries the picked contact; every result still reaches the
		// superclass at the end.
		if (requestCode == 1 && data != null) {
			Uri uri = data.getData();
			strFileLocation =  AppConstants.bellPath;
			strSuccMessage = "Set ringtone successfully!";
			Log.v("Ming", "strFile before = " + strFileLocation);
			// This drops the first character and keeps the path from the first "com." onward. For
			// "/a/com.b/c.mp3" that leaves "com.b/c.mp3", and the LIKE pattern "%com.b/c.mp3"
			// matches any media entry whose path ends with it.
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
				// Column 0 of the first match is taken as the media id that forms the audio
				// content URI.
				int id = cursor.getInt(0);
				cursor.close();
				Uri mRingUri = Uri.withAppendedPath(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""
								+ id);
				// The contact id is the last path segment of the returned URI, so
				// ".../contacts/42" gives 42.
				Long lConstant = Long.parseLong(uri.toString().substring(
						uri.toString().lastIndexOf("/") + 1,
						uri.toString().length()));

				assignRingtone2Contact(this, mRingUri, Long.parseLong(uri
						.toString().substring(
								uri.toString().lastIndexOf("/") + 1,
								uri.toString().length())));
				Log.v("laolao", "lConstant = " + lConstant);
				Toast.makeText(this, R.string.strTmp1, Toast.LENGTH_LONG)
						.show();
			} else {
				// No media entry matched, so no contact is changed and the user is told to try
				// again.
				cursor.close();
				String strTmp = "Refreshing media ,please try again later!";
				Log.v("Ming", strTmp);
				Toast.makeText(this, R.string.strTmp, 1000)
						.show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores the audio URI in the contact's custom_ringtone column. On Eclair or later this is an
	 * update on the contacts table filtered by _id; on older systems the row is addressed by
	 * appending the id to the people URI.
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

	protected void onActivityResult_old(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 1 && data != null) {
			Uri uri = data.getData();
			Uri contentProviderUri = Uri.parse(AppConstants.bellPath);
			CommonMethods.handleRingtonePicked(MessageBellActivity.this,
					contentProviderUri, Long.parseLong(uri.toString()
							.substring(uri.toString().lastIndexOf("/") + 1,
									uri.toString().length())));
			Toast.makeText(this, getString(R.string.setlinkman),
					Toast.LENGTH_LONG).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copy assets文件夹下面的文件到sd卡上面
	 * 
	 * @param bellAssetsName
	 *            文件名称
	 * @param mineType
	 *            扩展名
	 */
	private void copyFile(String bellAssetsName, String mineType) {
		// Copies one asset named base.extension into rings through an 8 KB buffer. Any exception
		// is only printed, so the caller goes on with the next asset.
		try {
			File file = new File(AppConstants.SDCARD_PATH
					+ File.separator + "rings" + File.separator + bellAssetsName
					+ "." + mineType);
			// Makes the rings folder on first use, since the caller creates only its parent.
			if (!file.exists()) {
				// 如果当前目录不存在，则逐级创建目录
				file.getParentFile().mkdirs();
			}
			InputStream inStream = getResources().getAssets().open(
					bellAssetsName + "." + mineType);
			OutputStream fs = new BufferedOutputStream(new FileOutputStream(
					AppConstants.SDCARD_PATH + File.separator + "rings"
							+ File.separator + bellAssetsName + "." + mineType));
			byte[] buffer = new byte[8192];
			int byteread = 0;
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();

		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the exit dialog instead of closing the screen, and returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new ExitDialog(MessageBellActivity.this).showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	

	/**
	 * Adds a single entry, the record item.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.record).setIcon(R.drawable.record);
		return true;
	}

	// The only menu item opens the record dialog.
	public boolean onOptionsItemSelected(MenuItem item) {
		// The dialog is given the adapter and list this screen shows, so the recording dialog
		// works on the same objects.
		dialogRecord = new MyRecordDialog.Builder(this).setView(getLayoutInflater().inflate(R.layout.myrecord, null))
				.setMessageAdapter(messageAdapter).setBellList(bellList).create();
		dialogRecord.show();
		return true;
	}
}
