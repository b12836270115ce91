/*
 * Shows the ringtones and voice recordings kept in a "rings" folder on external storage, and lets
 * one be set as a contact's ringtone. When that folder is missing, onCreate shows a progress
 * dialog and a worker thread copies each asset whose name has a dot into it, then posts an empty
 * message. myHandler, created on the main thread, then runs getRingsList, builds the
 * MessageAdapter and dismisses the dialog; when the folder exists the same list is built at once.
 * The adapter is also published in AppConstants.messageAdapter, and bellList is handed to the
 * record dialog so both work on the same rows.
 */
package com.rensabex.yeexm.activity;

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

import com.rensabex.yeexm.R;
import com.rensabex.yeexm.ads.AdsActivityMessage;
import com.rensabex.yeexm.utils.AppConstants;
import com.rensabex.yeexm.utils.CommonMethods;
import com.rensabex.yeexm.utils.ExitDialog;
import com.rensabex.yeexm.utils.MessageAdapter;
import com.rensabex.yeexm.utils.MyRecordDialog;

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

public class MessageBellActivity extends AdsActivityMessage {
	private ListView lvMessageBell;
	/**
	 * Rows for the list, one map per entry; recordings are inserted at the front and rings
	 * appended. The same list object goes to the adapter and to the record dialog, so replacing it
	 * would leave them on the old list.
	 */
	private List<Map<String, Object>> bellList = null;
	private File[] ringsFiles;
	/**
	 * File names, with extension, of the non-recording files in the rings folder; getRingsList
	 * appends to it and the adapter also receives it.
	 */
	private List<String> bellName = new ArrayList<String>();
	private MessageAdapter messageAdapter;
	//第一次运行程序,要拷贝铃声到sd卡，否则直接显示
	private ProgressDialog progressDialog;
	private Dialog dialogRecord;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the list view after the copy thread finishes; progressDialog is assigned
	 * before that thread starts.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			getRingsList();
			messageAdapter = new MessageAdapter(MessageBellActivity.this, bellList, bellName, new String[] { "bellMineType", "bellName", "bellSize" });
			lvMessageBell.setAdapter(messageAdapter);
			AppConstants.messageAdapter = messageAdapter;
			progressDialog.dismiss();
			// 通过getRingsList 获取到bellList ，设置给adapter
			// 用setAdapter 设置给listview 完成
			super.handleMessage(msg);
		}
	};
	private String strFileLocation = "";
	private String strSuccMessage = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagebell);
		findView();
		Log.v("RingLog", "MEssage bell called! ");

		init();
		// 显示进度Dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.first));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialog.dismiss();
			}
		});
		progressDialog.setCanceledOnTouchOutside(false);

		// Without external storage only a warning toast shows, and the list view gets no adapter.
		if (CommonMethods.hasSDCard()) {// 如果sd卡存在
			File fileRing = new File(AppConstants.SDCARD_PATH + File.separator + "rings");
			if (!fileRing.exists()) { // 不存在，则运行的时候自动创建rings文件夹，并且拷贝铃声文件到该文件夹下
				progressDialog.show();
				new Thread(new Runnable() {
					public void run() {
						File file = null;
						try {
							file = new File(AppConstants.SDCARD_PATH + File.separator + "rings");
							// This creates the parent of the rings folder; the folder itself
							// appears when copyFile makes each target file's parent directories.
							file.getParentFile().mkdirs();
							// 获得assets目录下面铃声名字
							String[] bellAssetsName = getAssets().list("");
							// Example: "bigFish.mp3" is split at its first dot into "bigFish" and
							// "mp3", which copyFile joins back into the same name; names without a
							// dot are skipped.
							for (int i = 0; i < bellAssetsName.length; i++) {
								if (bellAssetsName[i].contains(".")) {// 截取assets目录下的铃声
																		// 去掉后缀名
									copyFile(bellAssetsName[i].substring(0, bellAssetsName[i].indexOf(".")),
											bellAssetsName[i].substring(bellAssetsName[i].indexOf(".") + 1, bellAssetsName[i].length()));
								}
							}
							// Sent after every asset has been tried, since copyFile swallows its
							// own errors; if listing the assets throws, no message is sent and the
							// dialog stays until cancelled.
							myHandler.sendMessage(new Message());
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}).start();
			} else {

				getRingsList();
				// 通过getRingsList 获取到bellList ，设置给adapter
				// 用setAdapter 设置给listview 完成
				messageAdapter = new MessageAdapter(this, bellList, bellName, new String[] { "bellMineType", "bellName", "bellSize" });
				lvMessageBell.setAdapter(messageAdapter);
				AppConstants.messageAdapter = messageAdapter;
			}
		} else {
			Toast.makeText(this, getString(R.string.warnwords), Toast.LENGTH_LONG).show();
		}
	}

	protected void onResume() {
		// Publishes this activity in AppConstants.activityRunning each time it comes to the front.
		AppConstants.activityRunning = this;
		super.onResume();
	}

	protected void onPause() {
		// The player is shared through AppConstants, so leaving this screen stops whatever it is
		// playing.
		AppConstants.mediaPlayer.stop(); // 停止播放铃声
		super.onPause();
	}

	private void findView() {
		lvMessageBell = (ListView) findViewById(R.id.lvMessageBell);
	}

	private void init() {
		bellList = new ArrayList<Map<String, Object>>();
	}

	/**
	 * Scans the rings folder in two passes: ordinary files with a known extension become rows at
	 * the end of bellList, then recordings are inserted at index 0 and counted in
	 * AppConstants.allNumRecords. Any exception, such as a null from listFiles, is caught and
	 * leaves the rows already added.
	 */
	private void getRingsList() { // 判断sd卡是否有铃声
		try {
			// Only the counter is reset; bellList and bellName are not cleared, so each call
			// appends to them.
			AppConstants.allNumRecords = 0;
			File ringsFile = new File(AppConstants.SDCARD_PATH + File.separator + "rings");
			ringsFiles = ringsFile.listFiles();

			for (int i = 0; i < ringsFiles.length; i++) {
				// 去除语音录制文件
				if (!ringsFiles[i].getName().startsWith("Record") && !ringsFiles[i].getName().startsWith(getString(R.string.checkrecord))) {
					bellName.add(ringsFiles[i].getName()); // 取铃声的名字
				}
			}

			// 从sdcard中得到铃声
			if (bellName != null) {
				for (int i = 0; i < bellName.size(); i++) {
					// getFileType uses only the extension of this path, so the folder part does
					// not change the result.
					String fileType = getFileType(AppConstants.SDCARD_PATH + "rings" + File.separator + bellName.get(i));

					/*
					 * 对文件类型进行判断 给出相应显示
					 */
					if (!fileType.equals("error")) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("bellMineType", fileType);
						// Rings drop everything from the first dot, so "bigFish.mp3" shows as
						// "bigFish"; "true" here sets them apart from recordings, which store null
						// under this key.
						map.put("bellName", bellName.get(i).substring(0, bellName.get(i).indexOf("."))); // 去掉后缀名
																											// 只显示铃声名字
						map.put("bellAssetsName", "true");
						// Size in whole kilobytes by integer division, e.g. 3000 bytes gives 2.
						long bellSize = new File(AppConstants.SDCARD_PATH + File.separator + "rings" + File.separator + bellName.get(i)).length() / 1024;
						map.put("bellSize", getString(R.string.sizes) + " " + CommonMethods.FormetFileSize(bellSize));
						bellList.add(map);
					}
				}
				// 判断sd卡是否有录音
				if (ringsFile.exists()) {
					String strRecord = "";
					// A file counts as a recording when its name starts with "Record" or with the
					// checkrecord string; strRecord keeps which prefix matched and becomes the
					// row's name.
					for (int i = 0; i < ringsFiles.length; i++) {
						if (ringsFiles[i].getName().startsWith("Record")) {
							strRecord = "Record";
						} else {
							if (ringsFiles[i].getName().startsWith(getString(R.string.checkrecord))) {
								strRecord = getString(R.string.checkrecord);
							} else {
								continue;
							}
						}

						/**
						 * 判断录音文件是否符合我们的规则 如果符合，获取到文件信息显示在listview中
						 */

						if (ringsFiles[i].getName().startsWith(strRecord)) {
							String fileName = ringsFiles[i].getName();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("bellMineType", fileName.substring(fileName.indexOf(".") + 1, fileName.length()));
							map.put("bellName", strRecord);
							// After removing the prefix, the first 14 characters are read as
							// groups of 4, 2, 2, 2, 2 and 2: "12345678901234" becomes "1234",
							// sign0, "56", sign0, "78", two spaces, "90", sign1, "12", sign1,
							// "34". A shorter remainder throws, and the catch below ends the scan
							// there.
							map.put("bellRecordTime",
									fileName.replaceAll(strRecord, "").substring(0, 4) + getString(R.string.sign0) + fileName.replaceAll(strRecord, "").substring(4, 6)
											+ getString(R.string.sign0) + fileName.replaceAll(strRecord, "").substring(6, 8) + "  "
											+ fileName.replaceAll(strRecord, "").substring(8, 10) + getString(R.string.sign1) + fileName.replaceAll(strRecord, "").substring(10, 12)
											+ getString(R.string.sign1) + fileName.replaceAll(strRecord, "").substring(12, 14));
							map.put("bellAssetsName", null);
							long songSize = new File(AppConstants.SDCARD_PATH + File.separator + "rings" + File.separator + fileName).length() / 1024;
							map.put("bellSize", getString(R.string.sizes) + " " + CommonMethods.FormetFileSize(songSize));
							// Each recording goes to the top, so recordings come before rings and
							// in reverse of listFiles order.
							bellList.add(0, map);
							AppConstants.allNumRecords++;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param path
	 *            com.messagebell.yeexm/rings下的具体文件 例：
	 *            com.messagebell.yeexm/rings/bigFish.mp3
	 * @return 已知类型的扩展名，否则为"error"
	 */
	private String getFileType(String path) {
		// String.equals is case-sensitive, so an extension must match an entry of
		// AppConstants.mineType exactly; getRingsList skips files that get "error".
		String flag = "error";
		String fileType = MimeTypeMap.getFileExtensionFromUrl(path);

		for (int i = 0; i < AppConstants.mineType.length; i++) {
			// 如果扩展名等于已知类型的扩展名
			if (AppConstants.mineType[i].equals(fileType)) {
				flag = fileType;

			}
		}
		return flag;
	}

	/**
	 * For request code 1 the picked contact gets the ringtone: bellPath loses its first character
	 * and is cut to start at "com.", the media store row whose _data ends with that part gives the
	 * audio URI, and the number after the last "/" of the contact URI is the contact id, e.g.
	 * ".../contacts/42" gives 42. bellPath must contain "com." after its first character, or
	 * substring throws.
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

			// No row means the media store has not indexed the file yet, so the user is asked to
			// try again.
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				// Column 0 of the unprojected row is taken as the media id for the audio content
				// URI.
				int id = cursor.getInt(0);
				cursor.close();
				Uri localUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				Long lConstant = Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/") + 1, uri.toString().length()));

				assignRingtone2Contact(this, localUri, Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/") + 1, uri.toString().length())));
				Log.v("ContactLog", "lConstant = " + lConstant);
				Toast.makeText(this, R.string.strTmp1, Toast.LENGTH_LONG).show();
			} else {// 如果数据库刷新没完成 用户点击较快
				cursor.close();
				String strTmp = "Refreshing media ,please try again later!";
				Log.v("RingLog", strTmp);
				Toast.makeText(this, R.string.strTmp, 1000).show();

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the ring URI to the contact's custom_ringtone column: from Eclair on through a
	 * selection on _id over the contacts table, before that by appending the id to the people URI.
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
	 * Variant that passes bellPath itself as the ringtone URI to
	 * CommonMethods.handleRingtonePicked, with the same contact id parsing.
	 */
	protected void onActivityResult_old(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && data != null) {
			Uri uri = data.getData();
			Uri pickedUri = Uri.parse(AppConstants.bellPath);
			CommonMethods.handleRingtonePicked(this, pickedUri, Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/") + 1, uri.toString().length())));
			Toast.makeText(this, getString(R.string.setlinkman), Toast.LENGTH_LONG).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * @param bellAssetsName
	 *            从assets目录下获取铃声名字
	 * @param mineType
	 *            铃声后缀名
	 */
	private void copyFile(String bellAssetsName, String mineType) {
		int byteread = 0; // 读取的字节数
		InputStream inStream = null;
		OutputStream fs = null;
		// Copies one asset to rings/<name>.<ext> in 8192-byte chunks; any exception is only
		// printed, so one failed file does not stop the caller's loop.
		try {

			// 文件保存目录
			File file = new File(AppConstants.SDCARD_PATH + File.separator + "rings" + File.separator + bellAssetsName + "." + mineType);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
			}

			inStream = getResources().getAssets().open(bellAssetsName + "." + mineType); // 从assets目录下获取铃声
			fs = new BufferedOutputStream(new FileOutputStream(AppConstants.SDCARD_PATH + File.separator + "rings" + File.separator + bellAssetsName + "." + mineType));
			// 把assets目录下的铃声拷贝到sd卡rings文件夹下
			byte[] buffer = new byte[8192];
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();

		} catch (Exception e) {
			e.printStackTrace();

		}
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

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.record).setIcon(R.drawable.record);
		return true;
	}

	// The only menu item opens the record dialog.
	public boolean onOptionsItemSelected(MenuItem item) {
		// The dialog gets this screen's adapter and bellList so it works on the rows shown here;
		// messageAdapter is still null if no list was built, as without external storage.
		dialogRecord = new MyRecordDialog.Builder(this).setView(getLayoutInflater().inflate(R.layout.myrecord, null))
				.setMessageAdapter(messageAdapter).setBellList(bellList).create();
		dialogRecord.show();
		return true;
	}
}
