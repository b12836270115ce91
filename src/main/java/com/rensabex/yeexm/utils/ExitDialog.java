/*
 * Shows an exit confirmation dialog. Both buttons stop the shared AppConstants.mediaPlayer and
 * finish the activity, and the negative button first opens this app's store page. The context must
 * be an Activity, because each handler casts it in order to finish it.
 */
package com.rensabex.yeexm.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rensabex.yeexm.R;

public class ExitDialog {
	private Context context;

	public ExitDialog(Context context) {
		this.context = context;
	}

	public void showDialog() {
		Dialog exitDialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.dialog_icon)
				.setTitle(context.getString(R.string.taitou))
				.setMessage(context.getString(R.string.alteout))
				.setNegativeButton(context.getString(R.string.no1),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// If no store app handles the market URI, the exception is ignored
								// and the exit still goes ahead.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse("market://details?id=com.rensabex.yeexm"));
								try {
									context.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// no market app on this phone
								}
								// mediaPlayer is a shared static and must be set before either
								// button is pressed, or stop throws.
								AppConstants.mediaPlayer.stop();
								((Activity) context).finish();
							}
						})
				.setPositiveButton(context.getString(R.string.yes1),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AppConstants.mediaPlayer.stop();
								((Activity) context).finish();
							}
						}).create();
		exitDialog.show();

	}
}
