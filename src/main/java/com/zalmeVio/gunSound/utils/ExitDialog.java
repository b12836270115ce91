/*
 * Shows a two-button exit dialog built from a Context that must be an Activity, because both click
 * handlers cast it in order to finish it. Each button stops the media player kept in AppConstants
 * and then closes that activity.
 */
package com.zalmeVio.gunSound.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalmeVio.gunSound.R;

public class ExitDialog {
	private Context context;
	
	public ExitDialog(Context context) {
		this.context = context;
	}
	
	public void showDialog() {

		Dialog dialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.dialog_icon).setTitle(
						context.getString(R.string.taitou)).setMessage(
						context.getString(R.string.alteout)).setNegativeButton(
                        context.getString(
								R.string.no1) , new DialogInterface.OnClickListener() {
                            // The negative button opens this app's page in the market and also
                            // closes the screen; without an app for market: links it only closes.
                            public void onClick(DialogInterface dialog,
									int which) {
								//打开应用市场中本应用的详情页
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri
								.parse("market://details?id=com.zalmeVio.gunSound"));
								try {
									context.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// no market app on this phone
								}
								
								// Reached whether or not the market launch worked, since the
								// no-app case is caught above.
								AppConstants.mediaPlayer.stop();
								((Activity) context).finish();
							}
						}).setPositiveButton(context.getString(
								R.string.yes1) , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
									int which) {
								// The player is held statically in AppConstants, so finishing the
								// activity alone would not stop playback.
								AppConstants.mediaPlayer.stop();
								((Activity) context).finish();
							}
						}).create();
		dialog.show();
	}
}
