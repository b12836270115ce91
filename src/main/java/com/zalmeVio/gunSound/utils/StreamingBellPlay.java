/*
 * Streams a preview from a URL through the media player shared in AppConstants, keeping a progress
 * bar, an elapsed-time label and a state label in step with it. onlinePlayBell starts asynchronous
 * preparation. onPrepared then starts playback and a once-a-second progress loop, which runs while
 * the player plays and AppConstants.flagPreview stays true.
 */
package com.zalmeVio.gunSound.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeVio.gunSound.R;

import java.io.IOException;

public class StreamingBellPlay implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener {
	private MediaPlayer mMediaPlayer = AppConstants.mediaPlayer;
	private Context context;
	private ProgressBar progressBar;
	private TextView playTime, playState;
	private int bellPlaySize;
	private String path;

	public StreamingBellPlay(Context context, ProgressBar progressBar,
			TextView playTime, TextView playState, int bellPlaySize,
			String path) {
		this.context = context;
		this.playTime = playTime;
		this.playState = playState;
		this.progressBar = progressBar;
		this.bellPlaySize = bellPlaySize;
		this.path = path;
		// Setting the shared flag lets the progress loop run; clearing it elsewhere stops the
		// rescheduling.
		AppConstants.flagPreview = true;
	}

	public void onlinePlayBell() {
		try {
			// Re-reads the shared player, since the field captured it when this object was built.
			mMediaPlayer = AppConstants.mediaPlayer;
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnPreparedListener(this); // 媒体库在加载资源开始后，执行监听器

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

	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};
	private final Handler endHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			playState.setText(context.getString(R.string.previewend));
			super.handleMessage(msg);
		}

	};

	public void startPlayProgressUpdater() {
		// Progress is the position in milliseconds times 100, over bellPlaySize times 60. With
		// bellPlaySize 500 and position 15000, 1500000 / 30000 gives 50.
		progressBar.setProgress((int) (mMediaPlayer.getCurrentPosition()
				* 100.0 / (bellPlaySize * 60)));
		if ((int) (mMediaPlayer.getCurrentPosition() * 100.0 / (bellPlaySize * 60)) >= 100) {
			Message msg = new Message();
			// The message is handled after this method returns, so the end text replaces the
			// preview-now text set below.
			endHandler.sendMessage(msg);
		}
		playState.setText(context.getString(R.string.previewnow));
		int seconds = mMediaPlayer.getCurrentPosition() / 1000;
		int minutes = seconds / 60;
		seconds = seconds % 60;
		if (seconds < 10) {
			// A position of 65000 ms gives 65 s, so minutes 1 and seconds 5, shown padded as 1:05.
			playTime.setText(minutes + ":0" + seconds);
		} else {
			playTime.setText(minutes + ":" + seconds);
		}
		if (mMediaPlayer.isPlaying()) {
			Runnable notification = new Runnable() {
				public void run() {
					if (AppConstants.flagPreview) {
						startPlayProgressUpdater();
					}
				}
			};
			// The next update runs one second later, and only if the flag is still set then.
			handler.postDelayed(notification, 1000);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer.start();
		progressBar.setMax(100);
		startPlayProgressUpdater();
	}
}
