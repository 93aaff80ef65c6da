/*
 * Wraps the platform AlertDialog.Builder in a fluent API whose button callbacks take a
 * View.OnClickListener. Each setter forwards to the builder and returns this, and builder()
 * returns the same object. show() builds a new dialog from the builder and shows it on every call.
 */
package com.quamera.ipc.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** A confirm dialog built in steps: builder(), title, message, buttons, show(). */
public class AlertDialog {
	private final android.app.AlertDialog.Builder builder;

	public AlertDialog(Context context) {
		builder = new android.app.AlertDialog.Builder(context);
	}

	public AlertDialog builder() {
		return this;
	}

	public AlertDialog setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		builder.setMessage(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		builder.setPositiveButton(text, click(listener));
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		builder.setNegativeButton(text, click(listener));
		return this;
	}

	public void show() {
		builder.show();
	}

	private static DialogInterface.OnClickListener click(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The clicked button is looked up from its which constant and passed on as the
				// view. The listener must be non-null, or the click throws a NullPointerException.
				listener.onClick(((android.app.AlertDialog) dialog).getButton(which));
			}
		};
	}
}
