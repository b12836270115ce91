/*
 * Lists the ringtones of one category, taken from the bundle passed by the category screen, and
 * lets the user download them and assign one to a contact. MyAdapter handles row clicks and
 * reports download progress through upDateHandler. On every resume the list is rebuilt from the
 * intent and a media scan is requested. When a contact is picked with request code 1, the
 * downloaded file is looked up in MediaStore by its path suffix and its URI is written as that
 * contact's custom ringtone. The screen registers itself in AppConstants so other screens can
 * reach or finish it.
 */
package com.zalmeVio.gunSound.activity;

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
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmeVio.gunSound.R;
import com.zalmeVio.gunSound.ads.AdsActivityCategory;
import com.zalmeVio.gunSound.utils.AppConstants;
import com.zalmeVio.gunSound.utils.MyAdapter;

import java.util.ArrayList;
import java.util.Map;

public class CategoryBellItemActivity extends AdsActivityCategory
{
	private TextView categoryItemName = null;
	private ListView lvCategoryItemBell = null;
	private ImageView imgBackToCategory = null;
	@SuppressWarnings("unchecked")
	private ArrayList<Map<String, Object>> categoryItemBellArrayList = null;
	private MyAdapter myAdapter;
	
	/**
	 * Progress arrives with the percent in msg.what and the row's View in msg.obj; 100 shows the
	 * set icon and a completion toast, 1 to 99 the stop icon, and 0 leaves the icon unchanged.
	 */
	private Handler upDateHandler = new Handler() 
	{
		public void handleMessage(Message msg)
		{
			int percent = msg.what;
			View view = (View) msg.obj;//获得对应的Item的View
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.pbCategoryBell);
			ImageView imgSetting = (ImageView)view.findViewById(R.id.imgSetting);
			pb.setProgress(percent);	
			if(percent==100)
			{
				imgSetting.setBackgroundResource(R.drawable.btn_set_01);
				Toast.makeText(CategoryBellItemActivity.this, getString(R.string.downloadcomplete), Toast.LENGTH_SHORT).show();
			}
			else if(percent>0&&percent<100)
			{
				imgSetting.setBackgroundResource(R.drawable.btn_stop_01);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorybell_item);
		// Lets CategoryBellActivity finish this screen before it opens a newer one.
		AppConstants.instance = this;
		findView();
	}
	
	@Override
	protected void onResume() 
	{
		AppConstants.activityRunning = this;
		// Runs on each resume, so the adapter is recreated from the intent bundle every time the
		// screen returns.
		initDate();
		setLisnter();
		// The scan-file broadcast asks for a rescan so newly downloaded files appear in
		// MediaStore, which the contact lookup below relies on.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		super.onResume();
	}
	
	private void findView() 
	{
		categoryItemName = (TextView) findViewById(R.id.categoryItemName);
		lvCategoryItemBell = (ListView) findViewById(R.id.lvCategoryItemBell);
		imgBackToCategory = (ImageView) findViewById(R.id.imgBackToCategory);
	}

	private void initDate() 
	{
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// CategoryBellActivity put the parsed list in as a Serializable, so it is cast back
		// without a type check.
		categoryItemBellArrayList = (ArrayList<Map<String, Object>>) bundle.get("categoryItemBellArrayList");
		categoryItemName.setText(bundle.getString("categoryItemName"));
		myAdapter = new MyAdapter
		(
				this, 
				categoryItemBellArrayList,
				new String[]
				{
					"datname", "title", "filesize","totaldown"
				},
				upDateHandler
		);
		lvCategoryItemBell.setAdapter(myAdapter);
		// The same adapter acts as the row click listener.
		lvCategoryItemBell.setOnItemClickListener(myAdapter);
	}

	private void setLisnter() 
	{
		imgBackToCategory.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						CategoryBellItemActivity.this.finish();						
					}
				}
		);
	}
	
	private String strFileLocation = "";
	private String strSuccMessage = "";
	
	/**
	 * Request code 1 is the contact pick; a null data means nothing was picked.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 为从联系人处选择的联系人设置铃声
        if (requestCode == 1 && data != null) {
        	 
             Uri uri = data.getData();
              
             strFileLocation = AppConstants.bellPath;  
             strSuccMessage = "Set ringtone successfully!";					
             Log.v("BellItem","strFile before = " + strFileLocation);      
             // The path must contain "com." after its first character: e.g.
             // "/sdcard/data/com.a/b.mp3" becomes "com.a/b.mp3", and indexOf returning -1 would
             // make substring throw.
             strFileLocation = strFileLocation.substring(1);
             
             
             int iIndex = strFileLocation.indexOf("com.");
             strFileLocation = strFileLocation.substring(iIndex);
              
             // 取得铃声的cursor
 			Cursor cursor = getContentResolver().query(
 						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
 						MediaStore.Audio.Media.DATA + " like ?",
 						new String[] { "%" + strFileLocation },  
 						null);
             Log.v("BellItem","strFile after  = " + strFileLocation);
             Log.v("BellItem","strFile cursor.getCount() = " + cursor.getCount());
 			if (cursor.getCount() > 0) {
 				cursor.moveToFirst();
 				// 查询铃声的id
 				int	id = cursor.getInt(0);
							
 				cursor.close();
 				// 获取播放铃声的Uri
 				Uri localUri = Uri.withAppendedPath(
 							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
 				//联系人URI中包含的ID
 	            Long lConstant = Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/") + 1, uri.toString().length()));
             
 	            //保存铃声到联系人处
 	            assignRingtone2Contact(this, localUri, Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/") + 1, uri.toString().length()))) ;
 	           
 	            Log.v("BellContact", "lConstant = "+lConstant);
 				Toast.makeText(this, R.string.strTmp1, Toast.LENGTH_LONG).show(); 
 			}else{	    
 				cursor.close();
 				// The literal 1000 is passed where a Toast duration constant is expected.
 				Toast.makeText(this, R.string.strTmp, 1000).show();	
 			}      
         }        
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Writes the ringtone URI into the contact's custom_ringtone column: on API 5 and above
	 * through the contacts table with an _id selection, otherwise through the legacy people URI
	 * with the id appended.
	 */
	private void assignRingtone2Contact(Context context, Uri mRingUri, long strID)
	{
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("custom_ringtone", mRingUri.toString());
		if (isEclairOrLater())
		{
			Uri localUri = Uri.parse("content://com.android.contacts/contacts");
			getContentResolver().update(localUri, localContentValues, "_id=" + strID, null);
		}
		else
		{
			Uri localUri = Uri.withAppendedPath(getContactUri(), "" + strID);
			getContentResolver().update(localUri, localContentValues, null, null);
		}
	}
	private Uri getContactUri(){
		Uri localUri;
		if (isEclairOrLater())
		{
			localUri = Uri.parse("content://com.android.contacts/contacts");
		}
		else
		{
			localUri = Uri.parse("content://contacts/people");
		}
		return localUri;
		
	}
	private boolean isEclairOrLater(){
		// ECLAIR is API level 5, where the newer contacts provider is used.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
		
	}
	
	protected void onPause() 
	{
		// Stops the shared player whenever this screen leaves the foreground, including during
		// playback started from a row.
		AppConstants.mediaPlayer.stop();
		super.onPause();
	}
}
