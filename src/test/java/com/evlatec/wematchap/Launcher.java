/*
 * Runs as a JUnit test and prints the app's view tree to standard output, one indented line per
 * view. Each line gives the view's class, its resource id name, its text and, for a web view, the
 * last loaded URL. When the facebook.me property is set, it clicks log-in and runs every service
 * the app started through GCMIntentService so that registration finishes. It then prints the tree
 * again.
 */
package com.evlatec.wematchap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Prints the screen; with -Dfacebook.me=FILE, signs in and prints it again. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		print(activity.findViewById(android.R.id.content), "");
		if (System.getProperty("facebook.me") != null) {
			activity.findViewById(R.id.btn_fb_login_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Each pass takes the next started service until none is left, so a service started
			// during handling is run as well.
			for (Intent service; (service = shadowOf(activity.getApplication()).getNextStartedService()) != null;) {
				Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
			}
			// This idle lets the broadcast from onRegistered load the page before the second
			// print.
			shadowOf(Looper.getMainLooper()).idle();
			print(activity.findViewById(android.R.id.content), "");
		}
	}

	static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId()))
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
				+ (view instanceof WebView ? " " + shadowOf((WebView) view).getLastLoadedUrl() : ""));
		// The children of a WebView are not walked.
		for (int i = 0; view instanceof ViewGroup && !(view instanceof WebView)
				&& i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
