/*
 * Streams a sound from a path through the shared AppConstants.mediaPlayer and shows its progress
 * in the given views. onlinePlayBell sets the source and starts asynchronous preparation.
 * onPrepared then starts playback and begins a once-per-second refresh of the progress bar,
 * elapsed time and state text. The refresh keeps rescheduling itself while the player plays and
 * AppConstants.flagPreview, set true by the constructor, stays true.
 */
package com.rensabex.yeexm.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensabex.yeexm.R;

import java.io.IOException;

public class StreamingBellPlay implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
	private MediaPlayer mMediaPlayer = AppConstants.mediaPlayer;
	private ProgressBar progressBar;
	private TextView playTime;
	private TextView playState;
	private Context context;
	private int bellPlaySize;
	private String path;

	public StreamingBellPlay(Context context, ProgressBar progressBar, TextView playTime, TextView playState, int bellPlaySize, String path) {
		this.context = context;
		this.playTime = playTime;
		this.playState = playState;
		this.progressBar = progressBar;
		this.bellPlaySize = bellPlaySize;
		this.path = path;
		AppConstants.flagPreview = true;
	}

	public void onlinePlayBell() {
		try {
			// The shared player is taken again as it stands now, so every call below acts on
			// AppConstants.mediaPlayer.
			mMediaPlayer = AppConstants.mediaPlayer;
			/* 设置音乐来源 */
			mMediaPlayer.setDataSource(path);
			// prepareAsync returns at once; playback starts later in onPrepared. Exceptions from
			// these calls are only printed.
			mMediaPlayer.prepareAsync();
			/* 设置监听事件：onBufferingUpdate（）、onPrepared（） */
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnPreparedListener(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 定时刷新进度的handler
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	// 定义Handler，接收发回来的预览结束信息
	private final Handler previewEndHandler = new Handler() {
		public void handleMessage(Message msg) {
			playState.setText(context.getString(R.string.previewend));
			super.handleMessage(msg);
		}
	};

	/**
	 * 更新进度条
	 */
	public void startPlayProgressUpdater() {
		// Progress is the position in milliseconds times 100 divided by bellPlaySize*60; with
		// bellPlaySize 500 and a position of 15000 ms that is 15000*100/30000 = 50.
		progressBar.setProgress((int) (mMediaPlayer.getCurrentPosition() * 100.0 / (bellPlaySize * 60)));
		if ((int) (mMediaPlayer.getCurrentPosition() * 100.0 / (bellPlaySize * 60)) >= 100) {
			Message msg = new Message();
			previewEndHandler.sendMessage(msg);
		}
		playState.setText(context.getString(R.string.previewnow));
		int time = mMediaPlayer.getCurrentPosition();
		int minute = time / 1000 / 60;
		int second = time / 1000 % 60;
		// Seconds are padded to two digits, so 65000 ms shows as 1:05.
		if (second < 10) {
			playTime.setText(minute + ":0" + second);
		} else {
			playTime.setText(minute + ":" + second);
		}
		if (mMediaPlayer.isPlaying()) {
			Runnable notification = new Runnable() {
				public void run() {
					if (AppConstants.flagPreview) {
						startPlayProgressUpdater();
					}
				}
			};
			// Each call schedules at most one further call one second later, only while playing;
			// clearing AppConstants.flagPreview ends the chain at the next tick.
			handler.postDelayed(notification, 1000);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer.start();
		progressBar.setMax(100);
		startPlayProgressUpdater();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
}
