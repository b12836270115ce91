package com.rensabex.yeexm.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.rensabex.yeexm.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one bell on a worker thread into tempBell, resuming from the current file size, and
 * reports the percent to upDateHandler.
 */
public class MyRunnable implements Runnable {
	// 下载线程类
	private String downurl;
	private Handler upDateHandler;
	private View view;
	private int positon;
	private String bellName;
	private String mineType;

	public MyRunnable(int positon, View view, String downurl, String bellName, String mineType, Handler upDateHandler) {
		this.view = view;
		this.downurl = downurl;
		this.bellName=bellName;
		this.mineType=mineType;
		this.upDateHandler = upDateHandler;
		this.positon = positon;
		Log.v("ming", "ming MyRunnable called 1");
	}

	@Override
	public void run() {

		downLoadBell(positon, downurl, bellName, mineType, view, upDateHandler);
	}

	/**
	 * Runs on the thread that created this runnable; it resets the row's play icon and removes the
	 * row from pViewMap when the download finishes.
	 */
	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MyAdapter.ViewHolder mHolder = (MyAdapter.ViewHolder) ((View) msg.obj).getTag();
			mHolder.btnCategoryBellPlay.setBackgroundResource(R.drawable.ringtone_play);
			AppConstants.pViewMap.remove(Integer.valueOf(mHolder.prePosition));
			super.handleMessage(msg);
		}

	};

	/**
	 * 单独线程下载铃音
	 * 
	 * @param positon
	 *            铃音列表点击项的位置
	 * @param strPath
	 *            网络资源全路径
	 * @param bellName
	 *            铃音文件名称
	 * @param mineType
	 *            铃音文件类型
	 * @param view
	 *            铃音列表点击项的实例
	 * @param upDateHandler
	 *            发送下载进度的Handler
	 */
	public void downLoadBell(int positon, String strPath, String bellName, String mineType, View view,
			Handler upDateHandler) {
		InputStream is = null;
		RandomAccessFile fileOut = null;
		MyAdapter.ViewHolder mHolder = (MyAdapter.ViewHolder) view.getTag();
		Log.v("ming", "ming downLoadBell called 1");
		try {
			// 创建一个URL对象
			URL url = new URL(strPath);
			// 打开URL链接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// A second connection is opened only to read the content length and is closed then;
			// the Range header is set on conn before its stream is opened.
			URLConnection connection = url.openConnection();
			// 设置超时
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			int bellSize = connection.getContentLength();
			((HttpURLConnection) connection).disconnect();
			File tempBellPath = new File(AppConstants.SDCARD_PATH + File.separator + "tempBell"+File.separator+bellName+"."+mineType);
			if (!tempBellPath.exists()) {
				tempBellPath.getParentFile().mkdirs();
			}
			// The length of the partial temp file is the resume offset, and writing seeks to that
			// offset.
			long downloadSize = tempBellPath.length();
			// The range runs from the bytes already on disk to the last byte, for example
			// "bytes=1000-4999" for a 5000-byte file.
			conn.setRequestProperty("Range","bytes=" + downloadSize + "-" + (bellSize - 1));
			is = conn.getInputStream();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// the server sent the whole file instead of the range: it is written from the start
				downloadSize = 0;
			}
			fileOut = new RandomAccessFile(tempBellPath, "rw");
			fileOut.seek(downloadSize);
			byte[] buffer = new byte[128];
			int len = 0;
			//进度条，下载百分比
			int percent =0;
			// 发送进度
			while ((len = is.read(buffer)) > 0 && mHolder.flagRun) {
				fileOut.write(buffer, 0, len);
				downloadSize=downloadSize+ len;
				// Integer percent of the total, for example 2500 * 100 / 5000 = 50; when it
				// reaches exactly 100 the file is finished.
				percent= (int) (downloadSize * 100.0) / bellSize;
				if(percent==100){
					if (CommonMethods.switchTempFileToDownLoad(tempBellPath, bellName, mineType)) {
						/** 交换完成后删除临时文件夹 */
						CommonMethods.deletTempFileBell(tempBellPath);
					}
					/**更新*/
					Log.v("ming", "ming sendBroadcast called 1");
					if (AppConstants.activityRunning != null) {
						// A media-scan broadcast on the storage root makes the media scanner
						// pick up the new file.
						AppConstants.activityRunning.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment
								.getExternalStorageDirectory())));
						Log.v("ming", "ming sendBroadcast called");
					}
					sendMsg(view,percent,upDateHandler);
					Message mg =new Message();
					mg.obj=view;
					finishHandler.sendMessage(mg);
					
				}else{
					sendMsg(view,percent,upDateHandler);	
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
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 根据进度，发送进度信息
	 * 
	 * @param view
	 *            需要改变的进度条
	 * @param percent
	 *            进度百分比
	 */
	private void sendMsg(View view, int percent, Handler upDateHandler) {
		Message msg = new Message();
		msg.what = percent;
		msg.obj = view;
		upDateHandler.sendMessage(msg);
	}
}
