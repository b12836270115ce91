/*
 * Static helpers for the ringtone files kept under AppConstants.SDCARD_PATH, plus network,
 * storage, list-refresh and contact-ringtone calls. downLoadBell streams a URL into
 * tempBell/<name>.<type> and hands that file to switchTempFileToDownLoad only when the read
 * finished without an IOException. switchTempFileToDownLoad copies it to download/<name>.<type>,
 * and getDownLoadSize reads those same two paths to report progress. doPickRingtone opens the
 * contact picker, and handleRingtonePicked writes a ringtone URI to one contact's row.
 */
package com.zalmeVio.gunSound.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.Contacts;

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

/**
 * 系统方法类
 */
public class CommonMethods {
	
	  /**
     * 格式化文件大小
     * @param fileS 
     * @return 返回自动转换单位后的文件大小
     */
    public static String FormetFileSize(long fileS) {
        // "#.00" always prints two decimals, and each step up divides by 1024 and tags the next
        // unit, so 512 gives "512.00K", 2048 gives "2.00M" and 3145728 gives "3.00G".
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
	 * 下载铃声
	 * 参数：strPath 需要下载的铃声的url路径
	 *       bellName 需要下载的铃声的名称
	 *       mineType 需要下载的铃声的格式 例如：wav
	 */
	public static void downLoadBell(String strPath, String bellName, String mineType) {
		File tempFile = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// A malformed URL throws here, before tempFile is set, so nothing is copied
			// afterwards.
			URL url = new URL(strPath);
			URLConnection conn = url.openConnection();
			conn.connect();
			in = conn.getInputStream();
			// The path depends only on name and type, so a later download of the same ringtone
			// overwrites this file, and getDownLoadSize reads this exact path.
			tempFile = new File(AppConstants.SDCARD_PATH + File.separator + "tempBell" + File.separator
					+ bellName + "." + mineType);
			if (!tempFile.exists()) {
				tempFile.getParentFile().mkdirs();
			}			
			out = new FileOutputStream(tempFile);
			byte[] b = new byte[128];
			int length = 0;
			// read returns -1 at end of stream, which ends the loop; each chunk is at most 128
			// bytes.
			while ((length = in.read(b)) > 0) {
				out.write(b, 0, length);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// a download cut off partway is not copied to the download folder
			tempFile = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs only when the whole file was read.
		if (tempFile != null) {
			switchTempFileToDownLoad(tempFile, bellName, mineType);
		}
	}
	
	/**
	 * 复制缓存文件到下载文件
	 */
	public static boolean switchTempFileToDownLoad(File file, String bellName,
			String mineType) {
		File fileDownLoad = new File(AppConstants.SDCARD_PATH + File.separator + "download" + File.separator
				+ bellName + "." + mineType);
		if (!fileDownLoad.exists()) {
			fileDownLoad.getParentFile().mkdirs();
		}
		// Set to true only after the whole temp file is copied; a missing source or any read or
		// write error leaves it false, and both streams are closed either way.
		boolean isSuccess = false;
		FileInputStream in = null;
		FileOutputStream out = null;
		
		try {
			out = new FileOutputStream(fileDownLoad);
			in = new FileInputStream(file);
			byte[] b = new byte[128];
			int length = 0;
			while ((length = in.read(b)) > 0) {
				out.write(b, 0, length);
			}								
			isSuccess = true;
		} catch (FileNotFoundException e) {
			// 复制失败，返回false
		} catch (IOException e) {
			// 复制失败，返回false
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	
	/**
	 * 复制缓存文件到铃声文件
	 */
	public static void switchTempFileToRings(File fileTemp, File filePhoneRing) {
		/* 创建网络铃声的文件夹 */
		if (!filePhoneRing.exists()) {
			// Only the parent folders are made here; the FileOutputStream below creates or
			// truncates the ringtone file, and errors are printed, not returned.
			filePhoneRing.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			fos = new FileOutputStream(filePhoneRing);
			fis = new FileInputStream(fileTemp);
			byte[] b = new byte[128];
			int length = 0;
			while ((length = fis.read(b)) > 0) {
				fos.write(b, 0, length);
			}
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
	 * 检查网络是否连接
	 * 
	 * @param context
	 * @return wifi或者gprs网络有一个网络打开并且连接可用 返回true 否则返回false
	 */
	public static boolean isConnectInternet(Context context) {
		boolean isConntected = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Any exception here is swallowed and reported as not connected; true needs an active
			// network that is both connected and available.
			NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				isConntected = networkInfo.isAvailable();
			}
		} catch (Exception e) {}
		return isConntected;
	}
	
	/**
	 * 删除缓存文件
	 */
	public static void deletTempFileBell(File file) {
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * @param ringName 铃声名称
	 * @param mineType 铃声类型
	 * @param ringSize 铃声大小
	 * @return 已下载铃声大小
	 */
	public static int getDownLoadSize(String ringName, String mineType,
			int ringSize) {
		File tempBellFile = new File(
				AppConstants.SDCARD_PATH + File.separator + "tempBell" + File.separator + ringName + "."
						+ mineType);
		File downloadBellFile = new File(AppConstants.SDCARD_PATH + File.separator + "download"
				+ File.separator + ringName + "." + mineType);
		// ringSize is taken as kilobytes and the result as a percentage: 100 once the download
		// copy exists, 0 when neither file exists, otherwise temp bytes ×100 / ringSize / 1024
		// with a floor of 1, e.g. 51200 bytes with ringSize 100 gives 50, while 500 bytes gives 0
		// and so keeps 1.
		int downLoadSize = 1;
		if (downloadBellFile.exists()) {
			downLoadSize = 100;
		} else {
			if (tempBellFile.exists()) {
				if ((int) ((tempBellFile.length() * 100.0) / ringSize / 1024) > 1){
					downLoadSize = (int) ((tempBellFile.length() * 100.0) / ringSize / 1024);
				}
			} else {
				downLoadSize = 0;
			}
		}
		return downLoadSize;
	}
	
	/**
	 * 删除文件夹或者文件
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
		}
		if (file.isDirectory()) {
			// Children are removed first because File.delete fails on a directory that still has
			// entries; listFiles gives null on an I/O error, and then only the folder itself is
			// tried.
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
			} else {
				for (int i = 0; i < files.length; i++) {
					delete(files[i]);
				}
				file.delete();
			}
		}
	}
	
	/**
	 * 刷新下载界面
	 */
	public static void myNotifyDataSetChangedDownLoad() {
		// Does nothing when no adapter is stored in AppConstants.
		if (AppConstants.myDownLoadAdapter != null){
			AppConstants.myDownLoadAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 刷新消息界面
	 */
	public static void myNotifyDataSetChangedMessage() {
		if (AppConstants.messageAdapter != null){
			AppConstants.messageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 判断SDCard是否可用
	 */
	public static boolean hasSDCard() {
		// True only for MEDIA_MOUNTED; a read-only or removed card gives false.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 更多- 联系人铃声设置
	 * @param activity
	 */
	public static void doPickRingtone(Activity activity) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(Contacts.CONTENT_URI);
		// The picked contact comes back to this activity's onActivityResult with request code 1.
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * 更多- 联系人铃声设置
	 * @param context
	 * @param uri
	 * @param contactId
	 */
	public static void handleRingtonePicked(Context context, Uri uri,
			long contactId) {
		String stringUri = null;
		// A null or default-ringtone URI stores null in CUSTOM_RINGTONE, which clears the
		// contact's own ringtone so the system default applies.
		if (uri != null && !RingtoneManager.isDefault(uri)) {
			stringUri = uri.toString();
		}
		ContentValues values = new ContentValues();
		values.put(Contacts.CUSTOM_RINGTONE, stringUri);
		context.getContentResolver().update(Contacts.CONTENT_URI, values,
				Contacts._ID + " = " + contactId, null);
	}
}
