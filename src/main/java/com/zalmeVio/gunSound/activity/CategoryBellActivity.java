/*
 * A screen that shows a grid of ringtone categories parsed from a remote XML index, and opens a
 * category's ringtone list when one is tapped. Both network loads run on background threads and
 * report back through the shared handler with message codes 1 (category list ready), 2 (category
 * item bundle ready) and 3 (item list failed). The click listener is attached only after the first
 * list arrives, and the `isRun` flag lets a cancelled item request drop its result. The back key
 * opens an exit dialog instead of closing the screen.
 */
package com.zalmeVio.gunSound.activity;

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

import com.zalmeVio.gunSound.R;
import com.zalmeVio.gunSound.ads.AdsActivityCategory;
import com.zalmeVio.gunSound.utils.AppConstants;
import com.zalmeVio.gunSound.utils.CommonMethods;
import com.zalmeVio.gunSound.utils.ExitDialog;
import com.zalmeVio.gunSound.utils.MyAsyncAdapter;
import com.zalmeVio.gunSound.utils.MyXmlPullParser;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;

public class CategoryBellActivity extends AdsActivityCategory
{
	private GridView gvCategoryBell = null;	
	private Display display;
	private int width;
	private LinkedList<Map<String, Object>> mList = null;
	private MyAsyncAdapter myAsyncAdapter;
	private ProgressDialog progressDialog = null;
	private volatile boolean isRun=false;
	private Thread t=null;
	/**
	 * Created as a field on the main thread, so it handles the worker threads' messages on the UI
	 * thread.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{			
			// Every message code ends a load that was started with a progress dialog shown, so the
			// dialog is closed before the switch.
			if(progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			switch (msg.what)
			{
			case 1:
				// On a null or empty list the grid gets no adapter and no click listener, so no
				// tap can index into mList.
				if(mList!=null&&mList.size()!=0)
				{
					myAsyncAdapter = new MyAsyncAdapter
					(
							CategoryBellActivity.this,
							mList,
							R.layout.categorybell_gridview_item,
							new String[]{"picUrl", "name"},
							new int[]{R.id.imgCategoryBell, R.id.tvCategoryBellName},
							gvCategoryBell,
							width
					);
					gvCategoryBell.setAdapter(myAsyncAdapter);
					setLisnter();
				}
				break;
			case 2:
				// isRun is false once the user cancelled the request dialog, and the finished
				// result is then discarded.
				if(isRun)
				{
					// CategoryBellItemActivity stores itself here in onCreate; finishing it first
					// keeps at most one item screen open.
					if(AppConstants.instance!=null)
					{
						AppConstants.instance.finish();
						AppConstants.instance = null;
					}					
					Intent intent = new Intent(CategoryBellActivity.this, CategoryBellItemActivity.class);
					intent.putExtra("bundle", (Bundle)msg.obj);
					CategoryBellActivity.this.startActivity(intent);
				}
				break;
			case 3:
				Toast.makeText(CategoryBellActivity.this, getString(R.string.netwrong1), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorybell);
		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		findView();		
	}
	
	@Override
	protected void onResume()
	{
		// mList stays null when there was no connection or the load has not finished, so the next
		// resume tries again.
		if( null == mList ) 
		{
			initDate();
		}
		super.onResume();
	}
	
	private void findView() 
	{
		gvCategoryBell = (GridView)findViewById(R.id.gvCategoryBell);
	}
	
	private void initDate() 
	{
		// Back can cancel this dialog but a touch outside it cannot; cancelling it only dismisses
		// it, and the worker still sends message 1.
		progressDialog = ProgressDialog.show(this,getString(R.string.netloading),getString(R.string.netwaiting),true,false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);			
		// mkdirs also creates any missing parent directories.
		File categoryFile = new File(AppConstants.SDCARD_PATH+File.separator+"categoryPic");
		if(!categoryFile.exists())
		{
			categoryFile.mkdirs();
		}
		if(CommonMethods.isConnectInternet(this))
		{		
			new Thread
			(
					new Runnable()
					{
						@Override
						public void run() 
						{
							// mList is assigned before message 1 is sent, so the handler sees the
							// parsed list; the parser is also given the handler so it can post its
							// own messages.
							mList = MyXmlPullParser.parserXmlImage("http://www.ringtone-library.example/ringtone_lib2/index1.xml", handler,"UTF-8");
							Message msg =new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
			).start();
		}
		else
		{
			if(progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			Toast.makeText(this, getString(R.string.netwrong2), Toast.LENGTH_LONG).show();
		}
	}
	
	private void setLisnter() 
	{
		gvCategoryBell.setOnItemClickListener(
				new AdapterView.OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,final int position, long id)
					{
						// A new dialog for each tap, whose cancel clears isRun so the pending
						// result is ignored.
						progressDialog = new ProgressDialog(CategoryBellActivity.this);
						progressDialog.setMessage(getString(R.string.netrequest));
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

							@Override
							public void onCancel(DialogInterface dialog) 
							{
								progressDialog.dismiss();
								isRun=false;
							}								
						});	
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
						
						if(CommonMethods.isConnectInternet(CategoryBellActivity.this))
						{
							// isRun is set before the thread starts, so a cancel at any time
							// afterwards keeps the item screen from opening.
							isRun=true;
							t = new Thread(new Runnable(){

								@Override
								public void run() 
								{
									// The category name at the tapped position picks both the
									// index path and the name stored in the bundle.
									Bundle bundle = new Bundle();
									/*
									 * 在加载二级目录标题的铃声列表时，若是遭遇网络错误，
									 * 则提示用户网络出问题的（R.string.netwrong1）
									 */
									bundle.putSerializable("categoryItemBellArrayList", 
											MyXmlPullParser.parserXmlItem
											(
													"http://www.ringtone-library.example/ringtone_lib2/"+mList.get(position).get("name")+File.separator+"index1.xml", 
													mList.get(position).get("name").toString(),
													handler,
													"UTF-8"
											)
									);
									bundle.putString("categoryItemName", mList.get(position).get("name").toString());
									// A null item list from the parser becomes message 3 (network
									// error toast); otherwise message 2 carries the bundle to open
									// the item screen.
									if(bundle.get("categoryItemBellArrayList")==null)
									{
										Message mg1 = new Message();
										mg1.what=3;
										handler.sendMessage(mg1);								
									}
									else
									{
										Message mg2 = new Message();
										mg2.what=2;
										mg2.obj=bundle;
										handler.sendMessage(mg2);
									}
								}								
							});
							t.start();
						}
						else
						{
							if(progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
							Toast.makeText(CategoryBellActivity.this, getString(R.string.netwrong2), Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	protected void onPause()
	{
		// Stops the shared player whenever this screen leaves the foreground.
		AppConstants.mediaPlayer.stop();
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the key, so the activity is not finished by default back
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The exit dialog is shown, and the key is handled here.
			new ExitDialog(this).showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
