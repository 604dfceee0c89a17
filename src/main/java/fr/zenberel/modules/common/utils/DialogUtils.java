/*
 * Builds and immediately shows dialogs with one OK button; OK only dismisses, since no click
 * listener is attached.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public final class DialogUtils {

	private DialogUtils() {
	}

	public static void showErrorDialog(Context context, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Like showErrorDialog, with a title above the message.
	 */
	public static void simpleDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
