/*
 * Shows an info dialog with a message and confirm/cancel buttons. Confirming runs the callback,
 * records the confirmation and closes the dialog; cancelling only closes it. Both paths end in the
 * dismiss listener supplied by the caller.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsavio.filemanager.callback.ConfirmCallback;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.lenovo.R;

public class ConfirmDialog {
	private Dialog dialog;
	/**
	 * Set to true only by the confirm button, so a dismiss listener can read it to tell confirm
	 * apart from cancel or back.
	 */
	public boolean confirmed;
	private Button positiveButton;
	private Button cancelButton;

	@SuppressLint("InflateParams")
	public ConfirmDialog(Context context, String content,
						 final ConfirmCallback callback,
						 DialogInterface.OnDismissListener onDismissListener) {

		dialog = DialogUtils.createDialogWithLayoutAndTitle(context,
				R.layout.dialog_confirm, context.getString(R.string.info));

		View rootView = dialog.getWindow().getDecorView();

		TextView text = (TextView) rootView.findViewById(R.id.dialog_confirm_msg);
		text.setText(content);

		positiveButton = (Button) rootView.findViewById(R.id.positive);
		cancelButton = (Button) rootView.findViewById(R.id.cancel);

		// set up confirm button
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before confirmed is set and before the dismiss listener fires.
				if (callback != null) callback.onConfirm();
				confirmed = true;
				dialog.dismiss();
			}
		});
		positiveButton.requestFocus();
		DeviceUtils.postFocusFromTouch(positiveButton);
		// set up cancel button
		View cancelButton = rootView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Fires on every dismissal, whether through confirm, cancel or back.
		dialog.setOnDismissListener(onDismissListener);
	}

	public void show() {
		dialog.show();
	}

	public void setPositiveText(int res){
		positiveButton.setText(res);
	}

	/**
	 * Hides the cancel button found under R.id.cancel, which leaves confirm as the only button
	 * choice.
	 */
	public void hideCancel(){
		cancelButton.setVisibility(View.GONE);
	}
}
