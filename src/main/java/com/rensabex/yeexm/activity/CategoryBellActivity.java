/*
 * Shows a grid of ringtone categories loaded from a remote XML index and opens a category's
 * ringtone list when a cell is tapped. Loading starts from onResume while mList is null, runs the
 * parse on a background thread and posts message 1 to the handler, which builds the grid adapter
 * and only then attaches the click listener. A tap parses that category's own index on another
 * thread and posts 2 with a Bundle, or 3 when the parse returns null. The handler opens
 * CategoryBellItemActivity for 2 only while isRun is still true, so cancelling the request dialog
 * discards a result that arrives later.
 */
package com.rensabex.yeexm.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.rensabex.yeexm.R;
import com.rensabex.yeexm.ads.AdsActivityCategory;
import com.rensabex.yeexm.utils.AppConstants;
import com.rensabex.yeexm.utils.CommonMethods;
import com.rensabex.yeexm.utils.ExitDialog;
import com.rensabex.yeexm.utils.MyAsyncAdapter;
import com.rensabex.yeexm.utils.MyXmlPullParser;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;

public class CategoryBellActivity extends AdsActivityCategory{
	
	/**
	 * Category rows, each a map read by the keys "picUrl" and "name"; while it is null, every
	 * onResume starts a new load.
	 */
	private LinkedList<Map<String,Object>> mList				= null;
	private GridView gvCategoryBell;
	private MyAsyncAdapter myAsyncAdapter;
	private Display display;
	/**
	 * Screen width in pixels, handed to MyAsyncAdapter together with the grid.
	 */
	private int width;
	/**
	 * Shared by the initial load and the per-tap request; the handler dismisses whichever dialog
	 * was stored last.
	 */
	private ProgressDialog  progressDialog = null;
	private volatile boolean isRun = false;
	private Thread t = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorybell);
		//获取当前显示的宽度
		display= getWindowManager().getDefaultDisplay(); 
        width = display.getWidth();
		findView();
	}
	
	
	@Override
	protected void onResume() {
		// A held list is not fetched again, so returning to this screen after a successful load
		// reuses the grid.
		if(mList == null){
			initDate();
		}
		super.onResume();
	}

	private void findView(){
		gvCategoryBell = (GridView)findViewById(R.id.gvCategoryBell);
	}

	private void initDate() {

		// Created as non-cancelable and then made cancelable, so Back can dismiss it during
		// loading while touches outside cannot.
		progressDialog = ProgressDialog.show(this,
				getString(R.string.netloading), getString(R.string.netwaiting), true, false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// mkdirs also creates any missing parent folders under AppConstants.SDCARD_PATH.
		File file = new File(AppConstants.SDCARD_PATH+File.separator+"categoryPic");
		if(!file.exists()){
			file.mkdirs();
		}
		if(CommonMethods.isConnectInternet(this)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The result is stored in mList from the worker thread, and what=1 moves
					// adapter creation onto the UI thread.
					mList = MyXmlPullParser.parserXmlImage(
							"http://ringtones.example/ringtone_lib2/index1.xml", handler,
							"UTF-8");
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}).start();
		}else {
			// With no connection, no thread starts and mList stays null, so the next onResume
			// tries again.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(this,
					getString(R.string.netwrong2),
					Toast.LENGTH_LONG).show();
		}
	}
	
	private Handler handler = new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			// Every message, including the what=3 failure, closes the current dialog first.
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// A null or empty list leaves the grid with no adapter and no click listener.
				if(mList != null && mList.size() !=0){
					myAsyncAdapter = new MyAsyncAdapter(CategoryBellActivity.this,
							mList,
							R.layout.categorybell_gridview_item, 
							new String[]{"picUrl","name"},
							new int[]{R.id.imgCategoryBell,R.id.tvCategoryBellName},
							gvCategoryBell,width);
					gvCategoryBell.setAdapter(myAsyncAdapter);
					setLisnter();
				}
				break;
			case 2:
				// A false value means the user cancelled the request dialog, so the fetched bundle
				// is dropped.
				if(isRun){
					// Finishes the item screen that registered itself in onCreate, so opening a
					// new one does not leave the old one behind.
					if (AppConstants.instance != null) {
						AppConstants.instance.finish();
						AppConstants.instance = null;
					}
					Intent intent = new Intent(CategoryBellActivity.this,CategoryBellItemActivity.class);
					intent.putExtra("bundle", (Bundle)msg.obj);
					startActivity(intent);
				}
				break;
			case 3:
				Toast.makeText(CategoryBellActivity.this,
						getString(R.string.netwrong1), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void setLisnter() {
		gvCategoryBell.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A fresh dialog per tap replaces the field, so the handler dismisses this one
				// when the result arrives.
				progressDialog = new ProgressDialog(
						CategoryBellActivity.this);
				progressDialog
						.setMessage(getString(R.string.netrequest));
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(
									DialogInterface dialog) {
								progressDialog.dismiss();
								isRun = false;
							}
						});
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				
				if (CommonMethods
						.isConnectInternet(CategoryBellActivity.this)) {
					// isRun is set before the thread starts, so a cancel at any time afterwards
					// keeps the screen from opening.
					isRun = true;
					t = new Thread(new Runnable() {
						@Override
						public void run() {
							Bundle bundle = new Bundle();
							// The category URL is built from its name; for example, "Pop" gives
							// ".../ringtone_lib2/Pop/index1.xml", since File.separator is "/" on
							// Android.
							bundle.putSerializable("categoryItemBellArrayList",
									MyXmlPullParser.parserXmlItem("http://ringtones.example/ringtone_lib2/"
													+ mList.get(position).get("name")
													+ File.separator
													+ "index1.xml",mList.get(position).get("name").toString() ,
													handler,"UTF-8"));
							bundle.putString("categoryItemName", mList.get(position).get("name").toString());
							// A null parse result becomes what=3 (a toast) instead of opening the
							// list screen.
							if (bundle.get("categoryItemBellArrayList") == null) {
								Message mg=new Message();
								mg.what = 3;
								handler.sendMessage(mg);
							} else {
								Message mg=new Message();
								mg.what = 2;
								mg.obj = bundle;
								handler.sendMessage(mg);
							}
						}
					});
					
					t.start();
				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(CategoryBellActivity.this,
							getString(R.string.netwrong2),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	
	@Override
	protected void onPause() {
		// Stops any preview on the shared player when this screen leaves the foreground.
		AppConstants.mediaPlayer.stop();
		super.onPause();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the exit dialog and is handled here; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 ExitDialog dialog = new ExitDialog(CategoryBellActivity.this);
			 dialog.showDialog();
			 return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
