/*
 * Shows a dialog with a frame-by-frame animation while work is running. Touches outside the dialog
 * do not close it. show fills the window and starts the animation, and cancel stops it and closes
 * the dialog. cancel needs show to have run first, because animationDrawable is only set in show.
 */
package com.dorsara.www.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorsara.www.R;
import com.dorsara.www.tools.WieghtUtils;

public class LoadingDialog {
	private final static String TAG = "LoadingPopWindow";
	private WieghtUtils wu;
	private Dialog dialog;
	private Window window;
	private AnimationDrawable animationDrawable;
	private ImageView image;
	public LoadingDialog(Context context) {
		wu = WieghtUtils.getInstanceWieght(context);
		if (dialog == null) {
			dialog = new Dialog(context,R.style.selectorDialog);
			dialog.setCanceledOnTouchOutside(false);
			wu = WieghtUtils.getInstanceWieght(context);
		}
	}

	public void show() {
		// The isShowing guard stops a second call from setting the content again and starting
		// another animation on an already visible dialog.
		if (!dialog.isShowing()) {
			dialog.show();

			// The window wraps its content on a transparent background, so only the animated image
			// is seen.
			window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.getDecorView().setPadding(10, 10, 10, 10);
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			 window.setContentView(R.layout.loading_layout);
			 image = (ImageView) window.findViewById(R.id.image);
			 image.setImageResource(R.drawable.loadinglist);
			 // The image's drawable is cast to AnimationDrawable and started here; the loadinglist
			 // resource has to be an animation for the cast to succeed.
			 animationDrawable = (AnimationDrawable)	 image.getDrawable(); animationDrawable.start();

		}

	}

	public void cancel() {
		animationDrawable.stop();
		dialog.cancel();
	}

}
