/*
 * Binds a list of ringtone records to rows that show type, name and size, with a play/pause button
 * and a settings button. Each row's ViewHolder keeps the file path built from its record under
 * AppConstants.SDCARD_PATH/rings. A play click resets the shared AppConstants.mediaPlayer, plays
 * that path and starts a thread that polls the player every 100 ms. The thread posts percentages
 * to myHandler, which updates the row's progress bar. pView holds the last clicked row, so getView
 * keeps returning it while it plays and a click on another row can stop it first.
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

public class MessageAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private LayoutInflater layoutInflater; // 视图容器
	/**
	 * Records keyed by "bellName", "bellMineType", "bellAssetsName", "bellRecordTime" and the keys
	 * in from; getCount and getItem read it directly.
	 */
	private List<Map<String, Object>> mList;
	/**
	 * Action maps for the settings dialog, rebuilt on every settings click.
	 */
	private List<Map<String, Object>> mmList = null;
	/**
	 * Indexed by position for recorded entries and by position minus AppConstants.allNumRecords
	 * for asset entries.
	 */
	private List<String> bellName;
	/**
	 * Keys whose values fill the type, name and size text views, in that order.
	 */
	private String[] from;
	private String settingBell[];

	public MessageAdapter(Context context, List<Map<String, Object>> mList,
			List<String> bellName, String[] from) {
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = mList;
		this.bellName = bellName;
		this.from = from;
		mmList = new ArrayList<Map<String, Object>>();
	}

	public int getCount() {

		return mList.size();// 返回记录条数
	}

	public Object getItem(int position) {
		return mList.get(position);// 获取当前的数据项
	}

	public long getItemId(int position) {
		return position;// 返回当前的记录ID（这里默认是position）
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		View view;
		// reuse the row that is currently playing so its progress keeps updating
		if (pView != null
				&& ((ViewHolder) pView.getTag()).prePosition == position
				&& ((ViewHolder) pView.getTag()).isPlay) {
			view = pView;
		} else {
			// Every other row is inflated fresh; convertView is never reused.
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.messagebell_list_item, null);
			holder.tvBellMineType = (TextView) view
					.findViewById(R.id.tvBellMineType);
			holder.tvBellName = (TextView) view.findViewById(R.id.tvBellName);
			holder.pbMessageBell = (ProgressBar) view
					.findViewById(R.id.pbMessageBell);
			holder.tvBellSize = (TextView) view.findViewById(R.id.tvBellSize);
			holder.btnPlay = (ImageView) view.findViewById(R.id.btnPlay);
			holder.btnSetting = (ImageView) view.findViewById(R.id.btnSetting);
			// Asset entries use name.type; recorded entries use name plus the record time with
			// '-', ':' and spaces removed, plus ".arm". For example, "rec" with "10:20:30" gives
			// "rec102030.arm".
			if (mList.get(position).get("bellAssetsName") != null) {
				holder.bellpath = AppConstants.SDCARD_PATH
						+ File.separator
						+ "rings"
						+ File.separator
						+ mList.get(position).get("bellName")
						+ "."
						+ mList.get(position).get("bellMineType");
			} else {
				holder.bellpath = AppConstants.SDCARD_PATH
						+ File.separator
						+ "rings"
						+ File.separator
						+ mList.get(position).get("bellName")
						+ mList.get(position).get("bellRecordTime").toString()
								.replaceAll("-", "").replaceAll(":", "")
								.replaceAll(" ", "") + ".arm";
				// Only recorded entries show their record time.
				holder.recordTime = (TextView) view
						.findViewById(R.id.recordTime);
				holder.recordTime.setVisibility(View.VISIBLE);
				holder.recordTime.setText(mList.get(position).get(
						"bellRecordTime").toString());
			}
			holder.isPlay = false;
			holder.prePosition = position;
			view.setTag(holder);
		}
		// Read from the tag so reused and newly inflated rows are handled the same way.
		holder = (ViewHolder) view.getTag();
		holder.tvBellMineType.setText(mList.get(position).get(from[0])
				.toString());
		holder.tvBellName.setText(mList.get(position).get(from[1]).toString());
		holder.tvBellSize.setText(mList.get(position).get(from[2]).toString());

		// A new listener is created on each call and takes this view's holder.
		holder.btnPlay.setOnClickListener(new PressPlayOrPauseClick(position,
				view));
		// isPlay can be true only on the reused playing row, so it keeps its pause icon.
		if (holder.isPlay) {
			holder.btnPlay.setBackgroundResource(R.drawable.ringtone_pause);
		} else {
			holder.btnPlay.setBackgroundResource(R.drawable.ringtone_play);
		}
		holder.btnSetting.setOnClickListener(new PressSettingClick(position));

		return view;
	}

	static class ViewHolder {
		TextView tvBellMineType;
		TextView tvBellName;
		ProgressBar pbMessageBell;
		TextView tvBellSize;
		ImageView btnPlay;
		ImageView btnSetting;
		int prePosition;
		String bellpath;
		long bellPlaySize;
		TextView recordTime = null;
		volatile boolean isPlay;
	}

	private class PressPlayOrPauseClick implements View.OnClickListener {
		private View view;
		private ViewHolder holder;

		public PressPlayOrPauseClick(int position,
				View view) {
			this.view = view;
			// The view must already carry its ViewHolder tag, which getView sets before creating
			// this listener.
			holder = (ViewHolder) view.getTag();
		}

		@Override
		public void onClick(View v) {
			try {
				// A different path means another row was last touched, so the player is reset and
				// that row's icon, progress and isPlay are restored. After the reset, isPlaying is
				// false and the start branch below runs.
				if (pView != null
						&& !holder.bellpath
								.equals(((ViewHolder) pView.getTag()).bellpath)) {
					AppConstants.mediaPlayer.reset();
					((ViewHolder) pView.getTag()).isPlay = false;
					((ViewHolder) pView.getTag()).pbMessageBell
							.setProgress(0);
					((ViewHolder) pView.getTag()).btnPlay
							.setBackgroundResource(R.drawable.ringtone_play);
					((ViewHolder) pView.getTag()).pbMessageBell
							.setVisibility(View.INVISIBLE);
				}
				System.out.println("111");
				// A second click on the row that is playing stops it; otherwise playback starts.
				if (AppConstants.mediaPlayer != null
						&& AppConstants.mediaPlayer.isPlaying()) {
					System.out.println("222");
					AppConstants.mediaPlayer.stop();
					holder.btnPlay
							.setBackgroundResource(R.drawable.ringtone_play);
					holder.isPlay = false;
					holder.pbMessageBell.setVisibility(View.INVISIBLE);
				} else {
					// reset returns the player to the idle state that setDataSource requires;
					// prepare then blocks until the file is loaded.
					AppConstants.mediaPlayer.reset();
					AppConstants.mediaPlayer
							.setDataSource(holder.bellpath);
					AppConstants.mediaPlayer.prepare();
					// Duration in milliseconds, the divisor for the progress percentage.
					holder.bellPlaySize = AppConstants.mediaPlayer
							.getDuration();
					// Set before the thread starts, because the polling loop runs only while it is
					// true.
					holder.isPlay = true;
					holder.pbMessageBell.setVisibility(View.VISIBLE);
					new Thread(new PlayRunnable(holder,
							AppConstants.mediaPlayer)).start();
					AppConstants.mediaPlayer.start();
					holder.btnPlay
							.setBackgroundResource(R.drawable.ringtone_pause);
				}
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Updated even if an exception was caught above.
			pView = view;

		}
	}

	private class PlayRunnable implements Runnable {
		private ViewHolder holder;
		private MediaPlayer mediaPlayer;

		public PlayRunnable(ViewHolder holder, MediaPlayer mediaPlayer) {
			this.holder = holder;
			this.mediaPlayer = mediaPlayer;
		}

		@Override
		public void run() {
			// The loop ends once isPlay is cleared by myHandler, by a stop click or by a click on
			// another row.
			while (holder.isPlay) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A player that is no longer playing is reported as 100, which myHandler treats as
				// finished.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					Message msg = new Message();
					if (mediaPlayer.isPlaying()) {
						// A position of 1500 ms out of 3000 ms gives 50. A value that reaches 100
						// also counts as finished.
						msg.what = (int) (mediaPlayer.getCurrentPosition() * 100.0 / holder.bellPlaySize);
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

	private class PressSettingClick implements View.OnClickListener {

		private int position;

		public PressSettingClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Cleared so the items from earlier clicks do not pile up in the dialog.
			if (!mmList.isEmpty()) {
				mmList.clear();
			}
			// Asset entries offer the settingBellOne actions and use the offset bellName index for
			// both name and file name.
			if (mList.get(position).get("bellAssetsName") != null) {
				settingBell = context.getResources().getStringArray(
						R.array.settingBellOne);
				Map<String, Object> map;
				for (int i = 0; i < settingBell.length; i++) {
					map = new HashMap<String, Object>();
					map.put("selectItemName", settingBell[i]);
					map.put("bellName",
							bellName.get(position - AppConstants.allNumRecords));

					map.put("bellFileName",
							bellName.get(position - AppConstants.allNumRecords));
					// The item index chooses the action; items past the last case get no "action"
					// key.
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
						map.put("action", AppConstants.SET_CANCLE);
						break;
					}
					mmList.add(map);
				}
			} else {
				settingBell = context.getResources().getStringArray(
						R.array.settingBellFive);
				Map<String, Object> map;
				// Recorded entries use settingBellFive, which also offers delete, and are marked
				// with the "arm" type.
				for (int i = 0; i < settingBell.length; i++) {
					map = new HashMap<String, Object>();
					map.put("selectItemName", settingBell[i]);
					map.put("bellName", bellName.get(position));
					map.put("tag", "tag");
					map.put("mineType", "arm");
					// The same name-plus-stamp as the playback path, without the extension.
					map.put("bellFileName",
							mList.get(position).get("bellName").toString()
									+ mList.get(position).get("bellRecordTime")
											.toString().replaceAll("-", "")
											.replaceAll(":", "")
											.replaceAll(" ", ""));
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
					mmList.add(map);
				}
			}
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View content = inflater.inflate(R.layout.dialog, null);
			// The dialog gets the records and position along with the action list built above.
			MyDialog.Builder dialogBuilder = new MyDialog.Builder(context, mList, position);
			dialogBuilder.setDialogSelect(mmList);
			dialogBuilder.setTitleName(context.getString(R.string.setbell));
			dialogBuilder.setTitlePic(R.drawable.bi_mu);
			dialogBuilder.setView(content);
			Dialog dialog = dialogBuilder.create();
			dialog.show();
		}

	}

	/**
	 * The row whose play button was clicked last, shared by getView and the play listener.
	 */
	private View pView = null;
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 100 resets the row and clears isPlay, which also stops that row's polling thread.
			// Any other value is a progress percentage.
			if (msg.what != 100) {
				((ViewHolder) msg.obj).pbMessageBell.setProgress(msg.what);
			} else {
				((ViewHolder) msg.obj).pbMessageBell.setProgress(0);
				((ViewHolder) msg.obj).btnPlay
						.setBackgroundResource(R.drawable.ringtone_play);
				((ViewHolder) msg.obj).isPlay = false;
				((ViewHolder) msg.obj).pbMessageBell
						.setVisibility(View.INVISIBLE);
			}
			super.handleMessage(msg);
		}
	};
}
