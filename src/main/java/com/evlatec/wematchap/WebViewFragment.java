/*
 * Hosts the app's web interface in a WebView with a banner ad beneath it. It logs the user in by
 * loading a login URL built from the profile saved in the "wematch" preferences plus a
 * push-messaging registration id. If no registration id is stored or known yet, it starts GCM
 * registration and waits for a "gcm" broadcast, whose receiver builds the same URL from the id
 * then found in preferences. File inputs in the page are served through a system chooser, whose
 * result returns via onActivityResult to the callback held in mUploadMessage. The back key returns
 * the WebView to the search page instead of walking its history.
 */
package com.evlatec.wematchap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evlatec.wematchap.global.Constants;
import com.evlatec.wematchap.global.Functions;

public class WebViewFragment extends Fragment {

	/**
	 * Holds the pending WebView upload callback; each openFileChooser variant sets it, and it is
	 * cleared after one result is delivered.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private int FILECHOOSER_RESULTCODE = 0;

	private String page;
	private WebView browser;
	private String url_main;
	private SharedPreferences prefs;
	private String regId = "";
	public static final String gcm_id = "";
	public static final String GCM_SUCCESS = "gcm";
	private LinearLayout layoutadmode;
	public static int Times = 0;
	private AdView adView;
	public boolean doubleBackToExitPressedOnce;
	public long lastPressedTime;
	public static final int PERIOD = 2000;
	//---------- user profile information ---------------
	private String email = "", user_id = "", birthday = "", first_name = "",
			last_name = "", gender = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null result is sent when the chooser is cancelled or returns no data, so the page's
		// upload request is always answered. Clearing the field afterwards stops a later result
		// from reaching a finished callback.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == this.mUploadMessage)
				return;
			Uri result = null;

			if (intent != null && resultCode == Activity.RESULT_OK) {
				result = intent.getData();
			}
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps fields such as mUploadMessage across activity recreation, so
		// a chooser result that arrives afterwards can still find its callback.
		setRetainInstance(true);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// lock mode
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		View view = inflater.inflate(R.layout.fragment_webview, container,
				false);

		this.page = "http://service-host.example/views/photograph_search.php";
		browser = view.findViewById(R.id.webview);
		layoutadmode = view.findViewById(R.id.layout_admode);
		IntentFilter filter = new IntentFilter(GCM_SUCCESS);
		// Registered on every view creation and unregistered in onDestroyView, which keeps
		// registrations paired when the view is rebuilt.
		getActivity().registerReceiver(gcmReceiver, filter);

		// WebSetting
		WebSettings websetting = browser.getSettings();
		websetting.setJavaScriptEnabled(true);
		websetting.setSupportMultipleWindows(false);
		websetting.setJavaScriptCanOpenWindowsAutomatically(true);
		websetting.setDomStorageEnabled(true);
		websetting.setAppCacheEnabled(true);
		websetting.setPluginState(WebSettings.PluginState.ON);
		websetting.setRenderPriority(RenderPriority.HIGH);

		// --------------------------------Admode

		adView = new AdView(getActivity());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.googleUnitAdId));
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		layoutadmode.addView(adView);

		browser.setVerticalScrollBarEnabled(false);
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		browser.setWebChromeClient(new WebChromeClient() {

			// The three openFileChooser overloads match the signatures older WebView versions call
			// for file inputs. The second accepts any type; the others accept images only.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(
						Intent.createChooser(i, "Choose file for upload"),
						FILECHOOSER_RESULTCODE);
			}
			
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public void openFileChooser(ValueCallback uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(
						Intent.createChooser(i, "Choose file for upload"),
						FILECHOOSER_RESULTCODE);
			}

			@SuppressLint("InlinedApi")
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(
						Intent.createChooser(i, "Choose file for upload"),
						FILECHOOSER_RESULTCODE);
			}

			@SuppressLint("InlinedApi")
			public void performFileSearch() {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, FILECHOOSER_RESULTCODE);
			}

		});

		// Get Shared Preference
		prefs = getActivity().getSharedPreferences("wematch",
				Context.MODE_PRIVATE);

		// These keys are the ones FacebookLoginFragment writes. Email and gcm_id default to empty
		// strings because their lengths are tested later.
		user_id = prefs.getString("user_id", null);
		birthday = prefs.getString("birthday", null);
		first_name = prefs.getString("first_name", null);
		last_name = prefs.getString("last_name", null);
		gender = prefs.getString("gender", null);
		regId = prefs.getString("gcm_id", "");

		email = prefs.getString("email", "");
		// Runs only after the preferences are read, since it uses regId, email and the profile
		// fields to build the login URL.
		initialGCM();

		// On older platform versions the CookieSyncManager instance must exist before cookies are
		// handled. Accepting cookies lets the session set by the login URL carry over to later
		// page loads.
		CookieSyncManager.createInstance(getActivity());
		CookieManager.getInstance().setAcceptCookie(true);

		// Back Button
		browser.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// When back is pressed with history available, the key is swallowed on the search
				// page itself, and any other page is replaced by the search page. Without history
				// the key falls through to the activity.
				String url = browser.getOriginalUrl();
				if (keyCode == KeyEvent.KEYCODE_BACK && browser.canGoBack()) {
					if (url.equalsIgnoreCase(page)) {
						return true;
					}
				}
				if (keyCode == KeyEvent.KEYCODE_BACK && browser.canGoBack()) {
					browser.loadUrl(page);
					return true;
				}
				return false;

			}
		});
		return view;
	}
	private void initialGCM() {
		// There are three cases: a stored id is used directly; otherwise the registrar's id is
		// saved and used; if that is empty too, registration starts and the page load waits for
		// the gcm broadcast.
		if (regId.length() == 0) {
			regId = GCMRegistrar.getRegistrationId(getActivity());
			if (regId.equals("")) {
				GCMRegistrar.register(getActivity(),Constants.GCM_SENDER_ID);

			} else {
				// Saving the id lets the next onCreateView take the stored-id branch without
				// asking the registrar again.
				Editor edit = prefs.edit();
				edit.putString("gcm_id", regId);
				edit.commit();
				// The empty-email warning only notifies; the URL is still loaded with an empty
				// email parameter.
				if (email.length() == 0) {
					Functions.showToastMessage(
							getString(R.string.no_email),getActivity());
				}
				// Each value is percent-encoded, so characters such as spaces or & in names cannot
				// break the query string; for example, "Ann Marie" becomes Ann%20Marie.
				url_main = "https://service-host.example/"
						+ "app/api/login_mobile.php?random=28763&"
						+ "user_id=" + Uri.encode(user_id) + "&birthday=" + Uri.encode(birthday)
						+ "&gender=" + Uri.encode(gender) + "&first_name=" + Uri.encode(first_name)
						+ "&last_name=" + Uri.encode(last_name) + "&email=" + Uri.encode(email)
						+ "&gcm_id=" + Uri.encode(regId);

				browser.loadUrl(url_main);
			}

		} else {
			if (email.length() == 0) {
				Functions.showToastMessage(
						getString(R.string.no_email),getActivity());
			}
			url_main = "https://service-host.example/"
					+ "app/api/login_mobile.php?random=28763&" + "user_id="
					+ Uri.encode(user_id) + "&birthday=" + Uri.encode(birthday) + "&gender=" + Uri.encode(gender)
					+ "&first_name=" + Uri.encode(first_name) + "&last_name=" + Uri.encode(last_name)
					+ "&email=" + Uri.encode(email) + "&gcm_id=" + Uri.encode(regId);
			browser.loadUrl(url_main);
		}
	}

	/**
	 * Handles the "gcm" broadcast by reading gcm_id from preferences, so whatever sends the
	 * broadcast must store the id there first. It reuses the profile fields loaded in
	 * onCreateView.
	 */
	private final BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(GCM_SUCCESS)) {
				String gcm = prefs.getString("gcm_id", "");

				if (email.length() == 0) {
					Functions.showToastMessage(
							getString(R.string.no_email),getActivity());
				}
				url_main = "https://service-host.example/"
						+ "app/api/login_mobile.php?random=28763&"
						+ "user_id=" + Uri.encode(user_id) + "&birthday=" + Uri.encode(birthday)
						+ "&gender=" + Uri.encode(gender) + "&first_name=" + Uri.encode(first_name)
						+ "&last_name=" + Uri.encode(last_name) + "&email=" + Uri.encode(email)
						+ "&gcm_id=" + Uri.encode(gcm);

				browser.loadUrl(url_main);

			}

		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// The catch absorbs the IllegalArgumentException thrown when the receiver is not
			// registered, so destroying the view never fails here.
			getActivity().unregisterReceiver(gcmReceiver);
		} catch (final Exception e) {
			// receiver may already be unregistered
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
