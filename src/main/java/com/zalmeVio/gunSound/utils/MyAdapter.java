/*
 * Shows a list of ringtones, each row with type, name, size, download count, a progress bar, a
 * play button and a status icon, and lets the user preview, download or set each one. getView
 * picks a row's icon and progress from CommonMethods.getDownLoadSize, treating 0 as not
 * downloaded, 100 as complete and any other value as partial progress. A tap on a row opens a
 * MyDialog whose choices depend on that same status. The play button is handled by
 * PressPlayOrPauseClick, which drives the shared AppConstants.mediaPlayer and starts a
 * PlayRunnable thread that reports progress back through mHandler. The row last pressed is kept in
 * pView, so getView can hand it back while it plays and the next press can reset it.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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

public class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * Row whose play button was last pressed; set at the end of every play-button click and read
	 * by getView and by the next click to reset the previous row.
	 */
	private View pView = null;
	private LayoutInflater mInflater;// 得到一个layoutInfalter对象用来导出布局
	private List<Map<String, Object>> mList;
	private String[] keyName;
	private Context context;
	private String dialogItemName[];
	private Handler upDateHandler;

	/**
	 * Runs on the thread that created the adapter and applies progress posted by PlayRunnable:
	 * msg.what is a percentage and msg.obj the row's ViewHolder. The value 100 means playback
	 * ended, so the bar is filled, the button returns to the play icon and isPlay is cleared,
	 * which also ends the PlayRunnable loop.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 100) {
				((ViewHolder) msg.obj).pbCategoryBell.setProgress(msg.what);
			} else {
				((ViewHolder) msg.obj).pbCategoryBell.setProgress(100);
				((ViewHolder) msg.obj).btnCategoryBellPlay
						.setBackgroundResource(R.drawable.ringtone_play);
				((ViewHolder) msg.obj).isPlay = false;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * keyName is read by index: 0 type, 1 name, 2 size passed to FormetFileSize, 3 download count;
	 * upDateHandler is only handed on to the dialogs that control a download.
	 */
	public MyAdapter(Context context, List<Map<String, Object>> mList,
			String[] keyName, Handler upDateHandler) {
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = mList;
		this.keyName = keyName;
		this.upDateHandler = upDateHandler;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The recycled convertView is ignored. A row comes from AppConstants.pViewMap when its holder
	 * still belongs to this position and has flagRun set, or from pView when it is playing at this
	 * position, so an active row keeps its bar and listeners across scrolling; any other case
	 * inflates a new row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (AppConstants.pViewMap.containsKey(position)
				&& ((ViewHolder) AppConstants.pViewMap.get(position).getTag()).prePosition == position
				&& ((ViewHolder) AppConstants.pViewMap.get(position).getTag()).flagRun) {
			convertView = AppConstants.pViewMap.get(position);
		} else if (pView != null && ((ViewHolder) pView.getTag()).prePosition == position
				&& ((ViewHolder) pView.getTag()).isPlay) {
			convertView = pView;
		} else {
			convertView = mInflater.inflate(R.layout.categorybell_item_list_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.tvCategoryBellMineType = (TextView) convertView.findViewById(R.id.tvCategoryBellMineType); // 类型
			holder.tvCategoryBellName = (TextView) convertView.findViewById(R.id.tvCategoryBellName); // 名称
			holder.tvCategoryBellSize = (TextView) convertView.findViewById(R.id.tvCategoryBellSize); // 大小
			holder.tvCategoryBellDownLoadNum = (TextView) convertView.findViewById(R.id.tvCategoryBellDownLoadNum); // downloads count
			holder.pbCategoryBell = (ProgressBar) convertView.findViewById(R.id.pbCategoryBell); // 进度
			holder.btnCategoryBellPlay = (ImageButton) convertView.findViewById(R.id.btnCategoryBellPlay); // 播放和停止
			holder.imgSetting = (ImageView) convertView.findViewById(R.id.imgSetting); // 下载的按钮
			holder.flagRun = false;
			holder.isPlay = false;
			// Local file path built as SDCARD_PATH/download/<name>.<type>, for example name shot
			// and type mp3 give .../download/shot.mp3; the play button checks this file to choose
			// between local playback and preview.
			holder.bellDowmLoad = AppConstants.SDCARD_PATH + File.separator + "download" + File.separator
					+ mList.get(position).get(keyName[1]) + "."
					+ mList.get(position).get(keyName[0]);
			// Starting value only; the play click replaces it with the duration reported by
			// MediaPlayer before PlayRunnable divides by it.
			holder.bellPlaySize = Integer.parseInt(mList.get(position)
					.get("filesize").toString().trim());
			holder.downloadPath = mList.get(position).get("downurl").toString();
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvCategoryBellMineType.setText(mList.get(position).get(keyName[0]).toString());
		holder.tvCategoryBellName.setText(mList.get(position).get(keyName[1]).toString());
		holder.tvCategoryBellSize.setText(context.getString(R.string.sizes)
				+":"
				+CommonMethods.FormetFileSize(Long.parseLong(mList
						.get(position).get(keyName[2]).toString())));
		holder.tvCategoryBellDownLoadNum.setText("("
				+context.getString(R.string.down)
				+ mList.get(position).get(keyName[3]).toString()
				+context.getString(R.string.times) + ")");
		// Updated on every bind so getView can tell whether a kept view still belongs to this
		// position.
		holder.prePosition = position;
		holder.btnCategoryBellPlay.setOnClickListener(new PressPlayOrPauseClick(convertView));
		// Status for the switch below: 0 means no download, 100 a finished one, and any other
		// value is shown directly as the bar's progress, for example 40 fills the bar to 40.
		int fileSize = CommonMethods.getDownLoadSize((String) mList.get(position)
				.get("title"), (String) mList.get(position).get("datname"),
				Integer.parseInt(mList.get(position)
				.get("filesize").toString()));
		switch (fileSize) {

		case 0:// 没下载
			// A running download keeps the stop icon and a visible bar even while nothing is on
			// disk yet.
			if (holder.flagRun) {
				holder.imgSetting.setBackgroundResource(R.drawable.btn_stop_01);
				holder.pbCategoryBell.setVisibility(View.VISIBLE);
			} else {
				holder.imgSetting.setBackgroundResource(R.drawable.btn_download_01);
				holder.pbCategoryBell.setVisibility(View.INVISIBLE);
			}
			break;
		case 100:// 下载成功
			holder.imgSetting.setBackgroundResource(R.drawable.btn_set_01);
			holder.pbCategoryBell.setVisibility(View.VISIBLE);
			holder.pbCategoryBell.setProgress(100);
			// A reused row may still be playing, so the icon follows isPlay instead of always
			// showing play.
			if (!holder.isPlay) {
				holder.btnCategoryBellPlay
						.setBackgroundResource(R.drawable.ringtone_play);
			} else {
				holder.btnCategoryBellPlay
						.setBackgroundResource(R.drawable.ringtone_pause);
			}
			break;
		default:
			if (holder.flagRun) {
				holder.imgSetting.setBackgroundResource(R.drawable.btn_stop_01);
				holder.pbCategoryBell.setVisibility(View.VISIBLE);
			} else {
				holder.imgSetting.setBackgroundResource(R.drawable.btn_download_01);
				holder.pbCategoryBell.setVisibility(View.VISIBLE);
				holder.pbCategoryBell.setProgress(fileSize);
			}
			break;

		}

		return convertView;
	}

	/**
	 * Each dialog choice is a map with its label under selectItemName and an action constant under
	 * action, chosen by the label's index in the string array, so entries past the last case carry
	 * a label only.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int fileSizeItem = CommonMethods.getDownLoadSize((String) mList.get(position)
				.get("title"), (String) mList.get(position).get("datname"),
				Integer.parseInt(mList.get(position)
				.get("filesize").toString()));
		AppConstants.nowView = view;// 记录当前被点击的view
		List<Map<String, Object>> mmList = new ArrayList<Map<String, Object>>();
		MyDialog.Builder builder = null;
		switch (fileSizeItem) {
		case 0:// 没下载，设置的下载框
			// When this row's download is running there is no break in this case, so control
			// continues into the default branch and shows the pause, continue or delete choices.
			if (!((ViewHolder) view.getTag()).flagRun) {
				dialogItemName = context.getResources().getStringArray(
						R.array.settingBellTwo);// 文字内容
				for (int i = 0; i < dialogItemName.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("selectItemName", dialogItemName[i]);
					switch (i) {
					case 0:
						map.put("action", AppConstants.SET_DOWN_LOAD_BELL);
						break;
					case 1:
						map.put("action", AppConstants.SET_TIN_BELL);
						break;
					case 2:
						map.put("action", AppConstants.SET_CANCLE);
						break;
					}
					mmList.add(map);
				}
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogContent = inflater.inflate(R.layout.dialog, null);
				builder = new MyDialog.Builder(context, view);
				builder.setDialogSelect(mmList);
				builder.setTitleName(context.getString(R.string.bell));
				builder.setPosition(position);
				// Gives the dialog the handler, download URL, title, type and size so it can start
				// or control the download; filesize must be stored as a String here, since it is
				// cast rather than converted.
				builder.setPauseOrContinue(upDateHandler, mList.get(position)
						.get("downurl").toString(), (String) mList.get(position)
						.get("title"), (String) mList.get(position).get(
						"datname"), Integer.parseInt((String) mList.get(
						position).get("filesize")));
				builder.setTitlePic(R.drawable.bi_set);
				builder.setView(dialogContent);
				Dialog d = builder.create();
				d.show();
				break;
			}
		default:// 下载失败或者下载正在下载，设置是下载、取消下载的下载框
			// A running download and a stopped partial one both get pause or continue, delete and
			// cancel; only the label array differs.
			if (((ViewHolder) view.getTag()).flagRun) {
				dialogItemName = context.getResources().getStringArray(
						R.array.settingBellThree);// 文字内容
				for (int i = 0; i < dialogItemName.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("selectItemName", dialogItemName[i]);
					switch (i) {
					case 0:
						map.put("action", AppConstants.SET_DOWN_LOAD_PAUSE_OR_CONTINUE_BELL);
						break;
					case 1:
						map.put("action", AppConstants.SET_DOWN_LOAD_DEL_BELL);
						break;
					case 2:
						map.put("action", AppConstants.SET_CANCLE);
						break;
					}
					mmList.add(map);
				}
			} else {
				dialogItemName = context.getResources().getStringArray(
						R.array.settingBellFour);// 文字内容
				for (int i = 0; i < dialogItemName.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("selectItemName", dialogItemName[i]);
					switch (i) {
					case 0:
						map.put("action", AppConstants.SET_DOWN_LOAD_PAUSE_OR_CONTINUE_BELL);
						break;
					case 1:
						map.put("action", AppConstants.SET_DOWN_LOAD_DEL_BELL);
						break;
					case 2:
						map.put("action", AppConstants.SET_CANCLE);
						break;
					}
					mmList.add(map);
				}
			}
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogContent = inflater.inflate(R.layout.dialog, null);
			builder = new MyDialog.Builder(context, view);
			builder.setDialogSelect(mmList);
			builder.setTitleName(context.getString(R.string.bell));
			builder.setPauseOrContinue(upDateHandler, mList.get(position).get(
					"downurl").toString(), (String) mList.get(position).get("title"),
					(String) mList.get(position).get("datname"),
					Integer.parseInt((String) mList.get(position).get("filesize")));
			builder.setTitlePic(R.drawable.bi_set);
			builder.setView(dialogContent);
			Dialog d = builder.create();
			d.show();
			break;
		// A finished download offers ringtone, message tone, alarm, contact and cancel; each entry
		// also carries the file's title and type so the chosen action can find the saved file.
		case 100:// 下载成功，设置的是设置铃声、删除的长按框
			dialogItemName = context.getResources().getStringArray(
					R.array.settingBellOne);// 文字内容
			for (int i = 0; i < dialogItemName.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("selectItemName", dialogItemName[i]);
				map.put("bellFileName", mList.get(position).get("title"));
				map.put("mineType", mList.get(position).get("datname"));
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
			LayoutInflater inflater0 = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogContent0 = inflater0.inflate(R.layout.dialog, null);
			builder = new MyDialog.Builder(context, view);
			builder.setDialogSelect(mmList);
			builder.setTitleName(context.getString(R.string.setbell));
			builder.setTitlePic(R.drawable.bi_mu);
			builder.setView(dialogContent0);
			Dialog d0 = builder.create();
			d0.show();
			break;
		}
	}

	/**
	 * Per-row state stored as the row view's tag; isPlay is volatile because PlayRunnable reads it
	 * on its own thread while the UI thread clears it.
	 */
	static class ViewHolder {
		TextView tvCategoryBellMineType;
		TextView tvCategoryBellName;
		TextView tvCategoryBellSize;
		TextView tvCategoryBellDownLoadNum;
		ProgressBar pbCategoryBell;
		ImageButton btnCategoryBellPlay;
		ImageView imgSetting;
		String bellDowmLoad;
		int bellPlaySize;
		volatile boolean isPlay;
		Thread downLoadThread;
		String downloadPath;
		boolean flagRun;
		int prePosition;
	}

	/**
	 * Polls the player every 100 ms while vHolder.isPlay holds and posts the elapsed share of
	 * bellPlaySize as a percentage, for example 1500 ms into a 3000 ms sound posts 50. Once the
	 * player stops it posts 100, whose handling clears isPlay and ends the loop, and one more 100
	 * follows the loop so the row ends in the finished state.
	 */
	public class PlayRunnable implements Runnable {
		private ViewHolder vHolder;
		private MediaPlayer mediaPlayer;

		public PlayRunnable(ViewHolder vHolder, MediaPlayer mediaPlayer) {
			this.vHolder = vHolder;
			this.mediaPlayer = mediaPlayer;
		}

		public void run() {
			while (vHolder.isPlay) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mediaPlayer.isPlaying()) {
					Message msg = new Message();
					if (mediaPlayer.isPlaying()) {
						msg.what = (int) (mediaPlayer.getCurrentPosition()
								* 100.0 / vHolder.bellPlaySize);
					} else {
						msg.what = 100;
					}
					msg.obj = vHolder;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = vHolder;
					mHandler.sendMessage(msg);
				}
			}
			Message msg = new Message();
			msg.what = 100;
			msg.obj = vHolder;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Listen to press any player's play or pause button
	 */
	private class PressPlayOrPauseClick implements View.OnClickListener {
		private View thisView;
		private ViewHolder holder;

		/**
		 * The holder is captured when the listener is attached, so a click acts on the row state
		 * bound by getView.
		 */
		public PressPlayOrPauseClick(View view) {
			this.thisView = view;
			holder = (ViewHolder) view.getTag();
		}

		public void onClick(View v) {
			File bellDownLoadFile = new File(holder.bellDowmLoad);
			// Without a local file the shared player is stopped and replaced, and a preview dialog
			// that back cannot dismiss is shown for the remote downloadPath.
			if (!bellDownLoadFile.exists()) {
				AppConstants.mediaPlayer.stop();
				AppConstants.mediaPlayer = new MediaPlayer();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogContent = inflater
						.inflate(R.layout.mypreviewbell, null);
				MyPreviewDialog.Builder mBuilder = new MyPreviewDialog.Builder(
						context, holder.downloadPath, holder.bellPlaySize);
				mBuilder.setView(dialogContent);
				Dialog dialogPreviewBell = mBuilder.create();
				dialogPreviewBell.setCancelable(false);
				dialogPreviewBell.show();
			} else {
				try {
					// if previous media is playing, stop it
					if (pView != null
							&& !holder.bellDowmLoad
									.equals(((ViewHolder) pView.getTag()).bellDowmLoad)) {
						// Rows are compared by file path; a different file resets the previous row
						// to its idle look, and clearing its isPlay ends that row's PlayRunnable.
						AppConstants.mediaPlayer.reset();
						((ViewHolder) pView.getTag()).isPlay = false;
						((ViewHolder) pView.getTag()).pbCategoryBell
								.setProgress(100);
						((ViewHolder) pView.getTag()).btnCategoryBellPlay
								.setBackgroundResource(R.drawable.ringtone_play);
					}
					// Pressing the button while sound plays acts as stop; clearing isPlay lets
					// PlayRunnable post its final 100.
					if (AppConstants.mediaPlayer.isPlaying()) {
						AppConstants.mediaPlayer.stop();
						holder.btnCategoryBellPlay
								.setBackgroundResource(R.drawable.ringtone_play);
						holder.pbCategoryBell.setProgress(100);
						holder.isPlay = false;
					} else {
						// reset returns the shared player to idle so setDataSource is accepted;
						// prepare blocks until the file is ready, and its duration replaces the
						// list's size so the percentage is measured in milliseconds.
						AppConstants.mediaPlayer.reset();
						AppConstants.mediaPlayer
								.setDataSource(holder.bellDowmLoad);
						AppConstants.mediaPlayer.prepare();
						holder.bellPlaySize = AppConstants.mediaPlayer
								.getDuration();
						// isPlay must be true before the thread starts, otherwise its loop ends at
						// once and posts 100.
						holder.isPlay = true;
						new Thread(new PlayRunnable(holder,
								AppConstants.mediaPlayer)).start();
						AppConstants.mediaPlayer.start();
						holder.btnCategoryBellPlay
								.setBackgroundResource(R.drawable.ringtone_pause);
					}

				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Recorded in both the preview and the playback branches, so the next click compares
			// against this row.
			pView = thisView;
		}
	}
}
