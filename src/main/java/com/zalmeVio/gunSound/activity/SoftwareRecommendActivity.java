/*
 * Shows a recommendation web page in a WebView under a back image. Links on the home page's host
 * stay inside the view, while other links go to whatever app can view them. allPageNum counts
 * in-view navigations: each one shows the back image and each step back lowers the count. At zero
 * the image hides again and the back key opens the exit dialog instead of going back.
 */
package com.zalmeVio.gunSound.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmeVio.gunSound.R;
import com.zalmeVio.gunSound.ads.AdsActivitySoftware;
import com.zalmeVio.gunSound.utils.AppConstants;
import com.zalmeVio.gunSound.utils.ExitDialog;

/**
 * 更多应用推荐目录
 */
public class SoftwareRecommendActivity extends AdsActivitySoftware {


	private WebView wbSoftwarerecommend;
	/** 前一页 */
	private ImageView imgBackToSoftwarecommend;
	/** 记录页数计数器 */
	private int allPageNum = 0;
	private String TAG = "SoftwareRecommendActivity";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		wbSoftwarerecommend.loadUrl("http://www.ringtone-host.example/recommend/index.html");
		wbSoftwarerecommend.getSettings().setJavaScriptEnabled(true);
		// Returning true keeps the WebView from loading the link itself; links on the home host
		// are loaded explicitly so that each one can be counted.
		wbSoftwarerecommend.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v(TAG,"1 url = "+url);
				Uri uriCurrent = Uri.parse(url);
				Uri uriHome = Uri.parse("http://www.ringtone-host.example/recommend/index.html");
				// Hosts are compared ignoring case, so only a link on the home page's host stays
				// in the view.
				if (uriHome.getHost().equalsIgnoreCase(uriCurrent.getHost())) {
					wbSoftwarerecommend.loadUrl(url);
					allPageNum++;
					imgBackToSoftwarecommend.setVisibility(View.VISIBLE);
				} else {
					Log.v(TAG,"2 url = "+url);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setData(Uri.parse(url));
					try {
						// Other hosts open in an outside viewer, and nothing happens when no app
						// can handle the link.
						startActivity(installIntent);
					} catch (ActivityNotFoundException e) {
						// no installed app opens this link
					}
				}
				return true;
			}
		});
		setLinster();
	}

	private void findView() {
		// The back image on top, the web page filling the rest.
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		imgBackToSoftwarecommend = new ImageView(this);
		imgBackToSoftwarecommend.setImageResource(R.drawable.return_01);
		imgBackToSoftwarecommend.setVisibility(View.INVISIBLE);
		content.addView(imgBackToSoftwarecommend);
		wbSoftwarerecommend = new WebView(this);
		content.addView(wbSoftwarerecommend, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(content);
	}

	private void setLinster() {
		imgBackToSoftwarecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view steps back only when it has history, and the image hides once the count
				// returns to zero.
				if (wbSoftwarerecommend.canGoBack()) {
					wbSoftwarerecommend.goBack();
					allPageNum--;
					if (allPageNum == 0)
						imgBackToSoftwarecommend.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// Records this screen as the running activity in shared state.
		AppConstants.activityRunning = this;
		super.onPause();
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is handled here; other keys, such as volume, keep their default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// With no in-view navigations left the exit dialog opens, otherwise the page goes back one
		// step; either way the back key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && allPageNum == 0) {
			new ExitDialog(SoftwareRecommendActivity.this).showDialog();
		} else if (wbSoftwarerecommend.canGoBack()) {
			wbSoftwarerecommend.goBack();
			allPageNum--;
			if (allPageNum == 0)
				imgBackToSoftwarecommend.setVisibility(View.INVISIBLE);
		}
		return true;
	}
}
