/*
 * Shows a list of bell actions in a custom dialog and, when a row is tapped, runs that row's
 * action. The actions set a file as the phone, SMS or alarm tone through the MediaStore, open a
 * preview dialog, delete a saved file after a confirmation, hand a path to the contact ringtone
 * picker, or start, pause or cancel a download shown in a list row. The Builder gathers its state
 * from one of three constructors and the chained setters, and create() reads that state when it
 * builds the views. Download actions read and change the row's view holder, so they need the
 * constructor that takes itemView. Delete removes from mmList, which only the three-argument
 * constructor sets.
 */
package com.rensabex.yeexm.utils;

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

import com.rensabex.yeexm.R;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Only forwards to the Dialog constructors; the Builder uses the theme form with
 * R.style.DialogTheme.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyDialog(Context context) {
		super(context);
	}

	public static class Builder {
		Context context;
		private int ivTitlePicResource;
		private String tvTitleName;
		private ListView lvDialogSelect;
		private View contentView;
		private WindowManager wm;
		private int width;

		MyDialog dialog;
		Handler upDateHandler;
		String downurl;
		String title;
		String datname;
		int filesize;
		/**
		 * Row position handed to each MyRunnable that a download action starts.
		 */
		int mPositon;
		/**
		 * Rows shown in the dialog; each map may carry "selectItemName", "bellFileName",
		 * "mineType", "action" and "tag", read in create().
		 */
		List<Map<String, Object>> mList;
		/**
		 * List and index used only when a delete is confirmed; they are set only by the
		 * three-argument constructor.
		 */
		List<Map<String, Object>> mmList;
		int mmPosition;
		View itemView;
		/**
		 * Tag of itemView; the download actions read and change its flagRun, imgSetting and
		 * pbCategoryBell.
		 */
		MyAdapter.ViewHolder mHolder;
		Thread newDownLoadThread;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * itemView's tag must be a MyAdapter.ViewHolder, or the cast fails; a null tag fails when
		 * downLoadThread is read.
		 */
		public Builder(Context context, View itemView) {
			this.context = context;
			this.itemView = itemView;
			mHolder = (MyAdapter.ViewHolder) itemView.getTag();
			newDownLoadThread = mHolder.downLoadThread;
		}

		/**
		 * The list given here is stored as mmList, the list to delete from, not as the list shown;
		 * the shown list still comes from setDialogSelect.
		 */
		public Builder(Context context, List<Map<String, Object>> mList,
				int postion) {
			this.context = context;
			this.mmList = mList;
			this.mmPosition = postion;

		}

		public Builder setTitlePic(int ivTitlePicResource) {
			this.ivTitlePicResource = ivTitlePicResource;
			return this;
		}

		public Builder setPosition(int postion) {
			this.mPositon = postion;
			return this;
		}

		/**
		 * Stores the download parameters; downurl and filesize also go to the preview dialog, and
		 * title and datname name the temp file.
		 */
		public Builder setPauseOrContinue(Handler upDateHandler, String downurl,
				String title, String datname, int filesize) {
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

		public Builder setDialogSelect(List<Map<String, Object>> mlist) {
			mList = mlist;

			return this;
		}

		public Builder setView(View v) {
			contentView = v;
			return this;
		}

		/**
		 * setView and setDialogSelect must be called first, since contentView and mList are used
		 * directly; each tap reads its row's "action" and switches on it.
		 */
		@SuppressWarnings("deprecation")
		public MyDialog create() {

			// The media-scan broadcast on the external storage root is sent every time a dialog
			// is built, before any view work.
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));

			wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// Integer math gives the dialog 80% of the screen width, e.g. a 1080 px display gives
			// 1080 * 8 / 10 = 864 px.
			width = wm.getDefaultDisplay().getWidth();
			dialog = new MyDialog(context, R.style.DialogTheme);
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(width * 8 / 10,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			((ImageView) (contentView.findViewById(R.id.ivTitlePic)))
					.setImageResource(ivTitlePicResource);
			((TextView) contentView.findViewById(R.id.tvtitleName))
					.setText(tvTitleName);

			// Binds each map's "selectItemName" value to the row's tvSelectItemName text view.
			SimpleAdapter simpleAdapter = new SimpleAdapter(context, mList,
					R.layout.dialog_item_select,
					new String[] { "selectItemName" },
					new int[] { R.id.tvSelectItemName });

			lvDialogSelect = (ListView) contentView
					.findViewById(R.id.lvDialogSelect);
			lvDialogSelect.setAdapter(simpleAdapter);
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					final String path;

					// mineType stays null when the row has no "mineType" key; the paths built
					// below then contain the text "null".
					String bellFileName = (String) mList.get(position).get(
							"bellFileName");
					String mineType = null;
					if (mList.get(position).get("mineType") != null) {
						mineType = (String) mList.get(position).get("mineType");
					}

					final String bellPath;
					// "action" must hold an Integer; a missing key fails on unboxing.
					switch ((Integer) mList.get(position).get("action")) {
					case AppConstants.SET_TEL_BELL:
						// The three tone actions differ only by the id passed to setVoice, which
						// decides which flag and which default tone are set.
						setVoice(bellFileName, AppConstants.SET_TEL_BELL, mineType);
						dialog.dismiss();
						break;
					case AppConstants.SET_SMS_BELL:

						setVoice(bellFileName, AppConstants.SET_SMS_BELL, mineType);
						dialog.dismiss();
						break;
					case AppConstants.SET_ALA_BELL:

						setVoice(bellFileName, AppConstants.SET_ALA_BELL, mineType);
						dialog.dismiss();
						break;
					case AppConstants.SET_TIN_BELL:
						// The shared player is stopped and replaced with a new instance before the
						// preview opens.
						AppConstants.mediaPlayer.stop();
						AppConstants.mediaPlayer = new MediaPlayer();
						
						final LayoutInflater inflater = (LayoutInflater) context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View previewView = inflater.inflate(
								R.layout.mypreviewbell, null);
						MyPreviewDialog.Builder mBuilder = new MyPreviewDialog.Builder(
								context, downurl, filesize);
						mBuilder.setView(previewView);
						Dialog dialogPreviewBell = mBuilder.create();
						// The preview cannot be dismissed with back; it stays until its own
						// controls close it.
						dialogPreviewBell.setCancelable(false);
						dialogPreviewBell.show();
						dialog.dismiss();

						break;
					case AppConstants.SET_DEL_BELL:

						// This dialog closes first, and the confirmation then opens on its own.
						dialog.dismiss();

						// Rows without "tag" live in the download folder and tagged rows in the
						// rings folder, e.g. name "a", type "mp3", no tag gives
						// SDCARD_PATH/download/a.mp3.
						if (mList.get(position).get("tag") == null) {
							bellPath = AppConstants.SDCARD_PATH
									+ File.separator
									+ "download"
									+ File.separator
									+ mList.get(position).get("bellFileName")
									+ "."
									+ mList.get(position).get("mineType");
						} else {
							bellPath = AppConstants.SDCARD_PATH
									+ File.separator
									+ "rings"
									+ File.separator
									+ mList.get(position).get("bellFileName")
									+ "."
									+ mList.get(position).get("mineType");
						}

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
								.setPositiveButton(
										context.getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												AppConstants.mediaPlayer
														.stop();

												CommonMethods
														.deletTempFileBell(new File(
																bellPath));

												Toast.makeText(
														context,
														context.getString(R.string.deletecomplete),
														Toast.LENGTH_SHORT)
														.show();
												// After deleting, the entry at mmPosition is dropped
												// from mmList, and the same "tag" test picks which
												// list is refreshed; only the tagged list also
												// lowers allNumRecords.
												mmList.remove(mmPosition);

												if (mList.get(position)
														.get("tag") == null) {

													CommonMethods
															.myNotifyDataSetChangedDownLoad();
												} else {

													AppConstants.allNumRecords--;
													CommonMethods
															.myNotifyDataSetChangedMessage();
												}

											}
										}).show();

						break;
					case AppConstants.SET_CANCLE:
						dialog.dismiss();
						break;
					case AppConstants.SET_LINKMAN_BELL:

						// Uses the same path rule as setVoice: the download file if it exists,
						// otherwise the rings file, with ".arm" added when mineType is set.
						File f = new File(AppConstants.SDCARD_PATH
								+ File.separator + "download" + File.separator
								+ bellFileName + "." + mineType);
						if (!f.exists()) {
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
									+ "download" + File.separator + bellFileName
									+ "." + mineType;
						}
						// The chosen path is left in the shared AppConstants.bellPath before the
						// picker is started from the running activity.
						AppConstants.bellPath = path;
						CommonMethods.doPickRingtone(AppConstants.activityRunning);
						dialog.dismiss();
						break;
					case AppConstants.SET_DOWN_LOAD_BELL:

						Log.v("ming", "ming SET_DOWN_LOAD_BELL called 1");
						// Without an SD card only a toast is shown, and the dialog stays open
						// because break skips the dismiss.
						if (!CommonMethods.hasSDCard()) {
							Toast.makeText(context,
									context.getString(R.string.withoutsdcard),
									Toast.LENGTH_LONG).show();
							break;
						}

						// Records the current view in pViewMap under the holder's prePosition
						// before the row switches to its running state.
						AppConstants.pViewMap.put(mHolder.prePosition,
								AppConstants.nowView);

						mHolder.pbCategoryBell = (ProgressBar) itemView
								.findViewById(R.id.pbCategoryBell);
						mHolder.pbCategoryBell.setVisibility(View.VISIBLE);
						// The holder is marked running and shows the stop image before the
						// download thread starts.
						mHolder.flagRun = true;
						mHolder.imgSetting
								.setBackgroundResource(R.drawable.btn_stop_01);
						newDownLoadThread = new Thread(new MyRunnable(mPositon,
								itemView, downurl, title, datname,
								upDateHandler));
						newDownLoadThread.start();
						dialog.dismiss();
						break;
					case AppConstants.SET_DOWN_LOAD_PAUSE_OR_CONTINUE_BELL:
						// Toggles the download: a running one is only flagged off, and a stopped
						// one gets a new thread with the same parameters.
						if (mHolder.flagRun) {
							mHolder.flagRun = false;

							mHolder.imgSetting = (ImageView) itemView
									.findViewById(R.id.imgSetting);
							// The button returns to the download image only when getDownLoadSize
							// reports below 100; otherwise the image is left unchanged.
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
							newDownLoadThread = new Thread(new MyRunnable(
									mPositon, itemView, downurl, title, datname,
									upDateHandler));
							newDownLoadThread.start();
						}
						dialog.dismiss();
						break;
					case AppConstants.SET_DOWN_LOAD_DEL_BELL:

						// Cancels the download: the flag goes off, the temp file
						// SDCARD_PATH/tempBell/title.datname is deleted, and the progress bar is
						// reset to 0 and hidden.
						mHolder.flagRun = false;
						mHolder.imgSetting = (ImageView) itemView
								.findViewById(R.id.imgSetting);
						mHolder.imgSetting
								.setBackgroundResource(R.drawable.btn_download_01);
						CommonMethods.deletTempFileBell(new File(
								AppConstants.SDCARD_PATH + File.separator
										+ "tempBell" + File.separator + title
										+ "." + datname));
						mHolder.pbCategoryBell.setVisibility(View.INVISIBLE);
						mHolder.pbCategoryBell.setProgress(0);
						dialog.dismiss();
						break;
					}
				}
			};
			lvDialogSelect.setOnItemClickListener(listener);
			return dialog;
		}

		/**
		 * Finds the sound file, makes sure the MediaStore has a row for it, sets that row's tone
		 * flags for id, then makes it the default tone of that kind and shows a toast.
		 */
		final void setVoice(String bellFileName, int id, String mineType) {
			String path;

			File f = new File(AppConstants.SDCARD_PATH + File.separator
					+ "download" + File.separator + bellFileName + "."
					+ mineType);
			if (!f.exists()) {
				if (mineType == null) {
					path = AppConstants.SDCARD_PATH + File.separator
							+ "rings" + File.separator + bellFileName;
				} else {
					path = AppConstants.SDCARD_PATH + File.separator
							+ "rings" + File.separator + bellFileName
							+ ".arm";
				}

			} else {
				path = AppConstants.SDCARD_PATH + File.separator
						+ "download" + File.separator + bellFileName
						+ "." + mineType;
			}

			ContentValues cv = new ContentValues();
			Uri uri = MediaStore.Audio.Media
					.getContentUriForPath(path);

			// 查询音乐文件在媒体库是否存在
			Cursor cursor = context.getContentResolver().query(uri,
					null, MediaStore.MediaColumns.DATA + "=?",
					new String[] { path }, null);

			// When no row matches the path, one is inserted through setMyRingtone and the query is
			// run again, so the branch below also covers new files.
			if (!cursor.moveToFirst() && cursor.getCount() <= 0) {
				// 如果不存在，先将歌曲信息添加到媒体库
				setMyRingtone(path);
				MediaStore.Audio.Media.getContentUriForPath(path);
				cursor.close();
				cursor = context.getContentResolver().query(
						uri,
						null,
						MediaStore.MediaColumns.DATA + "=?",
						new String[] { path }, null);
			}

			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				// 如果是已经在媒体库或已添加到媒体库，则直接设置铃声

				switch (id) {
				case AppConstants.SET_TEL_BELL:
					cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					cv.put(MediaStore.Audio.Media.IS_NOTIFICATION,
							false);
					cv.put(MediaStore.Audio.Media.IS_ALARM, false);
					cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
					break;
				case AppConstants.SET_SMS_BELL:
					cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					cv.put(MediaStore.Audio.Media.IS_NOTIFICATION,
							true);
					cv.put(MediaStore.Audio.Media.IS_ALARM, false);
					cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
					break;
				case AppConstants.SET_ALA_BELL:
					cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					cv.put(MediaStore.Audio.Media.IS_NOTIFICATION,
							false);
					cv.put(MediaStore.Audio.Media.IS_ALARM, true);
					cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
					break;
				}

				// The update matches by file path, so it changes the row the cursor found.
				context.getContentResolver().update(uri, cv,
						MediaStore.MediaColumns.DATA + "=?",
						new String[] { path });

				// The first column of the row is read as its id and appended to uri to form the
				// URI given to RingtoneManager.
				String _id = cursor.getString(0);
				Uri newUri = ContentUris.withAppendedId(uri,
						Long.valueOf(_id));
				switch (id) {
				case AppConstants.SET_TEL_BELL:

					RingtoneManager.setActualDefaultRingtoneUri(
							context, RingtoneManager.TYPE_RINGTONE,
							newUri);

					Toast.makeText(
							context,
							context.getString(R.string.setbelltrue),
							Toast.LENGTH_LONG).show();
					break;
				case AppConstants.SET_SMS_BELL:
					RingtoneManager.setActualDefaultRingtoneUri(
							context,
							RingtoneManager.TYPE_NOTIFICATION,
							newUri);

					Toast.makeText(
							context,
							context.getString(R.string.setmessagetrue),
							Toast.LENGTH_LONG).show();
					break;
				case AppConstants.SET_ALA_BELL:
					RingtoneManager.setActualDefaultRingtoneUri(
							context, RingtoneManager.TYPE_ALARM, newUri);
					Toast.makeText(
							context,
							context.getString(R.string.setalarmtrue),
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			// Closes the cursor on both paths; if the row is still missing after the insert, no
			// tone is set and no toast is shown.
			cursor.close();
		}

		private void setMyRingtone(String filepath) {
			File sdfile = new File(filepath);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA,
					sdfile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			Uri uri2 = MediaStore.Audio.Media
					.getContentUriForPath(sdfile.getAbsolutePath());
			context.getContentResolver().insert(uri2, values);
		}

	}
}
