/*
 * Builds a popup list for a ringtone row, and the "action" value of the chosen entry decides what
 * happens. The actions set a phone, SMS or alarm tone through MediaStore and RingtoneManager,
 * preview a tone, delete a file after a confirmation, start, pause or resume a download thread,
 * remove a partial file, or pick a contact ringtone. The Builder setters must run before create(),
 * because create() reads contentView, mList, tvTitleName and ivTitlePicResource right away. State
 * is shared through static AppConstants fields and through the row's MyAdapter.ViewHolder:
 * flagRun, the progress bar and the imgSetting icon.
 */
package com.zalmeVio.gunSound.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmeVio.gunSound.R;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The dialog class only forwards to the Dialog constructors; create() uses the themed one with
 * R.style.DialogTheme.
 */
public class MyDialog extends Dialog {
	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyDialog(Context context) {
		super(context);
	}

	/**
	 * The three constructors fill different fields, and anything a constructor leaves out stays
	 * null or 0. The download and pause cases need mHolder and itemView from the row constructor,
	 * and the delete case needs mmList from the list constructor.
	 */
	public static class Builder {
		// 推荐铃声发生按钮事件对象
		private View itemView;
		/**
		 * Taken from itemView.getTag(), so the row's tag must be a MyAdapter.ViewHolder or the
		 * cast throws.
		 */
		private MyAdapter.ViewHolder mHolder;
		/**
		 * Starts as the holder's thread; later assignments replace only this field, not
		 * mHolder.downLoadThread.
		 */
		private Thread newDownLoadThread;
		// 其他显示
		private Context context;
		private MyDialog dialog;
		private WindowManager wm;
		private int width;
		private int ivTitlePicResource;
		/**
		 * Row position handed to each MyRunnable that is started.
		 */
		private int mPositon;
		private String tvTitleName;
		private List<Map<String, Object>> mList;
		private View contentView;
		private ListView lvDialogSelect;
		// 其他返回对象
		private List<Map<String, Object>> mmList;
		private int mmPosition;
		// 暂停或继续下载用的数据
		private Handler upDateHandler;
		private String downurl;
		private String title;
		private String datname;
		private int filesize;

		// 创建推荐和分类铃声对象
		public Builder(Context context, View itemView) {
			this.context = context;
			this.itemView = itemView;
			this.mHolder = (MyAdapter.ViewHolder) itemView.getTag();
			newDownLoadThread = mHolder.downLoadThread;
		}

		// 管理铃声页面
		public Builder(Context context, List<Map<String, Object>> mmList,
				int mmPosition) {
			this.context = context;
			this.mmList = mmList;
			this.mmPosition = mmPosition;
		}

		// 创建Dialog的构造器
		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitlePic(int ivTitlePicResource) {
			this.ivTitlePicResource = ivTitlePicResource;
			return this;
		}

		public Builder setPosition(int mPositon) {
			this.mPositon = mPositon;
			return this;
		}

		public Builder setPauseOrContinue(Handler upDateHandler,
				String downurl, String title, String datname, int filesize) {
			this.upDateHandler = upDateHandler;
			this.downurl = downurl;
			this.title = title;
			this.datname = datname;
			this.filesize = filesize;
			return this;
		}

		public Builder setTitleName(String tvTitleName) {
			this.tvTitleName = tvTitleName;
			return this;
		}

		public Builder setDialogSelect(List<Map<String, Object>> mList) {
			this.mList = mList;
			return this;
		}
		public Builder setView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		/**
		 * Sends a media-scan broadcast for the external storage root before building the dialog.
		 * The content view must contain ivTitlePic, tvtitleName and lvDialogSelect, or the
		 * findViewById results are null and the set calls throw.
		 */
		public MyDialog create() {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + Environment
							.getExternalStorageDirectory())));
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			width = wm.getDefaultDisplay().getWidth();
			dialog = new MyDialog(context, R.style.DialogTheme);
			// Integer math sizes the content to 80% of the screen width: 1080 px gives 864, 720
			// gives 576.
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(width * 8 / 10,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView ivTitlePic = (ImageView) contentView
					.findViewById(R.id.ivTitlePic);
			ivTitlePic.setImageResource(ivTitlePicResource);
			TextView tvtitleName = (TextView) contentView
					.findViewById(R.id.tvtitleName);
			tvtitleName.setText(tvTitleName);
			// Only "selectItemName" is displayed; the other keys of each map (bellFileName,
			// mineType, action, tag) are read in the click handler.
			SimpleAdapter simpleAdapter = new SimpleAdapter(context, mList,
					R.layout.dialog_item_select,
					new String[] { "selectItemName" },
					new int[] { R.id.tvSelectItemName });
			lvDialogSelect = (ListView) contentView
					.findViewById(R.id.lvDialogSelect);
			lvDialogSelect.setAdapter(simpleAdapter);
			lvDialogSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					String bellFileName = (String) mList.get(position).get(
							"bellFileName");
					String mineType = null;
					if (mList.get(position).get("mineType") != null) {
						mineType = (String) mList.get(position).get("mineType");
					}
					// "action" must be present and an Integer; unboxing a missing value throws
					// NullPointerException.
					switch ((Integer) mList.get(position).get("action")) {
					case AppConstants.SET_TEL_BELL:
						// 设为来电铃声
						setVoice(bellFileName, AppConstants.SET_TEL_BELL, mineType);
						dialog.dismiss();
						break;
					case AppConstants.SET_SMS_BELL:
						// 设为短信铃声
						setVoice(bellFileName, AppConstants.SET_SMS_BELL, mineType);
						dialog.dismiss();
						break;
					case AppConstants.SET_ALA_BELL:
						// 设为闹钟铃声
						setVoice(bellFileName, AppConstants.SET_ALA_BELL, mineType);
						dialog.dismiss();
						break;
					case AppConstants.SET_TIN_BELL:
						// 停止当前的铃声播放
						AppConstants.mediaPlayer.stop();
						AppConstants.mediaPlayer = new MediaPlayer();
						LayoutInflater inflater = (LayoutInflater) context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View previewView = inflater.inflate(R.layout.mypreviewbell, null);
						// The preview gets downurl and filesize from setPauseOrContinue;
						// setCancelable(false) keeps the back key from closing it.
						MyPreviewDialog.Builder previewBuilder = new MyPreviewDialog.Builder(context, downurl, filesize);
						previewBuilder.setView(previewView);
						Dialog dialogPreviewBell = previewBuilder.create();
						dialogPreviewBell.setCancelable(false);
						dialogPreviewBell.show();
						dialog.dismiss();
						break;
					case AppConstants.SET_DEL_BELL:
						// 删除铃声
						dialog.dismiss();
						String bellPath;
						// Without a "tag" the file is looked up under download, otherwise under
						// rings. For example, bellFileName "a" and mineType "mp3" with no tag give
						// SDCARD_PATH/download/a.mp3.
						if (mList.get(position).get("tag") == null) {
							bellPath = AppConstants.SDCARD_PATH + File.separator
									+ "download"
									+ File.separator
									+ mList.get(position).get("bellFileName")
									+ "."
									+ mList.get(position).get("mineType");
						} else {
							bellPath = AppConstants.SDCARD_PATH + File.separator
									+ "rings" + File.separator
									+ mList.get(position).get("bellFileName")
									+ "."
									+ mList.get(position).get("mineType");
						}
						// Final copy so the anonymous click listener can capture it.
						final String path = bellPath;
						new AlertDialog.Builder(context)
								.setIcon(R.drawable.dialog_icon)
								.setTitle(context.getString(R.string.altedelete))
								.setMessage(
										context.getString(R.string.bellpath)
												+ bellPath)
								.setNegativeButton(
										context.getString(R.string.no),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
								// 设置执行事件
								.setPositiveButton(
										context.getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// On confirmation this stops playback, deletes the
												// file, toasts, and removes mmPosition from mmList.
												// It then refreshes one list: with no tag the
												// download list, otherwise it decrements
												// allNumRecords and refreshes the manage page.
												AppConstants.mediaPlayer.stop();
												CommonMethods.deletTempFileBell(new File(
														path));
												Toast.makeText(
														context,
														context.getString(R.string.deletecomplete),
														Toast.LENGTH_SHORT)
														.show();
												mmList.remove(mmPosition);
												if (mList
														.get(position)
														.get("tag") == null) {
													// 删除了某一类铃声，更新本类铃声库
													CommonMethods
															.myNotifyDataSetChangedDownLoad();
												} else {
													AppConstants.allNumRecords--;
													// 更新管理页面
													CommonMethods
															.myNotifyDataSetChangedMessage();
												}

											}
										}).show();
						break;
					case AppConstants.SET_CANCLE:

						dialog.dismiss();
						break;
					case AppConstants.SET_DOWN_LOAD_BELL:
						// 下载铃声
						Log.v("tracer", "tracer SET_DOWN_LOAD_BELL called 1");
						// 判断是否存在SD卡
						if (!CommonMethods.hasSDCard()) {
							Toast.makeText(context,
									context.getString(R.string.withoutsdcard),
									Toast.LENGTH_LONG).show();
						} else {
							// 缓存前一个的View
							AppConstants.pViewMap.put(mHolder.prePosition,
									AppConstants.nowView);
							// Shows the progress bar, raises flagRun and swaps the icon to stop
							// before the thread starts, so the pause branch below sees the row as
							// running.
							mHolder.pbCategoryBell = (ProgressBar) itemView
									.findViewById(R.id.pbCategoryBell);
							mHolder.pbCategoryBell.setVisibility(View.VISIBLE);
							mHolder.flagRun = true;
							mHolder.imgSetting
									.setBackgroundResource(R.drawable.btn_stop_01);
							newDownLoadThread = new Thread(
									new MyRunnable(mPositon, itemView, downurl,
											title, datname, upDateHandler));
							newDownLoadThread.start();

							dialog.dismiss();
						}
						break;
					case AppConstants.SET_DOWN_LOAD_PAUSE_OR_CONTINUE_BELL:
						// 暂停或继续下载
						if (mHolder.flagRun) {
							mHolder.flagRun = false;
							mHolder.imgSetting = (ImageView) itemView
									.findViewById(R.id.imgSetting);
							if (CommonMethods.getDownLoadSize(title, datname,
									filesize) < 100) {
								mHolder.imgSetting
										.setBackgroundResource(R.drawable.btn_download_01);
							}
						} else {
							mHolder.flagRun = true;
							mHolder.imgSetting
									.setBackgroundResource(R.drawable.btn_stop_01);
							mHolder.pbCategoryBell.setVisibility(View.VISIBLE);
							newDownLoadThread = new Thread(
									new MyRunnable(mPositon, itemView, downurl,
											title, datname, upDateHandler));
							newDownLoadThread.start();
						}
						dialog.dismiss();
						break;
					case AppConstants.SET_DOWN_LOAD_DEL_BELL:
						// 删除未下载完的临时铃声
						mHolder.flagRun = false;
						mHolder.imgSetting = (ImageView) itemView
								.findViewById(R.id.imgSetting);
						mHolder.imgSetting
								.setBackgroundResource(R.drawable.btn_download_01);
						CommonMethods.deletTempFileBell(new File(
								AppConstants.SDCARD_PATH + File.separator
										+ "tempBell"
										+ File.separator + title + "."
										+ datname));
						mHolder.pbCategoryBell.setVisibility(View.INVISIBLE);
						mHolder.pbCategoryBell.setProgress(0);
						dialog.dismiss();
						break;
					case AppConstants.SET_LINKMAN_BELL:
						// 选择联系人铃声
						if (!new File(AppConstants.SDCARD_PATH + File.separator
								+ "download" + File.separator
								+ bellFileName + "." + mineType).exists()) {
							// Without a mineType the rings file has no extension; with one, ".arm"
							// is always appended. For example, "a" with "mp3" and no download file
							// gives rings/a.arm.
							if (mineType == null) {
								AppConstants.bellPath = AppConstants.SDCARD_PATH
										+ File.separator
										+ "rings"
										+ File.separator + bellFileName;
							} else {
								AppConstants.bellPath = AppConstants.SDCARD_PATH + File.separator
										+ "rings"
										+ File.separator + bellFileName + ".arm";
							}
						} else {
							AppConstants.bellPath = AppConstants.SDCARD_PATH
									+ File.separator
									+ "download"
									+ File.separator + bellFileName + "."
									+ mineType;
						}
						CommonMethods.doPickRingtone(AppConstants.activityRunning);

						dialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
			return dialog;
		}

		/**
		 * Finds the MediaStore row whose DATA equals the resolved path, inserting it through
		 * setMyRingtone and querying again if none exists. It then updates the type flags, builds
		 * the row URI and sets it as the system default for the chosen type. If the row is still
		 * missing, nothing is set and no toast appears.
		 */
		private void setVoice(String bellFileName, int id, String mineType) {
			String path;
			// The download file wins when it exists; otherwise the rings folder is used, with the
			// same naming rule as the contact case.
			if (!(new File(AppConstants.SDCARD_PATH + File.separator
					+ "download" + File.separator
					+ bellFileName + "." + mineType).exists())) {
				if (mineType == null) {
					path = AppConstants.SDCARD_PATH + File.separator
							+ "rings" + File.separator
							+ bellFileName;
				} else {
					path = AppConstants.SDCARD_PATH + File.separator
							+ "rings" + File.separator
							+ bellFileName + ".arm";
				}
			} else {
				path = AppConstants.SDCARD_PATH + File.separator
						+ "download" + File.separator
						+ bellFileName + "." + mineType;
			}
			ContentValues cv = new ContentValues();
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
			// 查询音乐媒体数据库
			Cursor cursor = context.getContentResolver().query(uri, null,
					MediaStore.MediaColumns.DATA + "=?", new String[] { path },
					null);
			// True only for an empty result; a row that already exists skips the insert.
			if (!cursor.moveToFirst() && cursor.getCount() <= 0) {
				// 把自己刚下载的音乐插入到系统媒体之中添加到数据库
				setMyRingtone(path);
				// The path is unchanged, so this gives the same content URI as before; the old
				// cursor is closed before the new query.
				uri = MediaStore.Audio.Media.getContentUriForPath(path);
				cursor.close();
				cursor = context.getContentResolver().query(uri, null,
						MediaStore.MediaColumns.DATA + "=?",
						new String[] { path }, null);
			}

			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				// 修改铃声类型
				switch (id) {
				case AppConstants.SET_TEL_BELL:
					// Each case sets exactly one of ringtone, notification or alarm to true and
					// clears music, so earlier flags on the row are replaced.
					cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					cv.put(MediaStore.Audio.Media.IS_ALARM, false);
					cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
					break;
				case AppConstants.SET_SMS_BELL:
					cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					cv.put(MediaStore.Audio.Media.IS_ALARM, false);
					cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
					break;
				case AppConstants.SET_ALA_BELL:
					cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					cv.put(MediaStore.Audio.Media.IS_ALARM, true);
					cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
					break;
				}
				// Updates by the same DATA match used in the query, so every row with this path
				// gets the flags.
				context.getContentResolver().update(uri, cv,
						MediaStore.MediaColumns.DATA + "=?",
						new String[] { path });

				// Column 0 of the query result is read as the row id and appended to the URI; for
				// example, id 42 gives uri/42. A value that is not numeric makes Long.valueOf
				// throw.
				String _id = cursor.getString(0);
				Uri newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
				// The id must match the case used for the flags above, so the default URI and the
				// media flags agree.
				switch (id) {
				case AppConstants.SET_TEL_BELL:
					RingtoneManager.setActualDefaultRingtoneUri(context,
							RingtoneManager.TYPE_RINGTONE, newUri);
					Toast.makeText(context,
							context.getString(R.string.setbelltrue),
							Toast.LENGTH_LONG).show();
					break;
				case AppConstants.SET_SMS_BELL:
					RingtoneManager.setActualDefaultRingtoneUri(context,
							RingtoneManager.TYPE_NOTIFICATION, newUri);
					Toast.makeText(context,
							context.getString(R.string.setmessagetrue),
							Toast.LENGTH_LONG).show();
					break;
				case AppConstants.SET_ALA_BELL:
					RingtoneManager.setActualDefaultRingtoneUri(context,
							RingtoneManager.TYPE_ALARM, newUri);
					Toast.makeText(context,
							context.getString(R.string.setalarmtrue),
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			// Closes the cursor whether or not a row was found.
			cursor.close();

		}

		/**
		 * 向媒体库插入音频
		 */
		private void setMyRingtone(String path) {
			File sdfile = new File(path);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA,
					sdfile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());

			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

			Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile
					.getAbsolutePath());
			context.getContentResolver().insert(uri, values);
		}

	}
}
