/*
 * Builds a dialog for recording a clip from the microphone, playing it back, and then either
 * saving it to the rings folder or throwing it away. create() connects the caller's layout to
 * click listeners. All the listeners share the Builder's fields: mediaRecorder, mediaPlayer, the
 * isRunTime flag, the counters and the current timer thread. Background timer threads send
 * string-tagged messages to myHandler: "1" is a record tick, "2" is a play tick and "3" means
 * playback has finished. myHandler updates the time label on the thread that owns the handler.
 * setView must be called before create(), and setBellList and setMessageAdapter must be called
 * before Save is pressed.
 */
package com.zalmeVio.gunSound.utils;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmeVio.gunSound.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MyRecordDialog extends Dialog{

	
	public MyRecordDialog(Context context, int theme) {
		super(context, theme);
		
	}
	
	public MyRecordDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private TextView tvState;
		private TextView recordtime;
		private ImageButton start;
		private ImageButton playOrPauseRecord;
		private ImageButton stop;
		private Button cancel;
		private Button save;
		private View view;
		private MessageAdapter messageAdapter;
		private List<Map<String, Object>> bellList = null;
		private MyRecordDialog myRecordDialog;
		/**
		 * It is given a millisecond count, so 75 seconds becomes 75000 ms and shows as "01:15".
		 * There is no hour field, so the display wraps after 59:59.
		 */
		private SimpleDateFormat formatter;
		// 定义录音器对象
		private MediaRecorder mediaRecorder = null;
		// 录音计时器
		private volatile boolean isRunTime = false;
		// 定义音乐播放器对象
		private MediaPlayer mediaPlayer = null;
		// 当前播放时间
		private volatile int playTime = 0;
		// 录音时间
		private volatile int recordTotalTime = 0;
		// 判断stop是否点击
		private boolean isStop = false;
		// 当前计时线程；被新的计时线程取代的旧线程醒来后即结束
		private volatile Thread timer = null;

		public Builder(Context context) {
			this.context = context;
			formatter = new SimpleDateFormat("mm:ss");
			// A duration, so no time zone offset applies.
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		/**
		 * Set the Dialog view
		 * 
		 * @param v
		 * @return
		 */
		public Builder setView(View v) {
			this.view = v;
			return this;
		}

		/**
		 * Set the messageAdapter
		 * 
		 * @param messageAdapter
		 * @return
		 */
		public Builder setMessageAdapter(MessageAdapter messageAdapter) {
			this.messageAdapter = messageAdapter;
			return this;
		}

		/**
		 * Set the bellList
		 * 
		 * @param bellList
		 * @return
		 */
		public Builder setBellList(List<Map<String, Object>> bellList) {
			this.bellList = bellList;
			return this;
		}

		/**
		 * Create myRecordDialog
		 * 
		 * @return MyRecordDialog
		 */
		public MyRecordDialog create() {
			// 获取上下文视图
			tvState = (TextView) view.findViewById(R.id.tvState);
			recordtime = (TextView) view.findViewById(R.id.recordtime);
			start = (ImageButton) view.findViewById(R.id.start);
			playOrPauseRecord = (ImageButton) view
					.findViewById(R.id.playOrPauseRecord);
			stop = (ImageButton) view.findViewById(R.id.stop);
			cancel = (Button) view.findViewById(R.id.cancel);
			save = (Button) view.findViewById(R.id.save);
			tvState.setText(context.getString(R.string.titlerecord));
			// The dialog is built inside create(), so each call makes a new dialog and binds new
			// listeners to the same view.
			myRecordDialog = new MyRecordDialog(context, R.style.DialogTheme);
			myRecordDialog.addContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 封装录音文件名(使用日期封装录音文件名)
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			// A single timestamp is taken so the temp file, the playback path and the rings file
			// share one name: the record string plus 14 digits in yyyyMMddHHmmss plus ".arm".
			Date curDate = new Date(System.currentTimeMillis());
			File myRecAudioFile = new File(AppConstants.SDCARD_PATH + File.separator + "temprecord"
					+ File.separator + context.getString(R.string.record)
					+ sdf.format(curDate) + ".arm");
			// 添加开始录音监听
			start.setOnClickListener(new StartRecord(myRecAudioFile));
			// 添加停止监听
			stop.setOnClickListener(new StopRecord());
			// 停止为未点击状态
			stop.setEnabled(false);
			// 播放或者暂停录音
			playOrPauseRecord.setOnClickListener(new PlayOrPauseRecord(AppConstants.SDCARD_PATH
					+ File.separator + "temprecord" + File.separator
					+ context.getString(R.string.record)
					+ sdf.format(curDate) + ".arm"));
			// 播放和暂停为未点击状态
			playOrPauseRecord.setEnabled(false);
			// 保存录音
			save.setOnClickListener(new SaveRecord(myRecAudioFile, new File(
					AppConstants.SDCARD_PATH + File.separator + "rings" + File.separator
					+ context.getString(R.string.record)
					+ sdf.format(curDate) + ".arm")));
			// 保存按钮为未点击状态
			save.setEnabled(false);
			// 取消点击监听
			cancel.setOnClickListener(new CancelRecord());
			return myRecordDialog;
		}

		// 开始录音监听
		private class StartRecord implements
				android.view.View.OnClickListener {
			private File myRecAudioFile;

			public StartRecord(File myRecAudioFile) {
				this.myRecAudioFile = myRecAudioFile;
			}

			public void onClick(View v) {
				// A new recorder is made on each press. A successful start disables Start until
				// Stop re-enables it.
				mediaRecorder = new MediaRecorder();
				try {
					// 如果有SD卡
					if (Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED)) {
						// The parent folder is created only when the file does not already exist.
						if (!myRecAudioFile.exists()) {
							myRecAudioFile.getParentFile().mkdirs();
						}
						// 指定录音设备
						mediaRecorder
								.setAudioSource(MediaRecorder.AudioSource.MIC);
						// 指定音频输出格式
						mediaRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
						// 指定音频编码方式
						mediaRecorder
								.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
						// 指定录音文件输出的位置
						mediaRecorder.setOutputFile(myRecAudioFile
								.getAbsolutePath());
						// 调用prepare方法
						mediaRecorder.prepare();
						// 开始录音
						mediaRecorder.start();
						// 录音状态
						tvState.setText(context.getString(R.string.recording));
						// 开始录音不可用
						start.setEnabled(false);
						// 修改开始录音按钮颜色
						start.setBackgroundResource(R.drawable.startrecord_p);
						// 停止可用
						stop.setEnabled(true);
						stop.setBackgroundResource(R.drawable.record_stop);
						// 取消按钮不可用
						cancel.setEnabled(false);
						// 启动线程
						isRunTime = true;
						// timer is set before the thread starts, so any older counter thread sees
						// that it has been replaced and exits.
						timer = new Thread(new MyRecordRunable());
						timer.start();
					}
					// 如果没有SD卡
					else {
						Toast.makeText(context,
								context.getString(R.string.withoutsdcordrecord),
								Toast.LENGTH_LONG).show();
						// With no external storage, the recorder is released and the buttons stay
						// as they were, so Start can be pressed again.
						mediaRecorder.release();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException from prepare() releases the recorder and leaves the buttons
					// unchanged.
					mediaRecorder.release();
				}
			}
		}

		// 录音计时器
		private class MyRecordRunable implements Runnable {
			public void run() {
				// Each tick posts "1"; the handler adds one second to recordTotalTime only while
				// isRunTime is still true, so a tick that lands after stop is ignored. Once a newer
				// timer has started, this one ends without a tick.
				while (isRunTime) {
					try {
						Message msg = new Message();
						Thread.sleep(1000);
						if (timer != Thread.currentThread()) {
							return;
						}
						msg.obj = "1";
						myHandler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// 播放计时器
		private class PlayRunnable implements Runnable {

			/**
			 * Sends one "2" at once, then one each second while playTime is below recordTotalTime.
			 * The first tick that finds it reached clears isRunTime and sends "3". With
			 * recordTotalTime 3: the immediate message makes playTime 1, and the ticks after one
			 * and two seconds make it 2 and 3. The tick after three seconds sends "3".
			 */
			public void run() {
				Message msg0 = new Message();
				msg0.obj = "2";
				myHandler.sendMessage(msg0);
				while (isRunTime) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The replaced-thread check comes after the sleep. A counter left over from
					// before a pause therefore exits without sending a tick that would advance
					// playTime.
					if (timer != Thread.currentThread()) {
						return;
					}
					if (playTime < recordTotalTime) {
						Message msg1 = new Message();
						msg1.obj = "2";
						myHandler.sendMessage(msg1);
					} else {
						isRunTime = false;
						Message msg2 = new Message();
						msg2.obj = "3";
						myHandler.sendMessage(msg2);
					}

				}
			}
		}

		// 计时
		private Handler myHandler = new Handler() {

			// A Handler made with the no-argument constructor uses the Looper of the thread that
			// built the Builder. That is why the counter threads send messages instead of touching
			// views themselves.
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj.toString().equals("1")) {
					if (isRunTime) {
						recordTotalTime = recordTotalTime + 1;
						recordtime.setText(formatter
								.format(recordTotalTime * 1000));
					}
				}// 录音
				else if (msg.obj.toString().equals("2")) {
					if (isRunTime) {
						playTime = playTime + 1;
						recordtime.setText(formatter.format(playTime * 1000));
					}
					// Stop sets isStop during playback. The next "2" then puts the full recorded
					// length back on the label instead of the play position.
					if (isStop) {
						recordtime.setText(formatter.format(recordTotalTime
								* 1000));
						isStop = false;
					}
				} else {
					// Playback has reached the recorded length, and playTime is reset so the next
					// play counts from zero. mediaPlayer stays set, so the next Play press takes
					// the resume branch, where start() on a completed player plays from the
					// beginning.
					isRunTime = false;
					tvState.setText(context.getString(R.string.playover));
					// 播放状态完成，播放键处于停止状态
					playOrPauseRecord
							.setBackgroundResource(R.drawable.record_play);
					// 出现播放时间总和
					recordtime.setText(formatter.format(recordTotalTime * 1000));
					stop.setEnabled(false);
					stop.setBackgroundResource(R.drawable.stoprecord_p);
					playTime = 0;
				}
				super.handleMessage(msg);
			}
		};

		// 停止录音监听
		private class StopRecord implements android.view.View.OnClickListener {
			public void onClick(View v) {
				// 当没有播放录音时
				if (mediaPlayer == null) {
					try {
						mediaRecorder.stop();
					} catch (RuntimeException e) {
						// Stopped before any sound arrived: nothing was recorded, so the dialog
						// starts over.
						mediaRecorder.release();
						isRunTime = false;
						tvState.setText(context.getString(R.string.titlerecord));
						start.setEnabled(true);
						start.setBackgroundResource(R.drawable.record_start);
						stop.setEnabled(false);
						stop.setBackgroundResource(R.drawable.stoprecord_p);
						cancel.setEnabled(true);
						return;
					}
					mediaRecorder.release();
					tvState.setText(context.getString(R.string.recorded));
					// 停止按钮不可用
					stop.setEnabled(false);
					stop.setBackgroundResource(R.drawable.stoprecord_p);
					save.setEnabled(true);
					cancel.setEnabled(true);
					// Clearing isRunTime makes the record counter exit when it next wakes and
					// ignore any pending tick. This fixes recordTotalTime as the length that
					// playback counts up to.
					isRunTime = false;
					// 播放可用
					playOrPauseRecord.setEnabled(true);
					// 改变播放按钮图片
					playOrPauseRecord
							.setBackgroundResource(R.drawable.record_play);
				} else {
					// isStop tells a pending "2" to restore the total length. Setting mediaPlayer
					// to null makes the next Play press reset and prepare the player again.
					isStop = true;
					isRunTime = false;
					mediaPlayer.stop();
					tvState.setText(context.getString(R.string.recorded));
					// 停止按钮不可用
					stop.setEnabled(false);
					stop.setBackgroundResource(R.drawable.stoprecord_p);
					// 改变播放按钮图片
					playOrPauseRecord
							.setBackgroundResource(R.drawable.record_play);
					playTime = 0;
					mediaPlayer = null;
				}
			}
		}

		// 播放录音监听
		private class PlayOrPauseRecord implements
				android.view.View.OnClickListener {
			private String myRecAudioFilePath;

			public PlayOrPauseRecord(String recAudioFilePath) {
				this.myRecAudioFilePath = recAudioFilePath;
			}

			public void onClick(View v) {
				try {
					// 当没有播放录音时
					if (mediaPlayer == null) {
						// The player is the shared AppConstants instance, so reset() drops
						// whatever it held before the recording is loaded.
						mediaPlayer = AppConstants.mediaPlayer;
						playOrPauseRecord
								.setBackgroundResource(R.drawable.record_pause);
						tvState.setText(context.getString(R.string.playing));
						stop.setEnabled(true);
						stop.setBackgroundResource(R.drawable.record_stop);
						mediaPlayer.reset();
						mediaPlayer.setDataSource(myRecAudioFilePath);
						mediaPlayer.prepare();
						mediaPlayer.start();
						// An exception from setDataSource or prepare is only logged. By then the
						// pause image, the Playing text and mediaPlayer have already been set.
						isRunTime = true;
						timer = new Thread(new PlayRunnable());
						timer.start();
					} else if (mediaPlayer.isPlaying()) {
						tvState.setText(context.getString(R.string.playpause));
						playOrPauseRecord
								.setBackgroundResource(R.drawable.record_play);
						// Clearing isRunTime stops the play counter, so the label holds at the
						// second where playback was paused.
						isRunTime = false;
						mediaPlayer.pause();
					} else {
						playOrPauseRecord
								.setBackgroundResource(R.drawable.record_pause);
						stop.setEnabled(true);
						stop.setBackgroundResource(R.drawable.record_stop);
						tvState.setText(context.getString(R.string.playing));
						isRunTime = true;
						// On resume a new counter thread is started because pause cleared
						// isRunTime; the old one ends when it next wakes.
						timer = new Thread(new PlayRunnable());
						timer.start();
						mediaPlayer.start();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 保存录音监听
		private class SaveRecord implements android.view.View.OnClickListener {
			private File myRecAudioFile;
			private File ringsFile;

			public SaveRecord(File myRecAudioFile, File ringFile) {
				this.myRecAudioFile = myRecAudioFile;
				this.ringsFile = ringFile;
			}

			public void onClick(View v) {
				/**
				 * 将临时录音文件替换到录音文件夹下
				 */
				if (myRecAudioFile.exists()) {
					// The move into rings and the deletion of the temprecord folder happen only
					// when the temp file exists. The list entry below is added either way.
					CommonMethods.switchTempFileToRings(myRecAudioFile, ringsFile);
					CommonMethods.delete(new File(AppConstants.SDCARD_PATH + File.separator + "temprecord"));
				}
				/** 设置录音List取得ringtine数据 **/
				// 取得录音文件名
				// 文件名为"Record" + 日期 或 checkrecord 文本 + 日期
				String bellName = myRecAudioFile.getName();
				String temp = "";
				// temp is the prefix removed before the timestamp is read: "Record" when the name
				// starts with it, otherwise the checkrecord string.
				if (bellName.startsWith("Record")) {
					temp = "Record";

				} else {
					temp = context.getString(R.string.checkrecord);
				}
				Map<String, Object> map = new HashMap<String, Object>();
				// 通过list选项.替换map相对应的数值
				
				map.put("bellMineType", bellName.substring(bellName.indexOf(".")+1, bellName.length()));
				map.put("bellName", temp);
				// Once temp is removed, characters 0-4, 4-6, 6-8, 8-10, 10-12 and 12-14 are the
				// yyyy, MM, dd, HH, mm and ss parts of the timestamp. The date parts are joined
				// with sign0 and the time parts with sign1.
				map.put(
						"bellRecordTime",
						bellName.replaceAll(temp, "").substring(0, 4)
								+ context.getString(R.string.sign0)
								+ bellName.replaceAll(temp, "")
										.substring(4, 6)
								+ context.getString(R.string.sign0)
								+ bellName.replaceAll(temp, "")
										.substring(6, 8)
								+ "  "
								+ bellName.replaceAll(temp, "")
										.substring(8,
												10)
								+ context.getString(R.string.sign1)
								+ bellName.replaceAll(temp, "")
								.substring(10, 12) + context.getString(R.string.sign1)
								+ bellName.replaceAll(temp, "")
								.substring(12, 14));
				map.put("bellAssetsName", null);
				// The size is read from the copy in rings and converted to KB with integer
				// division, so 2047 bytes counts as 1.
				map.put(
						"bellSize",
						context.getString(R.string.sizes)+" "+CommonMethods
								.FormetFileSize(new File(AppConstants.SDCARD_PATH + File.separator
										+ "rings" + File.separator + bellName)
												.length() / 1024));
				// Inserting at index 0 puts the new recording at the top of the list that the
				// adapter shows.
				bellList.add(0, map);
				++AppConstants.allNumRecords;
				// 数据更新
				messageAdapter.notifyDataSetChanged();
				myRecordDialog.dismiss();
			}
		}

		// 取消监听
		private class CancelRecord implements android.view.View.OnClickListener {
			public void onClick(View v) {
				// Playback and its timer stop with the dialog.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					isRunTime = false;
					mediaPlayer.stop();
				}
				// Deleting the whole temprecord folder removes the unsaved clip. Cancel is
				// disabled while recording, so the recorder never needs stopping here.
				CommonMethods.delete(new File(AppConstants.SDCARD_PATH + File.separator + "temprecord"));
				myRecordDialog.dismiss();
			}
		}
	}
}
