/*
 * Static helpers for the app's ringtone downloads and device state. downLoadBell streams a URL
 * into a tempBell file under AppConstants.SDCARD_PATH and then copies it to a matching file in a
 * download folder. getDownLoadSize reads those same two paths to report progress, so all three
 * must build the file name the same way, as name + "." + type. The other helpers delete files,
 * refresh the shared adapters held in AppConstants, check network and storage state, and pick or
 * set a contact's ringtone.
 */
package com.rensabex.yeexm.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class CommonMethods {
	/**
	 * Divides by 1024 or 1048576 and appends a unit letter; for example, 2048 gives 2048 / 1024 =
	 * 2, formatted as "2.00M", while 500 is formatted as "500.00K" without any division.
	 */
	public static String FormetFileSize(long fileS) {// 转换文件大小
		// DecimalFormat是数字格式化类，保留两位小数
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "K";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1048576) + "G";
		}
		return fileSizeString;
	}

	/**
	 * Performs blocking network and file I/O on the calling thread. An existing temp file with the
	 * same name is overwritten from the start.
	 */
	public static void downLoadBell(String strPath, String myName,
			String mineType) {
		InputStream inputStream = null;
		File tempFile = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(strPath);
			// open a connection to that URL.
			URLConnection urlConnection = url.openConnection();
			urlConnection.connect();

			// opens an input stream from this open connection
			inputStream = urlConnection.getInputStream();

			// 创建本地temp路径保存 下载的 bell 文件
			tempFile = new File(AppConstants.SDCARD_PATH
					+ File.separator + "tempBell" + File.separator + myName
					+ "." + mineType);

			// Only the parent folders are made here; the FileOutputStream below creates or
			// truncates the file itself.
			if (!tempFile.exists()) { // 文件不存在时先创建tempBell文件夹
				tempFile.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(tempFile);
			byte buf[] = new byte[128];
			do {
				// read从网络流中读取字节，存放入到buf字节数组。该函数返回实际读取的总字节数
				// ，如果已经到了尾部返回-1
				int numread = inputStream.read(buf);
				// With a 128-byte buffer, read blocks until at least one byte arrives or the
				// stream ends, so this check stops only at the end of the stream.
				if (numread <= 0) {
					break;
				}
				// 写入文件操作
				fos.write(buf, 0, numread);
			} while (true);

		} catch (MalformedURLException e) {
			// A bad URL fails before tempFile is assigned, so it stays null and no copy is
			// attempted.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// a download cut off part way is not copied into download
			tempFile = null;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs only when the whole file was read.
		if (tempFile != null) {
			// The temp file is kept after the copy, which is why getDownLoadSize checks the
			// download file before the temp file.
			switchTempFileToDownLoad(tempFile, myName, mineType);
		}
	}

	/**
	 * Returns true only if the copy reached the end of the temp file. A missing temp file or any
	 * I/O error is swallowed and leaves the result false.
	 */
	public static boolean switchTempFileToDownLoad(File tempFile, String myName,
			String mineType) {
		boolean succeed = false;
		File downLoadFile = new File(AppConstants.SDCARD_PATH
				+ File.separator + "download" + File.separator + myName + "."
				+ mineType);

		if (!downLoadFile.exists()) { // 文件不存在时先创建download文件夹
			downLoadFile.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			fos = new FileOutputStream(downLoadFile);

			fis = new FileInputStream(tempFile);
			byte buf[] = new byte[128];
			do {
				// read从临时文件中读取字节，存放入到buf字节数组。该函数返回实际读取的总字节数
				// ，如果已经到了尾部返回-1
				int numread = fis.read(buf);
				if (numread <= 0) {
					succeed = true;
					break;
				}
				// 写入文件操作
				fos.write(buf, 0, numread);
			} while (true);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return succeed;
	}

	/**
	 * 复制TEMP文件 到 铃声文件
	 */
	public static void switchTempFileToRings(File tempFile, File ringsFile) {
		// Failures are only printed, and nothing tells the caller whether the copy finished.
		if (!ringsFile.exists()) { // 文件不存在时先创建父文件夹
			ringsFile.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			fos = new FileOutputStream(ringsFile);

			fis = new FileInputStream(tempFile);
			byte buf[] = new byte[128];
			do {
				// read从临时文件中读取字节，存放入到buf字节数组。该函数返回实际读取的总字节数
				// ，如果已经到了尾部返回-1
				int numread = fis.read(buf);
				if (numread <= 0) {
					break;
				}
				// 写入文件操作
				fos.write(buf, 0, numread);
			} while (true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false when there is no active network, when it is not connected, or when the query
	 * throws; a connected network is also checked with isAvailable.
	 */
	public static boolean isConnectInternet(Context context) { // test lianwang
																// conn
		boolean result = false;
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// //获取活动网络信息
		try {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (null != networkInfo && networkInfo.isConnected()) {
				// 已连接时判断网络是否可用
				result = networkInfo.isAvailable();
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static void deletTempFileBell(File tempBellFile) {
		// Directories and missing paths are left alone, and the result of delete is ignored.
		if (tempBellFile.isFile()) {
			tempBellFile.delete();
		}

	}

	/**
	 * 获取下载百分比
	 */
	public static int getDownLoadSize(String myName, String mineType,
			int downLoadSize) {
		// Starting at 1 keeps a tiny partial download from showing 0, which is reserved for a
		// missing temp file.
		int progress = 1;
		// 将字符串转换 成文件对象
		File tempBellFile = new File(AppConstants.SDCARD_PATH
				+ File.separator + "tempBell" + File.separator + myName + "."
				+ mineType);// 先获取tempBell内
		File downLoadBellFile = new File(AppConstants.SDCARD_PATH
				+ File.separator + "download" + File.separator + myName + "."
				+ mineType);// 再获取 download内的
		// The finished copy is checked first because the temp file still exists after a completed
		// download.
		if (downLoadBellFile.exists()) {
			progress = 100;
		} else {
			if (tempBellFile.exists()) {
				// downLoadSize is treated as kilobytes. For a 51200-byte temp file and
				// downLoadSize 100, 51200 * 100 / 100 / 1024 = 50 is returned, and results of 1 or
				// less keep the initial 1. A downLoadSize of 0 makes the quotient infinite, which
				// the int cast turns into Integer.MAX_VALUE.
				if ((int) (tempBellFile.length() * 100.0 / downLoadSize / 1024.0) > 1) {
					progress = (int) (tempBellFile.length() * 100.0
							/ downLoadSize / 1024.0);
				}
			} else {
				progress = 0;
			}
		}
		return progress;
	}

	/**
	 * Removes children before their folder because File.delete fails on a non-empty directory. If
	 * listFiles returns null because the folder can't be read, only the folder delete is tried.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	/**
	 * myDownLoadAdapter;
	 */

	public static void myNotifyDataSetChangedDownLoad() {
		// The adapter is a shared static that may not be set yet, so a null adapter is skipped.
		if (null != AppConstants.myDownLoadAdapter) {
			AppConstants.myDownLoadAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * messageAdapter;
	 */

	public static void myNotifyDataSetChangedMessage() {
		if (null != AppConstants.messageAdapter) {
			AppConstants.messageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 检测是否有SD卡
	 */
	public static boolean hasSDCard() {
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) { // 判断有无安装SD卡
			return true;
		} else
			return false;
	}

	/**
	 * 调用系统联系人
	 */
	public static void doPickRingtone(Activity activity) {
		// Opens the system contact picker, and the chosen contact returns to the activity's
		// onActivityResult with request code 1.
		Intent it = new Intent();
		it.setAction(Intent.ACTION_PICK); // 联系人
		it.setData(ContactsContract.Contacts.CONTENT_URI);
		activity.startActivityForResult(it, 1);

	}

	/**
	 * 将选中的铃声设为联系人的自定义铃声，默认铃声则清除
	 */
	public static void handleRingtonePicked(Context context, Uri pickedUri,
			long mContactId) {
		String mCustomRingtone = null;
		// A null URI or the default-ringtone URI leaves the value null, which clears the contact's
		// custom ringtone.
		if (pickedUri != null && !RingtoneManager.isDefault(pickedUri)) {
			mCustomRingtone = pickedUri.toString();
		}

		// 更新数据库
		ContentValues cv = new ContentValues();
		cv.put(ContactsContract.Contacts.CUSTOM_RINGTONE, mCustomRingtone);

		// Only the row whose _id equals mContactId is updated.
		context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, cv,
				"_id = " + mContactId, null);
	}

}
