/*
 * Robolectric tests drive the app end to end. Sign-in goes through the stub LoginButton, which
 * reads a /me reply from a temp file named by the facebook.me property, and GCM registration goes
 * through the stub registrar and intent service. A local HttpServer records each posted body in
 * posted and answers with reply, so tests can both check server calls and choose their outcome.
 * Results are read through shadows: the web view's last loaded URL, toasts, notifications and
 * started services.
 */
package com.evlatec.wematchap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.evlatec.wematchap.apis.GCMApis;
import com.evlatec.wematchap.global.Apis;
import com.evlatec.wematchap.global.Variables;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * org.json accepts the unquoted keys and single quotes. The space, '&', '@' and '/' in the
	 * values test the encoding of the login URL.
	 */
	static final String ME = "{id:'7',first_name:'Ann Marie',last_name:'O&B',gender:'f',email:'a@b.c',birthday:'1/2/90'}";
	/**
	 * This is the body the fake server sends back. A test may change it between calls, as
	 * registerGCMTrueOnlyOnSuccess does.
	 */
	String reply = "{msg:'success'}";
	/**
	 * Request bodies the fake server received, in order of arrival.
	 */
	List<String> posted = new ArrayList<>();

	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("wematch", Context.MODE_PRIVATE);
	}

	/**
	 * Writes me to a temp file and points the stub button at it. After the click, it idles the
	 * main looper so that posted callbacks run before any assertion.
	 */
	MainActivity signIn(String me) throws Exception {
		File file = File.createTempFile("facebook-me", ".json");
		Files.write(file.toPath(), me.getBytes("UTF-8"));
		System.setProperty("facebook.me", file.getPath());
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.btn_fb_login_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	WebView web(Activity activity) {
		return activity.findViewById(R.id.webview);
	}

	String url(Activity activity) {
		// This stays null until the web view has loaded something.
		return shadowOf(web(activity)).getLastLoadedUrl();
	}

	HttpServer serve() throws Exception {
		HttpServer server = HttpServer.create(
				new InetSocketAddress("127.0.0.1", URI.create(Apis.HOST_GCM).getPort()), 0);
		server.createContext("/", exchange -> {
			posted.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] body = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/**
	 * Runs one intent through GCMIntentService at once on the test thread, so its effects can be
	 * checked right after.
	 */
	void handle(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	@Test
	public void startsOnLogInScreen() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Spanned intro = (Spanned) ((TextView) activity.findViewById(R.id.tv_intro)).getText();
		assertTrue(intro.toString().startsWith("Join our community and make friends"));
		assertNotNull(intro.getSpans(0, intro.length(), ImageSpan.class)[0].getDrawable());
		assertEquals("Log in with Facebook",
				((TextView) activity.findViewById(R.id.btn_fb_login_btn)).getText());
	}

	@Test
	public void failedSignInKeepsLogInScreen() throws Exception {
		// "no profile" is not JSON, so the stub hands a null user on. The log-in button stays and
		// no web view appears.
		MainActivity activity = signIn("no profile");
		assertNotNull(activity.findViewById(R.id.btn_fb_login_btn));
		assertNull(web(activity));
	}

	@Test
	public void signInWithStoredIdLoadsProfileEncoded() throws Exception {
		// A stored id makes sign-in load the page at once instead of registering first. The
		// expected URL shows every value percent-encoded, with a space as %20, not +.
		prefs().edit().putString("gcm_id", "g 1").commit();
		MainActivity activity = signIn(ME);
		assertEquals("https://service-host.example/app/api/login_mobile.php?random=28763&user_id=7&birthday=1%2F2%2F90"
				+ "&gender=f&first_name=Ann%20Marie&last_name=O%26B&email=a%40b.c&gcm_id=g%201", url(activity));
		assertTrue(web(activity).getSettings().getJavaScriptEnabled());
	}

	@Test
	public void noEmailShowsToastAndStillLoads() throws Exception {
		prefs().edit().putString("gcm_id", "g").commit();
		// This profile has no email. The no_email toast appears, yet the page still loads.
		MainActivity activity = signIn("{id:'7'}");
		assertEquals(activity.getString(R.string.no_email), ShadowToast.getTextOfLatestToast());
		assertTrue(url(activity).contains("login_mobile.php?random=28763&user_id=7&"));
	}

	@Test
	public void adBannerWithUnitId() throws Exception {
		MainActivity activity = signIn(ME);
		ViewGroup admode = activity.findViewById(R.id.layout_admode);
		assertEquals(activity.getString(R.string.googleUnitAdId),
				((AdView) admode.getChildAt(0)).getAdUnitId());
	}

	@Test
	public void linkOpensInSameWebView() throws Exception {
		WebView web = web(signIn(ME));
		// true means the client handled the link itself by loading it into the same view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://a.example/"));
		assertEquals("http://a.example/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void fileChooserHandsPickedUriOrNull() throws Exception {
		MainActivity activity = signIn(ME);
		WebChromeClient client = shadowOf(web(activity)).getWebChromeClient();
		// openFileChooser is not a public WebChromeClient method, so the test finds it and calls
		// it by reflection.
		Method open = client.getClass().getMethod("openFileChooser", ValueCallback.class);
		open.setAccessible(true);
		List<Uri> received = new ArrayList<>();
		ValueCallback<Uri> callback = received::add;
		Uri picked = Uri.parse("content://1");
		open.invoke(client, callback);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The first pick returns RESULT_OK with a URI. The second is cancelled and must hand null
		// to the callback, so the list ends as [picked, null].
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		open.invoke(client, callback);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(picked, null), received);
	}

	@Test
	public void backKeyBringsBackSearchPageUnlessShown() throws Exception {
		String search = "http://service-host.example/views/photograph_search.php";
		WebView web = web(signIn(ME));
		// The key listener is kept privately in View's ListenerInfo, so the test reads it by
		// reflection.
		View.OnKeyListener keys = ReflectionHelpers.getField(
				ReflectionHelpers.callInstanceMethod(web, "getListenerInfo"), "mOnKeyListener");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With no history the back key is not consumed, which leaves it to the activity.
		assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
		shadowOf(web).pushEntryToHistory("http://a.example/1");
		shadowOf(web).pushEntryToHistory(search);
		// No gcm_id is stored and the registration service never runs, so nothing has loaded yet.
		// A null last URL after this key therefore shows that back loads nothing while the search
		// page is current.
		keys.onKey(web, KeyEvent.KEYCODE_BACK, back);
		assertNull(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://a.example/2");
		keys.onKey(web, KeyEvent.KEYCODE_BACK, back);
		// From any other page, back loads the search page.
		assertEquals(search, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void firstStartRegistersThenLoadsWithId() throws Exception {
		HttpServer server = serve();
		MainActivity activity = signIn(ME);
		// There is no stored id, so sign-in starts registration and loads nothing until it
		// succeeds.
		assertNull(url(activity));
		// The stub registrar started this service with a random id. Handling it runs onRegistered,
		// which posts to the fake server and sends the GCM_SUCCESS broadcast.
		handle(shadowOf(activity.getApplication()).getNextStartedService());
		server.stop(0);
		// Idling lets the GCM_SUCCESS receiver run and load the page.
		shadowOf(Looper.getMainLooper()).idle();
		String id = prefs().getString("gcm_id", "");
		// The posted body carries the id and the first name, as fb_nick, but no email.
		assertEquals("{\"gcm\":\"" + id + "\",\"fb_nick\":\"Ann Marie\"}", posted.get(0));
		assertTrue(url(activity).startsWith("https:") && url(activity).endsWith("&email=a%40b.c&gcm_id=" + id) && !id.isEmpty());
	}

	@Test
	public void registerGCMTrueOnlyOnSuccess() throws Exception {
		HttpServer server = serve();
		// Only a reply whose msg is success counts. An error msg, no msg, a non-JSON body, and
		// after stop a refused connection all give false.
		assertTrue(GCMApis.registerGCM("id", "e", "nick"));
		for (String other : new String[] {"{msg:'error'}", "{}", "<html>"}) {
			reply = other;
			assertFalse(other, GCMApis.registerGCM("id", "e", "nick"));
		}
		server.stop(0);
		assertFalse(GCMApis.registerGCM("id", "e", "nick"));
	}

	@Test
	public void pushMessageShowsNotification() {
		// This is the action the stub base service routes to onMessage.
		handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New match"));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(Variables.NOTIFICATION_ID);
		assertEquals("New match", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
