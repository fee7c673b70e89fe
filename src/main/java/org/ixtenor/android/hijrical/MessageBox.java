package org.ixtenor.android.hijrical;

import android.app.AlertDialog;
import android.content.Context;

/** Shows a text in a dialog that the user closes with OK. */
public class MessageBox {
	public static void Show(Context context, String text) {
		new AlertDialog.Builder(context).setMessage(text)
				.setPositiveButton("تایید", null).show();
	}
}
