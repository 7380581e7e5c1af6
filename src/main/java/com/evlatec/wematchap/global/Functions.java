/*
 * Shows a long-duration toast with the given text, so user messages take one call.
 */
package com.evlatec.wematchap.global;

import android.content.Context;
import android.widget.Toast;

public class Functions {

	public static void showToastMessage(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
