/*
 * Builds a dialog that previews a sound by streaming it. Builder.create() finds the controls in a
 * given layout, adds the layout to a themed dialog at 80% of the screen width, and starts playback
 * through StreamingBellPlay right away. The cancel button stops the shared player, clears
 * AppConstants.flagPreview, and swaps in a fresh MediaPlayer before closing.
 */
package com.zalmeVio.gunSound.utils;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeVio.gunSound.R;

public class MyPreviewDialog extends Dialog {

	public MyPreviewDialog(Context context) {
		super(context);
	}

	public MyPreviewDialog(Context context, int theme) {
		super(context, theme);
	}

	// 内部新建一个类Builder
	public static class Builder {
		private WindowManager wm;
		private int width;
		private Context context;
		private ProgressBar pbPreview;
		private TextView tvPriview = null;
		private TextView previewtime = null;
		private Button previewCancel = null;
		private MyPreviewDialog myPreviewDialog;
		private String bellPath;
		private int size;
		private View view;

		public Builder(Context context, String bellPath, int size) {
			this.context = context;
			this.bellPath = bellPath;
			this.size = size;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		/**
		 * setView must be called first, because the controls are looked up in view.
		 */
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
			// Playback starts inside create, before the caller shows the dialog.
			startPreview();
			return myPreviewDialog;

		}

		private void startPreview() {
			tvPriview.setText(context.getString(R.string.downloading));
			StreamingBellPlay streamingBellPlay = new StreamingBellPlay(
					context, pbPreview, previewtime, tvPriview, size,
					bellPath);
			streamingBellPlay.onlinePlayBell();
		}

		private class CancelPreview implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (AppConstants.mediaPlayer != null
						&& AppConstants.mediaPlayer.isPlaying())
					AppConstants.mediaPlayer.stop();
				AppConstants.flagPreview = false;
				// A released player can't be used again, so a new instance is stored in the shared
				// field.
				AppConstants.mediaPlayer.release();
				AppConstants.mediaPlayer = new MediaPlayer();
				myPreviewDialog.dismiss();
			}

		}
	}
}
