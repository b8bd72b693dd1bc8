/*
 * Dialog built by show(), which makes and displays a titleless box with a spinner above an
 * optional message and hands the shown dialog back to the caller.
 */
package com.dorbelio.hyundaimoldova;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}
	
	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable, OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		// Has to come before setContentView, or the window feature can no longer be requested.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 20 dp turned into pixels: on a screen of density 2 this is 40.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(indeterminate);
		layout.addView(spinner);
		
		TextView text = new TextView(context);
		text.setText(message);
		// A null or empty message hides the text view, leaving only the spinner.
		text.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
		layout.addView(text);
		
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// Already visible on return; the caller keeps it to dismiss it later.
		dialog.show();
		return dialog;
	}
}
