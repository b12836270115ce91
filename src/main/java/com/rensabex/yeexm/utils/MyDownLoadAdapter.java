/*
 * Lists downloaded ringtones from a list of maps and lets each row either play its file through
 * the shared AppConstants.mediaPlayer or open a settings dialog. getView builds a ViewHolder for
 * each row, and it reuses the last clicked view only while that view is still playing, so its
 * progress survives a redraw. A play click stops any other row, prepares the file and starts a
 * PlayRunnable thread. That thread polls the player every 100 ms and posts percentages to
 * myHandler, which updates the bar on the UI thread. The value 100 acts as the end signal: it
 * resets the row and clears isPlay, which ends the polling loop.
 */
package com.rensabex.yeexm.utils;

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

import com.rensabex.yeexm.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDownLoadAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Row data read by from[] index: from[0] name, from[1] size, from[2] file path, from[3] type
	 * text.
	 */
	private List<Map<String, Object>> mList;
	private String[] from;
	private LayoutInflater layoutInflater;
	/**
	 * Shared by every settings click, so each click clears and refills it before building a
	 * dialog.
	 */
	private List<Map<String, Object>> itemList = null;
	private String[] settingBellFive;
	// 之前点击的视图
	private View pView = null;

	/**
	 * Receives messages from PlayRunnable, where msg.obj is the row's ViewHolder and msg.what is a
	 * percentage; exactly 100 is treated as finished, not as a progress value.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 如果读取完毕要处理的事情
			if (msg.what == 100) {
				((ViewHolder) msg.obj).pbMyDownLoadBell.setProgress(0);
				((ViewHolder) msg.obj).imgDownLoadPlay
						.setBackgroundResource(R.drawable.ringtone_play);
				((ViewHolder) msg.obj).isPlay = false;
				((ViewHolder) msg.obj).pbMyDownLoadBell
						.setVisibility(View.INVISIBLE);
			}
			// 读取中处理的事情
			else {
				((ViewHolder) msg.obj).pbMyDownLoadBell.setProgress(msg.what);
			}
			super.handleMessage(msg);
		}
	};

	public MyDownLoadAdapter(Context context, List<Map<String, Object>> mList,
			String[] from) {
		this.context = context;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = mList;
		this.from = from;
		itemList = new ArrayList<Map<String, Object>>();
		settingBellFive = context.getResources().getStringArray(
				R.array.settingBellFive);

	}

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
		View view;
		// convertView is never used: a fresh row is inflated unless pView was last clicked at this
		// same position and is still playing, so only a playing row keeps its holder state across
		// redraws.
		if (pView != null
				&& ((ViewHolder) pView.getTag()).prePosition == position
				&& ((ViewHolder) pView.getTag()).isPlay) {
			view = pView;
		} else {
			ViewHolder holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.mydownload_list_item, null);
			holder.tvMyDownLoadBellMineType = (TextView) view
					.findViewById(R.id.tvMyDownLoadBellMineType);
			holder.tvMyDownLoadBellName = (TextView) view
					.findViewById(R.id.tvMyDownLoadBellName);
			holder.pbMyDownLoadBell = (ProgressBar) view
					.findViewById(R.id.pbMyDownLoadBell);
			holder.tvMyDownLoadBellSize = (TextView) view
					.findViewById(R.id.tvMyDownLoadBellSize);
			holder.imgDownLoadPlay = (ImageView) view
					.findViewById(R.id.imgDownLoadPlay);
			holder.imgDownLoadSetting = (ImageView) view
					.findViewById(R.id.imgDownLoadSetting);
			// The path is fixed when the view is inflated; a null value at from[2] would throw
			// here.
			holder.bellpath = mList.get(position).get(from[2]).toString();
			holder.isPlay = false;
			holder.prePosition = position;
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.tvMyDownLoadBellMineType.setText(mList.get(position)
				.get(from[3]).toString());
		holder.tvMyDownLoadBellName
				.setText(mList.get(position).get(from[0]).toString());
		holder.tvMyDownLoadBellSize.setText(mList.get(position).get(from[1])
				.toString());
		// 播放和暂停的问题
		holder.imgDownLoadPlay.setOnClickListener(new PressPlayOrPauseClick(
				position, view));
		// The icon follows isPlay so a reused, playing view still shows pause.
		if (holder.isPlay) {
			holder.imgDownLoadPlay.setBackgroundResource(R.drawable.ringtone_pause);
		} else {
			holder.imgDownLoadPlay.setBackgroundResource(R.drawable.ringtone_play);
		}
		// 设置铃声点击到弹出对话框
		holder.imgDownLoadSetting.setOnClickListener(new PressSettingClick(
				position));
		return view;
	}

	private class PressSettingClick implements View.OnClickListener {
		private int position;

		public PressSettingClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// itemList is shared across clicks, so old options would otherwise pile up.
			if (!itemList.isEmpty()) {
				itemList.clear();
			}
			for (int i = 0; i < settingBellFive.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("selectItemName", settingBellFive[i]);
				// Reads the literal keys "bellName" and "bellMineType", not the from[] keys used
				// in getView.
				map.put("bellFileName", mList.get(position).get("bellName"));
				map.put("mineType", mList.get(position).get("bellMineType"));
				// Index i picks the action, for example six labels map to tel, SMS, alarm,
				// contact, delete and cancel; labels past index 5 get no "action" entry.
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
				default:
					break;
				}
				itemList.add(map);
			}
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog, null);
			MyDialog.Builder myDialogBuilder = new MyDialog.Builder(context,
					mList, position);
			myDialogBuilder.setDialogSelect(itemList);
			myDialogBuilder.setTitleName(context.getString(R.string.setbell));
			myDialogBuilder.setTitlePic(R.drawable.bi_mu);
			myDialogBuilder.setView(layout);
			Dialog dialog = myDialogBuilder.create();
			dialog.show();

		}
	}

	private class PressPlayOrPauseClick implements View.OnClickListener {
		private View view;
		ViewHolder holder;

		public PressPlayOrPauseClick(int position, View view) {
			this.view = view;
			holder = (ViewHolder) view.getTag();
		}

		@Override
		public void onClick(View v) {
			File file = new File(holder.bellpath);
			// If the file is missing the click does nothing and pView is left unchanged.
			if (file.exists()) {
				try {
					// Stops and resets the previously clicked row when a different file is chosen,
					// so only one row ever shows the pause icon and progress.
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
								.setVisibility(View.INVISIBLE);
					}
					// After the reset above, a different file is never playing here, so this stop
					// branch only toggles off the row that is already playing.
					if (AppConstants.mediaPlayer.isPlaying()) {
						AppConstants.mediaPlayer.stop();
						holder.imgDownLoadPlay
								.setBackgroundResource(R.drawable.ringtone_play);
						holder.pbMyDownLoadBell.setVisibility(View.INVISIBLE);
						holder.isPlay = false;
					} else {
						// reset first because the player may be stopped or completed, and
						// setDataSource needs the idle state; prepare runs synchronously on this
						// thread.
						AppConstants.mediaPlayer.reset();
						AppConstants.mediaPlayer.setDataSource(holder.bellpath);
						AppConstants.mediaPlayer.prepare();
						// Duration in ms, the divisor for the percentage in PlayRunnable.
						holder.bellPlaySize = AppConstants.mediaPlayer.getDuration();
						holder.pbMyDownLoadBell.setVisibility(View.VISIBLE);
						holder.isPlay = true;
						// The thread sleeps 100 ms before its first check, which gives start()
						// time to run so the first poll sees the player playing.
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
				// Recorded even when playback threw, so the next click on another file still
				// resets this row.
				pView = view;
			}
		}

	}

	class PlayRunnable implements Runnable {
		private MediaPlayer mediaPlayer;
		private ViewHolder holder;

		public PlayRunnable(ViewHolder holder, MediaPlayer mediaPlayer) {
			this.holder = holder;
			this.mediaPlayer = mediaPlayer;
		}

		@Override
		public void run() {
			// Exits once isPlay turns false, set either by the handler on a 100 message or by a
			// stop click; isPlay is volatile so this thread sees that change.
			while (holder.isPlay) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 1、判断MediaPlayer是否在播放
				if (mediaPlayer.isPlaying()) {
					Message msg = new Message();
					// 2、取出当前播放到什么位置(相当于进度条的变化)
					// 3、把当前播放的进度封装到message中
					if (mediaPlayer.isPlaying()) {
						// For example, position 1500 ms of a 3000 ms file gives 50; the inner
						// check sends 100 if playback ended between the two isPlaying calls.
						msg.what = ((int) ((mediaPlayer.getCurrentPosition() * 100.0) / holder.bellPlaySize));
					} else {
						msg.what = 100;
					}
					msg.obj = holder;
					// 4、发送message
					myHandler.sendMessage(msg);
				} else {
					// A stopped or finished player sends 100, so the handler resets the row and
					// clears isPlay, ending this loop.
					Message msg = new Message();
					msg.what = 100;
					msg.obj = holder;
					// 4、发送message
					myHandler.sendMessage(msg);
				}
			}
		}
	}



	/**
	 * One per inflated row, stored as the view's tag; isPlay and bellPlaySize are shared with the
	 * polling thread.
	 */
	static class ViewHolder {
		public String bellpath;
		public long bellPlaySize;
		public volatile boolean isPlay;
		public int prePosition;
		public TextView tvMyDownLoadBellMineType;
		public TextView tvMyDownLoadBellName;
		public ProgressBar pbMyDownLoadBell;
		public TextView tvMyDownLoadBellSize;
		public ImageView imgDownLoadPlay;
		public ImageView imgDownLoadSetting;
	}
}
