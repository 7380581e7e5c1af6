// Stand-in for the GCM client library's service: keeps the id, hands ids and messages on.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService" + Arrays.toString(senderIds));
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		// Error and unregistered extras are ignored here, unlike the GCM library, which reports
		// them to onError or onUnregistered.
		if (REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			getSharedPreferences(GCMRegistrar.PREFERENCES, Context.MODE_PRIVATE).edit()
					.putString(GCMRegistrar.REGISTRATION_ID, registrationId).commit();
			onRegistered(this, registrationId);
		} else if (RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);
}
