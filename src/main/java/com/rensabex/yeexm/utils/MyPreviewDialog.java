/*
 * Shows a dialog that streams and plays a ringtone preview, with a progress bar, a time label and
 * a status line. The caller must call Builder.setView before create, because create looks up those
 * views inside that layout. create then sizes the dialog to 80% of the screen width and starts
 * StreamingBellPlay right away. Cancel stops and replaces the shared AppConstants.mediaPlayer.
 */
package com.rensabex.yeexm.utils;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensabex.yeexm.R;

public class MyPreviewDialog extends Dialog {

	public MyPreviewDialog(Context context) {
		super(context);
	}

	public MyPreviewDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String bellPath;
		private View view;
		private int width;
		private WindowManager wm;
		private ProgressBar pbPreview;
		private TextView tvPriview = null,previewtime = null;
		/**
		 * Passed unchanged to StreamingBellPlay together with bellPath.
		 */
		private int size;
		private Button previewCancel = null;
		private MyPreviewDialog myPreviewDialog;

		public Builder(Context context, String bellPath, int size) {
			this.context = context;
			this.bellPath = bellPath;
			this.size = size;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public MyPreviewDialog create() {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			width = wm.getDefaultDisplay().getWidth();
			pbPreview = (ProgressBar) view.findViewById(R.id.pbPreview);
			previewtime = (TextView) view.findViewById(R.id.previewtime);
			tvPriview = (TextView) view.findViewById(R.id.tvPriview);
			previewCancel = (Button) view.findViewById(R.id.previewCancel);
			myPreviewDialog = new MyPreviewDialog(context, R.style.DialogTheme);
			myPreviewDialog.addContentView(view, new ViewGroup.LayoutParams(
					width * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT));
			previewCancel.setOnClickListener(new CancelPreview());
			// Playback begins before the dialog is shown, as soon as create is called.
			startPreview();
			return myPreviewDialog;
		}

		private void startPreview() {
			tvPriview.setText(context.getString(R.string.downloading));
			StreamingBellPlay streamingBellPlay = new StreamingBellPlay(context,
					pbPreview, previewtime,tvPriview, size, bellPath);
			streamingBellPlay.onlinePlayBell();
		}

		private class CancelPreview implements android.view.View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (AppConstants.mediaPlayer != null
						&& AppConstants.mediaPlayer.isPlaying()) {
					AppConstants.mediaPlayer.stop();
				}
				// Clearing flagPreview marks the preview as ended for other code that checks this
				// flag.
				AppConstants.flagPreview = false;
				AppConstants.mediaPlayer.release();
				// A released player cannot be reused, so a new idle one replaces it for later
				// playback.
				AppConstants.mediaPlayer = new MediaPlayer();
				myPreviewDialog.dismiss();
			}

		}

	}

}
