/*
 * Builds a dialog that records microphone audio to a time-stamped temporary file, plays it back,
 * and on save moves it into the rings folder and adds an entry to the caller's bell list.
 * Builder.create() binds the buttons of a supplied view to listener classes that share the
 * Builder's recorder, player and counters. Each button's enabled state decides which listener can
 * run next: Start first, then Stop, then Play/Pause or Save. Timer threads are switched between
 * recording and playback through the volatile isRunTime flag and the timer field, and they only
 * post string-coded messages to myHandler, which does all view updates: "1" adds a recorded
 * second, "2" a played second, and any other code ends playback.
 */
package com.rensabex.yeexm.utils;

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

import com.rensabex.yeexm.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Adds no behaviour to Dialog; instances come from Builder.create(), which applies the theme and
 * sets the content view.
 */
public class MyRecordDialog extends Dialog {

	public MyRecordDialog(Context context) {
		super(context);
	}

	public MyRecordDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 录音对话框
	 * 
	 */
	public static class Builder {
		/**
		 * Receives a new entry at index 0 on save, so setBellList must have been called before
		 * Save is clicked.
		 */
		private List<Map<String, Object>> bellList = null;

		private MessageAdapter messageAdapter;// 铃音列表适配器
		Context context;// 全局上下文
		private MediaRecorder mediaRecorder = null;// 媒体录制
		TextView tvState;
		TextView recordtime;
		private ImageButton start;
		ImageButton playOrPauseRecord;
		ImageButton stop;
		private Button cancel;
		private Button save;
		volatile boolean isRunTime = false;// 是否记时状态标识
		private MediaPlayer mediaPlayer = null;// 媒体播放器
		private View view;// 录音对话框视图
		private MyRecordDialog myRecordDialog;// 录音对话框
		/**
		 * Seconds played so far; PlayRunnable reads it on its own thread while myHandler
		 * increments it, and it is reset to 0 when playback stops or ends.
		 */
		volatile int playTime = 0;// 播放时间
		/**
		 * Seconds recorded, counted by myHandler from "1" ticks; PlayRunnable stops playback once
		 * playTime reaches it.
		 */
		volatile int recordTotalTime = 0;// 录音总时间
		SimpleDateFormat formatter;// 时间格式化
		/**
		 * Set by StopRecord during playback so that the next "2" message shows the full length
		 * again instead of the played time.
		 */
		boolean isStop = false;// 是否停止记时标识
		private volatile Thread timer = null;// 当前计时线程，旧的计时线程醒来后即结束

		/**
		 * 构造函数
		 * 
		 * @param context
		 */
		public Builder(Context context) {
			this.context = context;
			// Durations are formatted as milliseconds from the epoch: 75 s becomes 75000 ms and
			// shows as 01:15, and since there is no hour field 3661 s shows as 01:01.
			formatter = new SimpleDateFormat("mm:ss");
			// 时长格式化，不受时区偏移影响
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		/**
		 * 
		 * 设置视图
		 * 
		 * @param view
		 *            view 视图实例
		 * @return Builder
		 */
		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		/**
		 * 
		 * 设置适配器
		 * 
		 * @param messageAdapter
		 *            messageAdapter 适配器实例
		 * @return Builder
		 */
		public Builder setMessageAdapter(MessageAdapter messageAdapter) {
			this.messageAdapter = messageAdapter;
			return this;
		}

		/**
		 * 
		 * 设置铃音列表
		 * 
		 * @param bellList
		 *            铃音列表
		 * @return Builder
		 */
		public Builder setBellList(List<Map<String, Object>> bellList) {
			this.bellList = bellList;
			return this;
		}

		/**
		 * 
		 * 创建视图
		 * 
		 * @return MyRecordDialog
		 */
		public MyRecordDialog create() {
			/** 查找对话框视图组件 */
			tvState = (TextView) view.findViewById(R.id.tvState);
			// setView must have been called first, since every lookup goes through view.
			recordtime = (TextView) view.findViewById(R.id.recordtime);
			start = (ImageButton) view.findViewById(R.id.start);
			playOrPauseRecord = (ImageButton) view
					.findViewById(R.id.playOrPauseRecord);
			stop = (ImageButton) view.findViewById(R.id.stop);
			cancel = (Button) view.findViewById(R.id.cancel);
			save = (Button) view.findViewById(R.id.save);
			tvState.setText(context.getString(R.string.titlerecord));
			/** 新建自定义对话框 */
			myRecordDialog = new MyRecordDialog(context, R.style.DialogTheme);
			myRecordDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The temporary, playback and saved paths all use this one curDate, so Play and Save
			// address the file StartRecord writes; each name is the record string followed by 14
			// timestamp digits, which SaveRecord parses back.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());
			File tempBellPath = new File(AppConstants.SDCARD_PATH + File.separator + "temprecord" + File.separator
					+ context.getString(R.string.record) + sdf.format(curDate) + ".arm");
			start.setOnClickListener(new StartRecord(tempBellPath));
			stop.setOnClickListener(new StopRecord());
			// Only Start and Cancel are usable at first; Stop, Play and Save are enabled as the
			// listeners move the recording along.
			stop.setEnabled(false);
			playOrPauseRecord.setOnClickListener(new PlayOrPauseRecord(AppConstants.SDCARD_PATH + File.separator + "temprecord" + File.separator
					+ context.getString(R.string.record) + sdf.format(curDate) + ".arm"));
			playOrPauseRecord.setEnabled(false);
			save.setOnClickListener(new SaveRecord(tempBellPath, new File(AppConstants.SDCARD_PATH + File.separator + "rings" + File.separator
					+ context.getString(R.string.record) + sdf.format(curDate) + ".arm")));
			save.setEnabled(false);
			cancel.setOnClickListener(new CancelRecord());
			return myRecordDialog;

		}

		private class StartRecord implements View.OnClickListener {
			private File myRecAudioFile;

			public StartRecord(File myRecAudioFile) {
				this.myRecAudioFile = myRecAudioFile;
			}

			@Override
			public void onClick(View v) {
				/** 记录按钮监听 */
				mediaRecorder = new MediaRecorder();
				try {
					// Without mounted external storage the recorder is created but never
					// configured and is released, and the buttons stay as they were.
					if (!Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED)) {
						Toast.makeText(context, context.getString(R.string.withoutsdcordrecord),
								Toast.LENGTH_LONG).show();
						mediaRecorder.release();
					} else {
						// mkdirs creates the temprecord folder, which Save and Cancel later delete
						// as a whole.
						if (!myRecAudioFile.exists()) {
							myRecAudioFile.getParentFile().mkdirs();
						}
						// MediaRecorder requires this order: source, format, encoder and output
						// file, then prepare() before start().
						mediaRecorder
								.setAudioSource(MediaRecorder.AudioSource.MIC);
						mediaRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
						mediaRecorder
								.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
						mediaRecorder.setOutputFile(myRecAudioFile
								.getAbsolutePath());
						mediaRecorder.prepare();
						mediaRecorder.start();
						tvState.setText(context.getString(R.string.recording));
						start.setEnabled(false);
						start.setBackgroundResource(R.drawable.startrecord_p);
						stop.setEnabled(true);
						stop.setBackgroundResource(R.drawable.record_stop);
						cancel.setEnabled(false);
						// The flag is set before the thread starts so its loop runs, and timer is
						// assigned before start() so any older timer thread quits on its next
						// wake-up.
						isRunTime = true;
						Thread myRecord = new Thread(new MyRecordRunable());
						timer = myRecord;
						myRecord.start();
					}

				} catch (IOException e) {
					e.printStackTrace();
					// A failed prepare leaves the buttons as they were, so Start can be pressed
					// again.
					mediaRecorder.release();
				}

			}

		}

		/**
		 * Ticks once a second while isRunTime is set and posts "1" so the handler adds one second
		 * to the recording length; it ends without a tick once a newer timer has started.
		 */
		private class MyRecordRunable implements Runnable {
			@Override
			public void run() {
				/** 记录时间计时 */
				while (isRunTime) {
					Message msg = new Message();
					try {
						Thread.sleep(1000);
						if (timer != Thread.currentThread()) {
							return;
						}
						// A tick posted after Stop cleared isRunTime still reaches myHandler,
						// which ignores it because the flag is checked again there.
						msg.obj = "1";
						myHandler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}

		private class PlayOrPauseRecord implements View.OnClickListener {
			private String myRecAudioFilePath;
			public PlayOrPauseRecord(String myRecAudioFilePath) {
				this.myRecAudioFilePath = myRecAudioFilePath;
			}
			@Override
			public void onClick(View v) {
				try {
					if (mediaPlayer == null) {
						// A null field means playback starts from the beginning with the shared
						// player. StopRecord sets it back to null, but reaching the end leaves it
						// set, so the next click takes the resume branch.
						mediaPlayer = AppConstants.mediaPlayer;
						playOrPauseRecord
								.setBackgroundResource(R.drawable.record_pause);
						tvState.setText(context.getString(R.string.playing));
						stop.setEnabled(true);
						stop.setBackgroundResource(R.drawable.record_stop);
						/** 录音播放 */
						mediaPlayer.reset();
						mediaPlayer.setDataSource(myRecAudioFilePath);
						mediaPlayer.prepare();
						mediaPlayer.start();
						isRunTime = true;
						Thread playRunnable = new Thread(new PlayRunnable());
						timer = playRunnable;
						playRunnable.start();
					} else {
						if (mediaPlayer.isPlaying()) {
							tvState.setText(context.getString(R.string.playpause));
							playOrPauseRecord
									.setBackgroundResource(R.drawable.record_play);
							// Clearing the flag stops the PlayRunnable loop; resuming starts a new
							// thread rather than reusing the old one, which then ends untouched.
							isRunTime = false;
							mediaPlayer.pause();
						} else {
							playOrPauseRecord
									.setBackgroundResource(R.drawable.record_pause);
							stop.setEnabled(true);
							stop.setBackgroundResource(R.drawable.record_stop);
							tvState.setText(context.getString(R.string.playing));
							isRunTime = true;
							Thread playRunnable = new Thread(new PlayRunnable());
							timer = playRunnable;
							playRunnable.start();
							mediaPlayer.start();
						}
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

		private class PlayRunnable implements Runnable {

			public PlayRunnable() {
			}

			@Override
			public void run() {
				/** 记录播放时间记时 */
				Message message0 = new Message();
				// This first message is sent without sleeping, so playTime goes up by one as soon
				// as playback starts or resumes.
				message0.obj = "2";
				myHandler.sendMessage(message0);
				while (isRunTime) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// After a pause or stop, this pass still finishes once more and posts a
					// message; myHandler adds no time for it because isRunTime is false.
					if (timer != Thread.currentThread()) {
						return;
					}
					// Example with recordTotalTime 3, with each message handled before the next
					// check: the first message makes playTime 1 and two ticks make it 2 and 3. On
					// the next wake-up 3 < 3 fails, so the loop clears the flag and posts "3".
					if (playTime < recordTotalTime) {
						Message message = new Message();
						message.obj = "2";
						myHandler.sendMessage(message);
					} else {
						isRunTime = false;
						Message message2 = new Message();
						message2.obj = "3";
						myHandler.sendMessage(message2);
					}
				}

			}

		}

		/**
		 * Created with no Looper argument, so messages are handled on the thread that constructed
		 * the Builder, and every timer-driven view change happens there.
		 */
		private Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj must be non-null; every sender in this class sets a String code.
				if (msg.obj.toString().equals("1")) {
					if (isRunTime) {
						recordTotalTime = recordTotalTime + 1;
						recordtime.setText(formatter.format(recordTotalTime
								* 1000));
					}
				} else if (msg.obj.toString().equals("2")) {
					if (isRunTime) {
						playTime = playTime + 1;
						recordtime
								.setText(formatter.format(playTime * 1000));
					}
					// Reached by the message PlayRunnable posts after StopRecord: the display
					// returns to the recorded length, and the flag is cleared so later playback
					// counts normally.
					if (isStop) {
						recordtime.setText(formatter.format(recordTotalTime
								* 1000));
						isStop = false;
					}
				} else {
					// Any other code ("3") marks playback complete: Stop is disabled and playTime
					// is reset, while mediaPlayer stays set.
					isRunTime = false;
					tvState.setText(context.getString(R.string.playover));
					playOrPauseRecord.setBackgroundResource(R.drawable.record_play);
					recordtime
							.setText(formatter.format(recordTotalTime * 1000));
					stop.setEnabled(false);
					stop.setBackgroundResource(R.drawable.stoprecord_p);
					playTime = 0;
				}
				super.handleMessage(msg);
			}

		};

		private class StopRecord implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				/** 停止录音 */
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
					stop.setEnabled(false);
					stop.setBackgroundResource(R.drawable.stoprecord_p);
					save.setEnabled(true);
					cancel.setEnabled(true);
					// The flag is cleared after stop(), so the timer thread's next tick is dropped
					// by myHandler and recordTotalTime keeps the seconds already counted.
					isRunTime = false;
					playOrPauseRecord.setEnabled(true);
					playOrPauseRecord.setBackgroundResource(R.drawable.record_play);
				} else {
					// isStop is set before the flag is cleared so that PlayRunnable's last "2"
					// message puts the total length back on screen.
					isStop = true;
					isRunTime = false;
					mediaPlayer.stop();
					tvState.setText(context.getString(R.string.recorded));
					stop.setEnabled(false);
					stop.setBackgroundResource(R.drawable.stoprecord_p);
					playOrPauseRecord.setBackgroundResource(R.drawable.record_play);
					playTime = 0;
					// Clearing the field makes the next Play click reset and reload the shared
					// player from the start.
					mediaPlayer = null;
				}
			}

		}

		private class SaveRecord implements View.OnClickListener {
			private File myRecAudioFile;
			private File ringsFile;

			public SaveRecord(File myRecAudioFile, File ringsFile) {
				this.myRecAudioFile = myRecAudioFile;
				this.ringsFile = ringsFile;
			}

			@Override
			public void onClick(View v) {
				/** 保存录音 */
				if (myRecAudioFile.exists()) {
					// The temporary file is moved to the rings path and then the whole temprecord
					// folder is removed; if no recording exists both steps are skipped, but an
					// entry is still added.
					CommonMethods.switchTempFileToRings(myRecAudioFile, ringsFile);
					CommonMethods.delete(new File(AppConstants.SDCARD_PATH + File.separator + "temprecord"));
				}
				// This is the temporary file's name, which matches ringsFile's because create()
				// built both from the same prefix, time and extension.
				String fileName = myRecAudioFile.getName();
				String preName = "";
				/** 名字处理 */
				if (fileName.startsWith("Record")) {
					preName = "Record";
				} else {
					preName = context.getString(R.string.checkrecord);
				}
				Map<String, Object> bellMap = new HashMap<String, Object>();
				// Everything after the first dot, which is "arm" for names made by create().
				bellMap.put("bellMineType", fileName.substring(fileName.indexOf(".") + 1, fileName.length()));
				bellMap.put("bellName", preName);
				// Slices 0-4, 4-6 and 6-8 (year, month, day) are joined by sign0; two spaces then
				// separate them from slices 8-10, 10-12 and 12-14 (hours, minutes, seconds), which
				// are joined by sign1.
				bellMap.put("bellRecordTime", fileName.replaceAll(preName, "").substring(0, 4)
								+ context.getString(R.string.sign0)
								+ fileName.replaceAll(preName, "").substring(4, 6)
								+ context.getString(R.string.sign0)
								+ fileName.replaceAll(preName, "").substring(6, 8)
								+ "  "
								+ fileName.replaceAll(preName, "").substring(8, 10)
								+ context.getString(R.string.sign1)
								+ fileName.replaceAll(preName, "").substring(10, 12)
								+ context.getString(R.string.sign1)
								+ fileName.replaceAll(preName, "").substring(12, 14));
				bellMap.put("bellAssetsName",null);
				// The file length in bytes is divided by 1024 with integer division, so 5000 bytes
				// gives 4 before formatting.
				bellMap.put("bellSize", context.getString(R.string.sizes)+" "
						+ CommonMethods.FormetFileSize((new File(AppConstants.SDCARD_PATH + File.separator + "rings"
										+ File.separator + fileName)).length() / 1024));
				// Index 0 puts the new recording at the top; setMessageAdapter must have been
				// called so the list refresh can run.
				bellList.add(0, bellMap);
				AppConstants.allNumRecords = AppConstants.allNumRecords + 1;
				messageAdapter.notifyDataSetChanged();
				// 让录音对话框消失
				myRecordDialog.dismiss();
			}

		}
		/**
		 * 
		 * 取消录音
		 * 
		 */

		private class CancelRecord implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// Playback and its timer stop with the dialog.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					isRunTime = false;
					mediaPlayer.stop();
				}
				// Deleting the folder discards the unsaved recording.
				CommonMethods.delete(new File(AppConstants.SDCARD_PATH + File.separator + "temprecord"));
				myRecordDialog.dismiss();

			}

		}
	}
}
