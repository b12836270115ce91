/*
 * Lists the ringtones of one category received in a launch Bundle, and sets a downloaded ringtone
 * as a contact's custom ringtone. onCreate stores the activity in AppConstants.instance, so
 * CategoryBellActivity can finish it before opening another. onResume rebuilds the MyAdapter from
 * the intent bundle and wires the back button each time. MyAdapter reports download progress
 * through upDateHandler, which updates that row's bar and button. A result with request code 1
 * matches AppConstants.bellPath in the media store, takes a numeric id from the returned URI, and
 * writes the audio URI into that contact.
 */
package com.rensabex.yeexm.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rensabex.yeexm.R;
import com.rensabex.yeexm.ads.AdsActivityCategory;
import com.rensabex.yeexm.utils.AppConstants;
import com.rensabex.yeexm.utils.MyAdapter;

import java.util.ArrayList;
import java.util.Map;

public class CategoryBellItemActivity extends AdsActivityCategory{

	private TextView categoryItemName;
	private ImageView imgBackToCategory;
	private ListView lvCategoryItemBell;
	/**
	 * Read from the launch bundle key "categoryItemBellArrayList"; each map supplies datname,
	 * title, filesize and totaldown to MyAdapter.
	 */
	private ArrayList<Map<String, Object>> categoryItemBellArrayList = null;
	private MyAdapter myAdapter;

	/**
	 * what carries the percentage and obj carries the row View whose progress bar and button are
	 * updated.
	 */
	private Handler upDateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int percent = msg.what;
			View view = (View) msg.obj;
			ProgressBar pb = (ProgressBar) view
					.findViewById(R.id.pbCategoryBell);
			ImageView imgSetting = (ImageView) view
					.findViewById(R.id.imgSetting);

			pb.setProgress(percent);

			// 加载完成后切换为设置按钮
			if (percent == 100) {
				imgSetting.setBackgroundResource(R.drawable.btn_set_01);
				Toast.makeText(CategoryBellItemActivity.this,
						getString(R.string.downloadcomplete), Toast.LENGTH_SHORT)
						.show();
			}else if (percent > 0 && percent < 100)  {
				imgSetting.setBackgroundResource(R.drawable.btn_stop_01);
			}
		}
	};

	/**
	 * Working copy of AppConstants.bellPath, trimmed in onActivityResult to the suffix used in the
	 * LIKE query.
	 */
	private String strFileLocation = "";
	private String strSuccMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorybell_item);
		// CategoryBellActivity finishes the activity held here and then clears the field.
		AppConstants.instance  = this;
		findView();
	}
	
	@Override
	protected void onResume() {
		AppConstants.activityRunning = this;
		// The adapter and listeners are rebuilt on every resume, including when returning from
		// another screen.
		initDate();
		setLisnter();
	     //发送广播，系统会自动扫描SD卡文件
	    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
	              Uri.parse("file://" + Environment.getExternalStorageDirectory())));  
		super.onResume();
	}

	private void findView() {
		categoryItemName = (TextView) findViewById(R.id.categoryItemName);
		lvCategoryItemBell = (ListView) findViewById(R.id.lvCategoryItemBell);
		imgBackToCategory = (ImageView) findViewById(R.id.imgBackToCategory);
	}

	/**
	 * Needed because the Serializable value is cast to the list type without a check.
	 */
	@SuppressWarnings("unchecked")
	private void initDate() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		categoryItemBellArrayList = (ArrayList<Map<String, Object>>) bundle
				.get("categoryItemBellArrayList");

		categoryItemName.setText(bundle.getString("categoryItemName"));
		myAdapter = new MyAdapter(
				CategoryBellItemActivity.this, categoryItemBellArrayList,
				new String[] { "datname", "title", "filesize", "totaldown" },
				upDateHandler);
		lvCategoryItemBell.setAdapter(myAdapter);
		lvCategoryItemBell.setOnItemClickListener(myAdapter);
	}

	private void setLisnter() {
		imgBackToCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// resultCode is not checked, so any non-null result for request code 1 is processed.
		if (requestCode == 1 && intent != null) {
			Uri uri = intent.getData();
			strFileLocation = AppConstants.bellPath;
			strSuccMessage = "Set ringtone successfully!";
			Log.v("Ming", "strFile before = " + strFileLocation);
			// Drops the first character, then keeps everything from the first "com." onward; for
			// example, "/mnt/sdcard/com.x/a.mp3" becomes "com.x/a.mp3", which the query matches as
			// a suffix of DATA.
			strFileLocation = strFileLocation.substring(1);
			int iIndex = strFileLocation.indexOf("com.");
			strFileLocation = strFileLocation.substring(iIndex);

			Cursor localCursor = getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					null,
					MediaStore.Audio.Media.DATA + " like ?",
					new String[] { "%" + strFileLocation }, null);
			Log.v("Ming", "strFile after  = " + strFileLocation);
			Log.v("Ming", "strFile cursor.getCount() = "
					+ localCursor.getCount());
			// Column 0 of the first matching row is taken as the audio id used to build its
			// content URI.
			if (localCursor.getCount() > 0) {
				localCursor.moveToFirst();
				int id = localCursor.getInt(0);
				localCursor.close();
				Uri tempRingUri = Uri.withAppendedPath(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""
								+ id);
				// The contact id is the text after the last '/'; for example, ".../contacts/42"
				// gives 42. Long.parseLong throws if that text is not numeric.
				Long lConstant = Long
						.parseLong(uri.toString().substring(
								uri.toString().lastIndexOf("/") + 1,
								uri.toString().length()));

				assignRingtone2Contact(this, tempRingUri, Long.parseLong(uri
						.toString().substring(
								uri.toString().lastIndexOf("/") + 1,
								uri.toString().length())));
				Log.v("laolao", "lConstant = " + lConstant);
				Toast.makeText(CategoryBellItemActivity.this,
						R.string.strTmp1, Toast.LENGTH_LONG).show();
			} else {
				// No media row matched the trimmed path, so no contact is changed.
				localCursor.close();
				Toast.makeText(CategoryBellItemActivity.this,
						R.string.strTmp, 1000).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Writes the audio URI into CUSTOM_RINGTONE. From ECLAIR onward it updates the contacts table
	 * with an _id selection; before that, it appends the id to the legacy contact URI.
	 */
	private void assignRingtone2Contact(Context context, Uri ringUri,
			long strID) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE,
				ringUri.toString());
		if (isEclairOrLater()) {
			Uri localUri = Uri.parse("content://com.android.contacts/contacts");
			getContentResolver().update(localUri, localContentValues,
					"_id=" + strID, null);
		} else {
			Uri localUri = Uri.withAppendedPath(getContactUri(), "" + strID);
			getContentResolver().update(localUri, localContentValues, null,
					null);
		}
	}

	/**
	 * Only reached before ECLAIR, from assignRingtone2Contact, so there it returns the legacy
	 * people URI.
	 */
	private Uri getContactUri() {
		Uri localUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			localUri = Uri.parse("content://com.android.contacts/contacts");
		} else {
			localUri = Uri.parse("content://contacts/people");
		}
		return localUri;
	}

	private boolean isEclairOrLater() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			return true;
		} else {
			return false;
		}
	}

	
	@Override
	protected void onPause() {
		// Stops the shared player so a preview does not keep playing after this screen is left.
		AppConstants.mediaPlayer.stop();
		super.onPause();
	}

}
