/*
 * Backs a list of ringtones and recordings, one row per map in the supplied list, each row with a
 * play/pause button, a progress bar and a settings button. Every row plays through the single
 * shared AppConstants.mediaPlayer, and pView remembers the row view last clicked so only one row
 * shows as playing. While a sound plays, a background PlayRunnable polls the player and posts
 * progress to myHandler, which updates the row's progress bar on the handler's thread. The
 * settings button builds a list of option maps and opens a MyDialog with it.
 */
package com.rensabex.yeexm.utils;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 自定义MessageAdapter，重写getView方法
 *
 */
public class MessageAdapter extends BaseAdapter {
	/**
	 * mList holds the rows to display; mmList is one shared list that each settings click clears
	 * and refills before handing it to the dialog.
	 */
	private List<Map<String, Object>> mList, mmList = null;
	private LayoutInflater layoutInflater;
	private Context context;
	private List<String> bellName;
	private String[] settingBell;
	private String[] from;
	/**
	 * The row view of the last play/pause click, kept so getView can return it while it still
	 * plays and so a click on another row can reset it.
	 */
	private View pView = null;  
	/**
	 * Bound to the looper of the thread that builds the adapter, so the progress bar and button
	 * changes run there and not on the polling thread.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 100 is the stop signal, so a computed progress of exactly 100 is also handled as
			// finished; any other value, such as 25, just moves the bar.
			if (msg.what != 100) {
				((ViewHolder) msg.obj).pbMessageBell.setProgress(msg.what);
			} else {
				((ViewHolder) msg.obj).pbMessageBell.setProgress(0);	
				((ViewHolder) msg.obj).btnPlay.setBackgroundResource(R.drawable.ringtone_play);
				((ViewHolder) msg.obj).isPlay = false;
				((ViewHolder) msg.obj).pbMessageBell.setVisibility(View.INVISIBLE);
			}
			super.handleMessage(msg);
		}
	};
	
	public MessageAdapter(Context context, List<Map<String, Object>> mList,
			List<String> bellName, String[] from) {
		this.context = context;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = mList;
		this.bellName = bellName;
		this.from = from;
		this.mmList = new ArrayList<Map<String, Object>>();
		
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

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// 正在播放的条目沿用上次点击的视图
		View view = pView;
		final int pos = position;
		ViewHolder holder = null;
		// Builds a fresh row unless pView is the view for this same position and is still playing,
		// so the playing row keeps its progress bar and pause icon across redraws.
		if (view == null || ((ViewHolder) view.getTag()).prePosition != position || !((ViewHolder) view.getTag()).isPlay) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.messagebell_list_item, null);
			
			holder.tvBellMineType = (TextView) view.findViewById(R.id.tvBellMineType);
			holder.tvBellName = (TextView) view.findViewById(R.id.tvBellName);
			holder.pbMessageBell = (ProgressBar) view.findViewById(R.id.pbMessageBell);
			holder.tvBellSize = (TextView) view.findViewById(R.id.tvBellSize);
			holder.btnPlay = (ImageView) view.findViewById(R.id.btnPlay);
			holder.btnSetting = (ImageView) view.findViewById(R.id.btnSetting);
			
			// A row with bellAssetsName has a path of rings/<bellName>.<bellMineType> under
			// SDCARD_PATH; any other row is treated as a recording.
			if (mList.get(position).get("bellAssetsName") != null) {
				holder.bellpath = AppConstants.SDCARD_PATH + File.separator + "rings" 
						+ File.separator	+ mList.get(position).get("bellName") 
						+ "." + mList.get(position).get("bellMineType");
			} else {
				// Recording paths strip '-', ':' and ' ' from the record time, so a time text of
				// 10:20:30 contributes 102030, followed by ".arm".
				holder.bellpath = AppConstants.SDCARD_PATH + File.separator + "rings"
						+ File.separator + mList.get(position).get("bellName") 
						+ mList.get(position).get("bellRecordTime").toString().replaceAll("-", 
								"").replaceAll(":", "").replaceAll(" ", "")
						+ ".arm";
				// Only recording rows show the record time field; it is left as declared in the
				// layout for other rows.
				holder.recordTime = (TextView) view.findViewById(R.id.recordTime);
				holder.recordTime.setVisibility(View.VISIBLE);
				holder.recordTime.setText(mList.get(position).get("bellRecordTime").toString());
			}
			holder.isPlay = false;
			holder.prePosition = position;
			view.setTag(holder);
		}
		// Reads the holder again so the same code fills both a new view and the reused pView.
		holder = (ViewHolder) view.getTag();
		//将获取的值赋予对应ID的组件
		holder.tvBellMineType.setText(mList.get(position).get(from[0]).toString());
		holder.tvBellName.setText(mList.get(position).get(from[1]).toString());
		holder.tvBellSize.setText(mList.get(position).get(from[2]).toString());
		// The listener captures this view, and so its holder, at the moment it is bound.
		holder.btnPlay.setOnClickListener(new PressPlayOrPauseClick(pos, view));
		if (holder.isPlay) {
			holder.btnPlay.setBackgroundResource(R.drawable.ringtone_pause);
		}
		else {
			holder.btnPlay.setBackgroundResource(R.drawable.ringtone_play);
		}
		holder.btnSetting.setOnClickListener(new PressSettingClick(pos));

		return view;
	}

	static class ViewHolder {
		String bellpath;
		int prePosition;
		long bellPlaySize;
		/**
		 * Written on the main thread by clicks and the handler, and read in the loop of the
		 * polling thread.
		 */
		volatile boolean isPlay;
		TextView tvBellMineType, tvBellName, tvBellSize; 
		TextView recordTime = null;
		ImageView btnPlay, btnSetting;
		ProgressBar pbMessageBell;
	}
	
	private class PressPlayOrPauseClick implements OnClickListener {
		private ViewHolder holder;
		private View view;
		
		public PressPlayOrPauseClick(int position, View view) {
			this.view = view;
			// The holder is read now, so the view must already carry its tag, which getView sets
			// before binding.
			this.holder = (ViewHolder) view.getTag();
		}
		
		/**
		 * If another row was playing, the shared player is reset first, so isPlaying is false and
		 * the click falls through to starting this row.
		 */
		public void onClick(View v) {	
				try {
					//判断是否按了其他的播放按钮
					if (pView != null && !holder.bellpath.equals(((ViewHolder)MessageAdapter.this.pView.getTag()).bellpath)){
						//先改成停止状态
						AppConstants.mediaPlayer.reset();
						((ViewHolder)MessageAdapter.this.pView.getTag()).isPlay = false;
						((ViewHolder)MessageAdapter.this.pView.getTag()).pbMessageBell.setProgress(0);
						((ViewHolder)MessageAdapter.this.pView.getTag()).btnPlay.setBackgroundResource(R.drawable.ringtone_play);
						((ViewHolder)MessageAdapter.this.pView.getTag()).pbMessageBell.setVisibility(View.INVISIBLE);
					}
					System.out.println("111");
						// A second click on the playing row stops it; the poll loop then exits
						// because isPlay is false.
						if (AppConstants.mediaPlayer != null && AppConstants.mediaPlayer.isPlaying()) {
							System.out.println("222");
							AppConstants.mediaPlayer.stop();
							holder.btnPlay.setBackgroundResource(R.drawable.ringtone_play);
							holder.isPlay = false;
							holder.pbMessageBell.setVisibility(View.INVISIBLE);
						} else {
							AppConstants.mediaPlayer.reset();
							AppConstants.mediaPlayer.setDataSource(holder.bellpath);
							// prepare() is synchronous, so getDuration() below already returns the
							// length in milliseconds used to scale progress.
							AppConstants.mediaPlayer.prepare();	
							holder.bellPlaySize = AppConstants.mediaPlayer.getDuration();//获取声音时长
							holder.isPlay = true;
							holder.pbMessageBell.setVisibility(View.VISIBLE);
							// isPlay must be true before the thread starts, or its loop would end
							// at once.
							new Thread(new PlayRunnable(holder, AppConstants.mediaPlayer)).start();
							AppConstants.mediaPlayer.start();
							
							holder.btnPlay.setBackgroundResource(R.drawable.ringtone_pause);
						}
						
					
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
 			
			// Set even when playback failed with one of the caught exceptions, so this row becomes
			// the one reset by the next click on another row.
			pView = view;
			
		}
	}

	private class PressSettingClick implements OnClickListener {	
		private int position;		
		public PressSettingClick(int position) {
			this.position = position;
		}
		public void onClick(View v) {
			// Clearing here keeps options from an earlier dialog out of this one.
			if (!mmList.isEmpty()) {
				mmList.clear();
			}
			//判断是否为录音文件
			if (mList.get(position).get("bellAssetsName") != null) {
				// Asset bells take their name from bellName at position minus allNumRecords; with
				// allNumRecords 3 and position 5 that is index 2.
				settingBell = context.getResources().getStringArray(R.array.settingBellOne);
				for (int i = 0; i < settingBell.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("selectItemName", settingBell[i]);
					map.put("bellName", bellName.get(position - AppConstants.allNumRecords));					
					map.put("bellFileName", bellName.get(position - AppConstants.allNumRecords));
					// Option index picks the action: indexes 0 to 4 get actions, and any further
					// array entry gets no action key.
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
				// Recordings use a longer option array in which index 4 deletes and index 5
				// cancels.
				settingBell = context.getResources().getStringArray(R.array.settingBellFive);
				for (int i = 0; i < settingBell.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("selectItemName", settingBell[i]);
					map.put("bellName", bellName.get(position));		
					map.put("tag", "tag");
					map.put("mineType", "arm");
					// Rebuilds the recording file name the same way getView does, minus the ".arm"
					// extension, which mineType carries.
					map.put("bellFileName", mList.get(position).get("bellName").toString() 
							+ mList.get(position).get("bellRecordTime").toString().replaceAll("-", 
									"").replaceAll(":", "").replaceAll(" ", ""));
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
			//此处的选项列表视图
			final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogContent = layoutInflater.inflate(R.layout.dialog, null);
			// The dialog gets the full row list and this position along with the options built
			// above.
			MyDialog.Builder dialogBuilder = new MyDialog.Builder(context, mList, position);
			dialogBuilder.setDialogSelect(mmList);
			dialogBuilder.setTitleName(context.getString(R.string.setbell));
			dialogBuilder.setTitlePic(R.drawable.bi_mu);
			dialogBuilder.setView(dialogContent);
			Dialog dialog = dialogBuilder.create();
			dialog.show();
		}
	}
	
	/**
	 * Polls the shared player every 100 ms for as long as the holder's isPlay stays true.
	 */
	private class PlayRunnable implements Runnable{
		private MediaPlayer mediaPlayer;
		private ViewHolder holder;
		public PlayRunnable(ViewHolder holder, MediaPlayer mediaPlayer) {
			this.holder = holder;
			this.mediaPlayer = mediaPlayer;
		}

		public void run() {
			while(holder.isPlay){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
				// When the player is not playing, for example at the end of the sound, message 100
				// tells the handler to reset the row and clear isPlay, which ends this loop.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					Message msg = new Message();
					if (mediaPlayer.isPlaying()) {
						// Progress is the percentage of duration played: 1500 ms into a 6000 ms
						// sound gives 1500 * 100.0 / 6000 = 25.
						msg.what = (int) ((mediaPlayer.getCurrentPosition() * 100.0 / holder.bellPlaySize));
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
	
	
}
