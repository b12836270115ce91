/*
 * Shows a list of downloaded sounds, one map per row, using the keys in from as name (0), size
 * (1), file path (2) and type (3). Each row's play button plays the local file through the shared
 * AppConstants.mediaPlayer. A PlayRunnable thread polls the player every 100 ms and posts progress
 * to myHandler, which updates that row's progress bar. pView remembers the last row clicked for
 * play, so getView can reuse a playing row and a click on another file can reset it. Each row's
 * settings button builds a list of actions and opens a MyDialog for that row.
 */
package com.zalmeVio.gunSound.utils;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeVio.gunSound.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDownLoadAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<Map<String, Object>> mList;
	private String[] from;
	/**
	 * Rebuilt on every settings click and handed to the dialog builder.
	 */
	private List<Map<String, Object>> itemList = null;
	/**
	 * Labels for the settings dialog; a label's index decides its action in PressSettingClick.
	 */
	private String[] settingBellFive;
	/**
	 * The row view last clicked for play, read by getView and PressPlayOrPauseClick.
	 */
	private View pView = null;

	public MyDownLoadAdapter(Context context, List<Map<String, Object>> mList,
			String[] from) {
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = mList;
		this.from = from;
		this.itemList = new ArrayList<Map<String, Object>>();
		this.settingBellFive = context.getResources().getStringArray(
				R.array.settingBellFive);
	}

	/**
	 * Runs on the looper of the thread that built the adapter, so PlayRunnable's messages can
	 * touch views.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A value of 100 means playback is over: the row resets and isPlay is cleared, which
			// ends its polling loop. Any other value is a progress percentage.
			if (msg.what == 100) {
				((ViewHolder) msg.obj).pbMyDownLoadBell.setProgress(0);
				((ViewHolder) msg.obj).imgDownLoadPlay
						.setBackgroundResource(R.drawable.ringtone_play);
				((ViewHolder) msg.obj).isPlay = false;
				((ViewHolder) msg.obj).pbMyDownLoadBell
						.setVisibility(ProgressBar.INVISIBLE);
			} else {
				((ViewHolder) msg.obj).pbMyDownLoadBell.setProgress(msg.what);
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The row that is playing keeps its own view and holder, so its running PlayRunnable still
		// updates the visible bar. If row 3 is playing and pView belongs to row 3, getView(3)
		// returns that same view. Every other call inflates a fresh view and ignores convertView.
		if (pView != null
				&& ((ViewHolder) pView.getTag()).prePosition == position
				&& ((ViewHolder) pView.getTag()).isPlay) {
			convertView = pView;
		} else {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.mydownload_list_item,
					null);
			holder.tvMyDownLoadBellMineType = (TextView) convertView
					.findViewById(R.id.tvMyDownLoadBellMineType);
			holder.tvMyDownLoadBellName = (TextView) convertView
					.findViewById(R.id.tvMyDownLoadBellName);
			holder.pbMyDownLoadBell = (ProgressBar) convertView
					.findViewById(R.id.pbMyDownLoadBell);
			holder.tvMyDownLoadBellSize = (TextView) convertView
					.findViewById(R.id.tvMyDownLoadBellSize);
			holder.imgDownLoadPlay = (ImageView) convertView
					.findViewById(R.id.imgDownLoadPlay);
			holder.imgDownLoadSetting = (ImageView) convertView
					.findViewById(R.id.imgDownLoadSetting);
			// The path is read only when the view is inflated; a reused playing view keeps the
			// path it already had.
			holder.bellpath = mList.get(position).get(from[2]).toString();
			holder.isPlay = false;
			holder.prePosition = position;
			convertView.setTag(holder);
		}
		// Both branches leave a ViewHolder tag on convertView.
		holder = (ViewHolder) convertView.getTag();
		holder.tvMyDownLoadBellMineType.setText(mList.get(position)
				.get(from[3]).toString());
		holder.tvMyDownLoadBellName.setText(mList.get(position).get(from[0])
				.toString());
		holder.tvMyDownLoadBellSize.setText(mList.get(position).get(from[1])
				.toString());
		// The listener reads the holder from the view's tag now, so it must be built after setTag.
		holder.imgDownLoadPlay.setOnClickListener(new PressPlayOrPauseClick(
				position, convertView));
		if (holder.isPlay) {
			holder.imgDownLoadPlay
					.setBackgroundResource(R.drawable.ringtone_pause);
		} else {
			holder.imgDownLoadPlay
					.setBackgroundResource(R.drawable.ringtone_play);
		}
		holder.imgDownLoadSetting
				.setOnClickListener(new PressSettingClick(position));
		return convertView;
	}

	static class ViewHolder {
		TextView tvMyDownLoadBellMineType;
		TextView tvMyDownLoadBellName;
		ProgressBar pbMyDownLoadBell;
		TextView tvMyDownLoadBellSize;
		ImageView imgDownLoadPlay;
		ImageView imgDownLoadSetting;
		String bellpath;
		/**
		 * Written on the handler thread and read by PlayRunnable's thread; setting it false stops
		 * the loop.
		 */
		volatile boolean isPlay;
		/**
		 * Duration from getDuration, used to divide the current position when working out a
		 * percentage.
		 */
		long bellPlaySize;
		/**
		 * The adapter position this view was inflated for, compared in getView.
		 */
		int prePosition;
	}

	private class PressPlayOrPauseClick implements ImageView.OnClickListener {

		private View view;
		private ViewHolder holder;

		public PressPlayOrPauseClick(int position, View view) {
			this.view = view;
			this.holder = (ViewHolder) view.getTag();
		}

		@Override
		public void onClick(View v) {
			File bell = new File(holder.bellpath);
			// If the file is missing, nothing changes, not even pView.
			if (!bell.exists()) {
				return;
			}
			try {
				// A different file was clicked: reset the shared player and the previous row.
				// After the reset isPlaying is false, so the new file starts in the else branch
				// below.
				if (pView != null
						&& !holder.bellpath
								.equals(((ViewHolder) pView.getTag()).bellpath)) {
					AppConstants.mediaPlayer.reset();
					((ViewHolder) pView.getTag()).isPlay = false;
					((ViewHolder) pView.getTag()).pbMyDownLoadBell
							.setProgress(0);
					((ViewHolder) pView.getTag()).imgDownLoadPlay
							.setBackgroundResource(R.drawable.ringtone_play);
					((ViewHolder) pView.getTag()).pbMyDownLoadBell
							.setVisibility(ProgressBar.INVISIBLE);
				}
				// The same file is still playing, so this click stops it.
				if (AppConstants.mediaPlayer.isPlaying()) {
					AppConstants.mediaPlayer.stop();
					holder.imgDownLoadPlay
							.setBackgroundResource(R.drawable.ringtone_play);
					holder.pbMyDownLoadBell
							.setVisibility(ProgressBar.INVISIBLE);
					holder.isPlay = false;
				} else {
					// reset returns the player to the idle state, which setDataSource needs.
					AppConstants.mediaPlayer.reset();

					AppConstants.mediaPlayer.setDataSource(holder.bellpath);
					AppConstants.mediaPlayer.prepare();
					holder.bellPlaySize = AppConstants.mediaPlayer.getDuration();
					holder.pbMyDownLoadBell.setVisibility(ProgressBar.VISIBLE);
					// isPlay is set before the thread starts, so its loop runs at least once.
					holder.isPlay = true;
					new Thread(new PlayRunnable(holder,
							AppConstants.mediaPlayer)).start();
					AppConstants.mediaPlayer.start();
					holder.imgDownLoadPlay
							.setBackgroundResource(R.drawable.ringtone_pause);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Set even when an exception was caught above.
			pView = view;
		}
	}

	class PlayRunnable implements Runnable {
		private ViewHolder holder;
		private MediaPlayer mediaPlayer;

		public PlayRunnable(ViewHolder holder, MediaPlayer mediaPlayer) {
			this.holder = holder;
			this.mediaPlayer = mediaPlayer;
		}

		@Override
		public void run() {
			// Example: position 1500 of a 6000 ms sound gives 1500*100.0/6000 = 25. When the
			// player is no longer playing, 100 is posted and the handler clears isPlay.
			while (holder.isPlay) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mediaPlayer.isPlaying()) {
					Message msg = new Message();
					// Checked again because playback can end between the two calls.
					if (mediaPlayer.isPlaying()) {
						msg.what = (int) ((mediaPlayer.getCurrentPosition() * 100.0) / holder.bellPlaySize);
					} else {
						msg.what = 100;
					}
					msg.obj = holder;
					myHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = holder;
					myHandler.sendMessage(msg);
				}
			}
		}
	}

	private class PressSettingClick implements ImageView.OnClickListener {

		private int position;

		public PressSettingClick(int position) {
			this.position = position;

		}

		@Override
		public void onClick(View v) {

			// The same list object is reused, so the list given to an earlier dialog is cleared
			// too.
			if (!itemList.isEmpty())
				itemList.clear();
			Map<String, Object> map;

			for (int i = 0; i < settingBellFive.length; i++) {
				map = new HashMap<String, Object>();
				map.put("selectItemName", settingBellFive[i]);
				// Reads the literal keys "bellName" and "bellMineType", not the from array.
				map.put("bellFileName", mList.get(position).get("bellName"));
				map.put("mineType", mList.get(position).get("bellMineType"));
				// Indices 0 to 5 map to actions; a label past index 5 gets no "action" entry.
				switch (i) {
				case 0:
					map.put("action", AppConstants.SET_TEL_BELL);
					break;
				case 1:
					map.put("action", AppConstants.SET_SMS_BELL);
					break;
				case 2:
					map.put("action", AppConstants.SET_ALA_BELL);
					break;
				case 3:
					map.put("action", AppConstants.SET_LINKMAN_BELL);
					break;
				case 4:
					map.put("action", AppConstants.SET_DEL_BELL);
					break;
				case 5:
					map.put("action", AppConstants.SET_CANCLE);
					break;
				}
				itemList.add(map);
			}
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog, null);
			MyDialog.Builder builder = new MyDialog.Builder(context, mList,
					position);
			builder.setDialogSelect(itemList);
			builder.setTitleName(context.getString(R.string.setbell));
			builder.setTitlePic(R.drawable.bi_mu);
			builder.setView(view);
			Dialog dialog = builder.create();
			dialog.show();
		}

	}
}
