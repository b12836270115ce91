/*
 * Binds a list of bell entries, each a map of fields, to rows that show type, name, size, download
 * count, a progress bar, a play button and a settings icon. Each row keeps a ViewHolder with its
 * local file path, download URL and play and download flags. getView reuses a running-download row
 * from AppConstants.pViewMap, or the playing row held in pView, so their state survives a rebind.
 * The play button opens a preview dialog or toggles the shared AppConstants.mediaPlayer, and a
 * PlayRunnable thread posts playback progress to mHandler. Tapping a row shows a MyDialog whose
 * actions depend on the download state.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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

public class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Used for inflation, resources and strings, and passed to the dialog builders.
	 */
	private Context context;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;
	/**
	 * Overwritten on every row tap with the string array chosen for that row's state.
	 */
	private String[] dialogItemName;
	/**
	 * Indexed by position: 0 is the type text and file extension, 1 is the name and file base
	 * name, 2 is the byte size, 3 is the download count.
	 */
	private String[] keyName;
	/**
	 * Last row whose play button was clicked; getView and later clicks use it to find the
	 * previously playing row.
	 */
	private View pView = null;

	public MyAdapter(Context context, List<Map<String, Object>> mList,
			String[] keyName, Handler upDateHandler) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = mList;
		this.keyName = keyName;
		this.upDateHandler = upDateHandler;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A row registered in AppConstants.pViewMap is reused only when its holder still belongs
		// to this position and its download flag is set, so an active download keeps its progress
		// bar.
		if (AppConstants.pViewMap.containsKey(position)
				&& ((ViewHolder) AppConstants.pViewMap.get(position).getTag()).prePosition == position
				&& ((ViewHolder) AppConstants.pViewMap.get(position).getTag()).flagRun) {

			view = AppConstants.pViewMap.get(position);
		} else {
			// The last clicked row is reused while it is playing this position, so playback
			// progress keeps drawing into the same bar.
			if (pView != null
					&& ((ViewHolder) pView.getTag()).prePosition == position
					&& ((ViewHolder) pView.getTag()).isPlay) {
				view = pView;
			} else {
				// Every other bind inflates a new row and ignores convertView, so no other holder
				// state carries over.
				view = mInflater.inflate(R.layout.categorybell_item_list_item,
						null);
				holder = new ViewHolder();

				holder.tvCategoryBellMineType = (TextView) view
						.findViewById(R.id.tvCategoryBellMineType);
				holder.tvCategoryBellName = (TextView) view
						.findViewById(R.id.tvCategoryBellName);
				holder.tvCategoryBellSize = (TextView) view
						.findViewById(R.id.tvCategoryBellSize);
				holder.tvCategoryBellDownLoadNum = (TextView) view
						.findViewById(R.id.tvCategoryBellDownLoadNum);
				holder.pbCategoryBell = (ProgressBar) view
						.findViewById(R.id.pbCategoryBell);
				holder.btnCategoryBellPlay = (ImageButton) view
						.findViewById(R.id.btnCategoryBellPlay);
				holder.imgSetting = (ImageView) view
						.findViewById(R.id.imgSetting);

				holder.flagRun = false;
				holder.isPlay = false;

				// Local file path is SDCARD_PATH/download/<name>.<type>; for example name "ring"
				// and type "mp3" give .../download/ring.mp3. The play click checks this file.
				holder.bellDowmLoad = AppConstants.SDCARD_PATH
						+ File.separator
						+ "download"
						+ File.separator
						+ mList.get(position).get(keyName[1])
						+ "."
						+ mList.get(position).get(keyName[0]);
				// Set here from the entry's byte size and replaced by the duration in milliseconds
				// once playback starts. A non-numeric "filesize" throws NumberFormatException.
				holder.bellPlaySize = Integer.parseInt(mList.get(position)
						.get("filesize").toString().trim());
				holder.downloadPath = mList.get(position).get("downurl")
						.toString();
				view.setTag(holder);
			}
		}

		holder = (ViewHolder) view.getTag();

		holder.tvCategoryBellMineType.setText(mList.get(position)
				.get(keyName[0]).toString());
		holder.tvCategoryBellName.setText(mList.get(position).get(keyName[1])
				.toString());
		holder.tvCategoryBellSize.setText(context.getString(R.string.sizes) + ":"
				+ CommonMethods.FormetFileSize(Long.parseLong(mList
						.get(position).get(keyName[2]).toString())));
		holder.tvCategoryBellDownLoadNum.setText("("+context.getString(R.string.down)
				+ mList.get(position).get(keyName[3]).toString()+context.getString(R.string.times)
				+ ")");
		// Records which position this holder was last bound to, so the reuse checks above can
		// match it on the next bind.
		holder.prePosition = position;

		// A new listener is attached on each bind and captures this row's current holder.
		holder.btnCategoryBellPlay
		.setOnClickListener(new PressPlayOrPauseClick(view));
		
		// The result is used as a percentage: 100 means the file is complete, 0 means nothing is
		// downloaded, and anything else is drawn as partial progress.
		int fileSize = CommonMethods.getDownLoadSize((String) mList.get(position)
				.get("title"),
				(String) mList.get(position).get("datname"),
				Integer.parseInt(mList.get(position).get("filesize").toString()));
		switch (fileSize) {
		case 100:

			holder.imgSetting.setBackgroundResource(R.drawable.btn_set_01);
			holder.pbCategoryBell.setVisibility(View.VISIBLE);
			holder.pbCategoryBell.setProgress(100);
			if (holder.isPlay) {
				holder.btnCategoryBellPlay
						.setBackgroundResource(R.drawable.ringtone_pause);
			} else {
				holder.btnCategoryBellPlay
						.setBackgroundResource(R.drawable.ringtone_play);
			}
			break;
		case 0:
			// With the download flag set the stop icon is shown with a visible bar; otherwise the
			// download icon is shown and the bar is hidden.
			if (holder.flagRun) {
				holder.imgSetting.setBackgroundResource(R.drawable.btn_stop_01);
				holder.pbCategoryBell.setVisibility(View.VISIBLE);
			} else {
				holder.imgSetting
						.setBackgroundResource(R.drawable.btn_download_01);
				holder.pbCategoryBell.setVisibility(View.INVISIBLE);
			}

			break;
		default:
			// A partly downloaded row that is not running keeps its bar visible at the stored
			// percentage, for example 40.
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

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same percentage as in getView decides which action set the dialog offers.
		int fileSizeItem = CommonMethods.getDownLoadSize((String) mList.get(position).get("title"), (String) mList.get(position).get("datname"), Integer.parseInt(mList.get(position).get("filesize").toString()));
		// Stores the tapped row globally, where other code can reach it.
		AppConstants.nowView = view;
		List<Map<String, Object>> mmList = new ArrayList<Map<String, Object>>();
		switch (fileSizeItem) {
		case 100:
			// Complete file: array items 0 to 4 map to phone, SMS, alarm and contact ringtone and
			// cancel; any further items get no action key.
			dialogItemName = context.getResources().getStringArray(R.array.settingBellOne);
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
				default:
					break;
				}
				mmList.add(map);
			}

			View v10 = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog, null);
			MyDialog.Builder customBuilder10 = new MyDialog.Builder(context, view);
			customBuilder10.setDialogSelect(mmList);
			customBuilder10.setTitleName(context.getString(R.string.setbell));
			customBuilder10.setTitlePic(R.drawable.bi_mu);
			customBuilder10.setView(v10);
			Dialog dialog10 = customBuilder10.create();
			dialog10.show();
			break;
		case 0:
			// When flagRun is set, this case falls through to default on purpose.
			if (!((ViewHolder) view.getTag()).flagRun) {
				dialogItemName = context.getResources().getStringArray(R.array.settingBellTwo);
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

					default:
						break;
					}
					mmList.add(map);
				}

				View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog, null);
				MyDialog.Builder customBuilder = new MyDialog.Builder(context, view);
				customBuilder.setDialogSelect(mmList);
				customBuilder.setTitleName(context.getString(R.string.bell));
				customBuilder.setPosition(position);
				customBuilder.setPauseOrContinue(upDateHandler, mList.get(position).get("downurl").toString(), (String) mList.get(position).get("title"), (String) mList.get(position).get("datname"), Integer.parseInt((String) mList.get(position).get("filesize")));
				customBuilder.setTitlePic(R.drawable.bi_set);
				customBuilder.setView(v);
				Dialog dialog = customBuilder.create();
				dialog.show();
				break;
			}
		// Both branches assign the same three actions and differ only in the label array:
		// settingBellThree while a download runs, settingBellFour otherwise.
		default:
			if (((ViewHolder) view.getTag()).flagRun) {
				dialogItemName = context.getResources().getStringArray(R.array.settingBellThree);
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

					default:
						break;
					}
					mmList.add(map);
				}
			} else {
				dialogItemName = context.getResources().getStringArray(R.array.settingBellFour);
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

					default:
						break;
					}
					mmList.add(map);
				}
			}

			View v1 = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog, null);
			MyDialog.Builder customBuilder1 = new MyDialog.Builder(context, view);
			customBuilder1.setDialogSelect(mmList);
			customBuilder1.setTitleName(context.getString(R.string.bell));
			// Unlike the not-downloaded dialog, no position is set on this builder.
			customBuilder1.setPauseOrContinue(upDateHandler, mList.get(position).get("downurl").toString(), (String) mList.get(position).get("title"), (String) mList.get(position).get("datname"), Integer.parseInt((String) mList.get(position).get("filesize")));
			customBuilder1.setTitlePic(R.drawable.bi_set);
			customBuilder1.setView(v1);
			Dialog dialog1 = customBuilder1.create();
			dialog1.show();
			break;
		}
	}

	/**
	 * Click handler for a row's play button; it holds that row's view and holder, read once at
	 * construction.
	 */
	private class PressPlayOrPauseClick implements View.OnClickListener {

		private ViewHolder holder;
		private View view;

		public PressPlayOrPauseClick(View view) {
			this.view = view;
			holder = (ViewHolder) view.getTag();
		}

		@Override
		public void onClick(View v) {
			File bellDownLoadFile = new File(holder.bellDowmLoad);
			// No local file: the shared player is stopped and replaced, and a non-cancelable
			// preview dialog gets the download URL and byte size.
			if (!bellDownLoadFile.exists()) {
				AppConstants.mediaPlayer.stop();
				AppConstants.mediaPlayer = new MediaPlayer();
				View ve = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mypreviewbell, null);
				MyPreviewDialog.Builder mBuilder = new MyPreviewDialog.Builder(context, holder.downloadPath, holder.bellPlaySize);
				mBuilder.setView(ve);
				Dialog dialogPreviewBell = mBuilder.create();
				dialogPreviewBell.setCancelable(false);
				dialogPreviewBell.show();
			} else {
				try {
					// Only one row plays at a time. A different previous row is stopped and reset to
					// the play icon and a full bar before this one starts.
					if (pView != null && !holder.bellDowmLoad.equals(((ViewHolder) pView.getTag()).bellDowmLoad)) {
						AppConstants.mediaPlayer.reset();
						((ViewHolder) pView.getTag()).isPlay = false;
						((ViewHolder) pView.getTag()).pbCategoryBell.setProgress(100);
						((ViewHolder) pView.getTag()).btnCategoryBellPlay.setBackgroundResource(R.drawable.ringtone_play);
					}
					// Toggle: a playing player is stopped and the row is reset to the play icon
					// and a full bar.
					if (AppConstants.mediaPlayer.isPlaying()) {
						AppConstants.mediaPlayer.stop();
						holder.btnCategoryBellPlay.setBackgroundResource(R.drawable.ringtone_play);
						holder.pbCategoryBell.setProgress(100);
						holder.isPlay = false;
					} else {
						// reset returns the player to the idle state, which setDataSource
						// requires.
						AppConstants.mediaPlayer.reset();

						AppConstants.mediaPlayer.setDataSource(holder.bellDowmLoad);
						AppConstants.mediaPlayer.prepare();
						// The duration in milliseconds becomes the divisor PlayRunnable uses for
						// the percentage.
						holder.bellPlaySize = AppConstants.mediaPlayer.getDuration();
						holder.isPlay = true;

						// isPlay is set before the thread starts, so its loop does not end at
						// once.
						new Thread(new PlayRunnable(holder, AppConstants.mediaPlayer)).start();
						AppConstants.mediaPlayer.start();
						holder.btnCategoryBellPlay.setBackgroundResource(R.drawable.ringtone_pause);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs for every click, including preview clicks, so the next click compares against
			// this row.
			pView = view;
		}
	}

	/**
	 * Reports playback progress for one row from a background thread by sending messages to
	 * mHandler.
	 */
	public class PlayRunnable implements Runnable {
		private Message msg;
		private ViewHolder vHolder;
		private MediaPlayer mediaPlayer;

		public PlayRunnable(ViewHolder holder, MediaPlayer mediaPlayer) {
			this.vHolder = holder;
			this.mediaPlayer = mediaPlayer;
		}

		@Override
		public void run() {
			// The loop ends when isPlay is cleared on the main thread, by the handler or by
			// another row's click.
			while (vHolder.isPlay) {

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (mediaPlayer.isPlaying()) {
					msg = new Message();
					if (mediaPlayer.isPlaying()) {
						// Percent played: for example, 1500 ms into a 6000 ms bell gives 1500 *
						// 100.0 / 6000 = 25.
						msg.what = (int) (mediaPlayer
								.getCurrentPosition() * 100.0 / vHolder.bellPlaySize);
					} else {
						msg.what = 100;
					}

					msg.obj = vHolder;
					mHandler.sendMessage(msg);
				} else {
					// While the player is not playing, 100 is sent, which the handler treats as
					// finished.
					msg = new Message();
					msg.what = 100;
					msg.obj = vHolder;
					mHandler.sendMessage(msg);
				}
			}
			// A final 100 after the loop resets the bar and the play icon.
			msg = new Message();
			msg.what = 100;
			msg.obj = vHolder;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Per-row views and state, stored as the row's tag.
	 */
	static class ViewHolder {

		int prePosition;

		TextView tvCategoryBellMineType;
		TextView tvCategoryBellName;
		TextView tvCategoryBellSize;
		TextView tvCategoryBellDownLoadNum;
		ProgressBar pbCategoryBell;
		ImageButton btnCategoryBellPlay;
		Thread downLoadThread;
		int bellPlaySize;
		ImageView imgSetting;

		/**
		 * Volatile because PlayRunnable reads it on its own thread while the main thread writes
		 * it.
		 */
		volatile boolean isPlay;
		/**
		 * Marks a running download and is read by getView and onItemClick.
		 */
		boolean flagRun;
		String downloadPath;
		String bellDowmLoad;
	}

	/**
	 * Passed to the dialog builders with the download details for pause and continue handling.
	 */
	private Handler upDateHandler;
	/**
	 * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates the adapter; PlayRunnable's messages run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what is a percentage; 100 means done, so the bar is filled, the play icon restored
			// and isPlay cleared, which stops PlayRunnable.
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
}
