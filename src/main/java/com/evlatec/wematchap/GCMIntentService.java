/*
 * Handles the events that the GCM base service passes on. On registration it keeps the id in the
 * wematch preferences and in a static field, reports it to the server with the stored email and
 * first name, and then broadcasts GCM_SUCCESS. On a push message it posts a notification whose tap
 * opens MainActivity.
 */
package com.evlatec.wematchap;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.evlatec.wematchap.apis.GCMApis;
import com.evlatec.wematchap.global.Constants;
import com.evlatec.wematchap.global.Variables;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(Constants.GCM_SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		SharedPreferences prefs = context.getSharedPreferences("wematch", Context.MODE_PRIVATE);
		prefs.edit().putString("gcm_id", registrationId).commit();
		Variables.gGCM_regId = registrationId;
		try {
			// This runs on the intent service's worker thread, so the blocking network call is
			// allowed here. Missing email or first_name preferences are sent as empty strings.
			GCMApis.registerGCM(registrationId, prefs.getString("email", ""),
					prefs.getString("first_name", ""));
		} catch (IOException e) {
			// A failed report is only logged. The broadcast below is still sent, so the page loads
			// with the stored id either way.
			e.printStackTrace();
		}
		context.sendBroadcast(new Intent(WebViewFragment.GCM_SUCCESS));
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		PendingIntent open = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.heart)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra("message"))
				.setContentIntent(open).setAutoCancel(true);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is fixed, so each new message replaces the previous notification instead of
		// adding another.
		manager.notify(Variables.NOTIFICATION_ID, builder.getNotification());
	}
}
