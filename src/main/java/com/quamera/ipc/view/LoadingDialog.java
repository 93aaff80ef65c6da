/*
 * A dialog that back presses and outside touches cannot close. showDialog and closeDialog check
 * isShowing first, so calling either one twice in a row does nothing the second time.
 */
package com.quamera.ipc.view;

import android.app.Dialog;
import android.content.Context;

/** A progress dialog with the given layout. */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int layoutId) {
		super(context);
		setContentView(layoutId);
		setCancelable(false);
	}

	public void showDialog() {
		if (!isShowing()) {
			show();
		}
	}

	public void closeDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
