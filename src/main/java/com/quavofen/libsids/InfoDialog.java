/*
 * Builds an untitled dialog from the infoDialog layout and lets callers fill in its icon, title,
 * message and two buttons. The constructor runs initViews, which inflates the layout, so each
 * setter can find its views as soon as the dialog exists. When the list type from Common is not
 * paid, initViews replaces the primary button label and the message with the disabled texts.
 */
package com.quavofen.libsids;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.about.DisplayFonts;

/**
 * Class for building a custom Dialog.
 */
public class InfoDialog extends Dialog {
	public InfoDialog(Context context, int theme) {
		super(context, theme);
		// This must run before any setter, because findViewById finds these views only after
		// setContentView has inflated the layout.
		initViews();
	}

	public void setIcon(Drawable icon) {
		ImageView iv = (ImageView) findViewById(ViewIds.dialogIcon);
		iv.setImageDrawable(icon);
	}

	public void setMessage(CharSequence text) {
		TextView tv = (TextView) findViewById(ViewIds.dialogMessage);
		tv.setTypeface(DisplayFonts.getRobotoRegular(getContext()));
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
	}

	/**
	 * Both buttons share the one listener, so it has to tell them apart, for example by the
	 * clicked view's id.
	 */
	public void setButtonListeners(View.OnClickListener listener) {
		RelativeLayout primaryButton = (RelativeLayout) findViewById(ViewIds.primaryButton);
		primaryButton.setOnClickListener(listener);

		RelativeLayout secondaryButton = (RelativeLayout) findViewById(ViewIds.secondaryButton);
		secondaryButton.setOnClickListener(listener);
	}

	public void initViews() {
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.windowAnimations = android.R.style.Animation_Dialog;
		
		this.setContentView(LayoutIds.infoDialog);
		TextView message = (TextView) this.findViewById(ViewIds.dialogMessage);
		TextView primaryButtonText = (TextView) this.findViewById(ViewIds.primaryButtonText);
		TextView secondaryButtonText = (TextView) this.findViewById(ViewIds.secondaryButtonText);

		message.setTypeface(DisplayFonts.getRobotoRegular(getContext()));
		primaryButtonText.setTypeface(DisplayFonts.getRobotoRegular(getContext()));
		secondaryButtonText.setTypeface(DisplayFonts.getRobotoRegular(getContext()));

		// Nothing in this class resets the primary label, so for an unpaid list type it keeps the
		// disabled text; a later setMessage call from the caller still replaces the disabled
		// message.
		if (!Common.getListType().isPaid()) {
			primaryButtonText.setText(Common.getAppContext().getResources()
					.getString(StringRes.disabledButtonLabel));
			this.setMessage((Common.getAppContext().getResources()
					.getString(StringRes.disabledMessage)));
		}
	}

	@Override
	public void setTitle(CharSequence text) {
		TextView tv = (TextView) findViewById(ViewIds.dialogTitle);
		tv.setTypeface(DisplayFonts.getRobotoRegular(getContext()));
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
	}
}
