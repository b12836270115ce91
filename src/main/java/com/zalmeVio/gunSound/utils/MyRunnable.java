/*
 * Downloads one ringtone over HTTP on a background thread, resuming from a partial file under
 * tempBell when one exists. After each chunk is written, a percentage is sent to the caller's
 * upDateHandler, with the percent in what and the row View in obj. At 100 percent the file is
 * moved to the download folder and a media-scan broadcast is sent. finishHandler then resets the
 * row's play button and removes its pViewMap entry. The loop also stops between chunks once the
 * row's ViewHolder flagRun turns false.
 */
package com.zalmeVio.gunSound.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.zalmeVio.gunSound.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载铃声类
 */
public class MyRunnable implements Runnable {
	private View view;
	private String downurl;
	private String bellName;
	private String mineType;
	private Handler upDateHandler;
	private int positon;

	public MyRunnable(int positon, View view, String downurl, String bellName,
			String mineType, Handler upDateHandler) {
		super();
		this.view = view;
		this.downurl = downurl;
		this.bellName = bellName;
		this.mineType = mineType;
		this.upDateHandler = upDateHandler;
		this.positon = positon;
		Log.v("tracer", "tracer MyRunnable called 1");
	}

	public void run() {
		downLoadBell(positon, downurl, bellName, mineType, view, upDateHandler);

	}

	/**
	 * 支持断点续传的下载
	 * 
	 * @param positon
	 *            ListView当前位置
	 * @param strPath
	 *            下载路径
	 * @param bellName
	 *            铃声名字
	 * @param mineType
	 *            铃声类型
	 * @param view
	 *            当前view
	 * @param upDateHandler
	 *            接收下载进度的Handler
	 */
	public void downLoadBell(int positon, String strPath, final String bellName,
			final String mineType, View view, Handler upDateHandler) {

		InputStream is = null;
		RandomAccessFile randomAccessFile = null;
		// The ViewHolder is read once, and its flagRun is checked before each chunk is written.
		MyAdapter.ViewHolder mHolder = (MyAdapter.ViewHolder) view.getTag();
		Log.v("tracer", "tracer downLoadBell called 1");

		try {
			URL url = new URL(strPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 得到下载文件大小
			URLConnection connection = url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			int bellSize = connection.getContentLength();
			((HttpURLConnection) connection).disconnect();
			long downloadSize = 0;
			File tempFile = new File(AppConstants.SDCARD_PATH + File.separator + "tempBell"
					+ File.separator + bellName + "." + mineType);
			if (!tempFile.exists()) {
				tempFile.getParentFile().mkdirs();
			} else { // 若存在,则取得文件的大小值,此功能可实现断点续传
				// An existing temp file's length becomes the resume offset. For example, 4096
				// bytes already saved sends "Range: bytes=4096-" followed by bellSize minus one.
				downloadSize = tempFile.length();
			}
			// 设置断点续传的开始位置
			conn.setRequestProperty("Range", "bytes=" + downloadSize + "-"
					+ (bellSize - 1));

			is = conn.getInputStream();// 获取输入流
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// the server sent the whole file instead of the range: it is written from the start
				downloadSize = 0;
			}

			randomAccessFile = new RandomAccessFile(tempFile, "rw");
			randomAccessFile.seek(downloadSize);// 从位置为downloadSize的地方开始写文件
			byte[] buf = new byte[128];
			int tempLength;
			while ((tempLength = is.read(buf)) > 0 && mHolder.flagRun) {
				randomAccessFile.write(buf, 0, tempLength);
				downloadSize += tempLength;

				// The percent is of the whole file, so resumed bytes count toward it. The cast
				// applies before the division, which is therefore integer division: 9999 of 10000
				// bytes gives 99, and only the full 10000 gives 100.
				int percent = (int) (downloadSize * 100.0) / bellSize;
				// At 100 the file is moved into the download folder and a media-scan broadcast
				// is sent so the new file is picked up by the media scan; finishHandler then
				// resets the row.
				if (percent == 100) {
					/**
					 * 将临时铃声文件替换到下载文件夹下
					 */
					if (CommonMethods.switchTempFileToDownLoad(tempFile,
							bellName, mineType)) {
						CommonMethods.deletTempFileBell(tempFile);
					}

					Log.v("tracer", "tracer sendBroadcast called 1");
					if (AppConstants.activityRunning != null) {
						AppConstants.activityRunning
								.sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
												.parse("file://"
														+ Environment
																.getExternalStorageDirectory())));
						Log.v("tracer", "tracer sendBroadcast called");
					}
					sendMsg(view, percent, upDateHandler);
					Message mg = new Message();
					mg.obj = view;
					finishHandler.sendMessage(mg);
				} else {
					sendMsg(view, percent, upDateHandler);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (randomAccessFile != null) {
					randomAccessFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 发送下载进度消息
	private void sendMsg(View view, int percent, Handler upDateHandler) {
		Message msg = new Message();
		msg.what = percent;
		msg.obj = view;
		upDateHandler.sendMessage(msg);
	}

	/**
	 * This handler is created with the object, so it uses the Looper of the thread that
	 * constructed it, not the download thread.
	 */
	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 当下载完成后，恢复图标和从播放View表中删除键值对
			((MyAdapter.ViewHolder) ((View) msg.obj).getTag()).btnCategoryBellPlay
					.setBackgroundResource(R.drawable.ringtone_play);
			// The key removed is the holder's prePosition, not the positon passed to the
			// constructor.
			AppConstants.pViewMap.remove(((MyAdapter.ViewHolder) ((View) msg.obj)
					.getTag()).prePosition);
			super.handleMessage(msg);
		}
	};
}
