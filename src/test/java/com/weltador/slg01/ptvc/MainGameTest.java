/*
 * Drives MainGame through the static entry points the native game calls, under Robolectric, and
 * checks what they do to views, intents, notifications, files, the store object and a local pay
 * server. Before each test, the JVM's HTTP proxy settings are pointed at a new PayServer, the
 * login statics are cleared and a running activity is built; After stops both servers. Background
 * work is awaited with waitFor, which polls a condition while draining the main looper so
 * callbacks posted to the UI thread get to run. A local HttpServer serves a fixed byte array for
 * the update tests, and fields shared with its handler change how it treats Range and
 * Last-Modified. The last tests call the network request and response classes directly.
 */
package com.weltador.slg01.ptvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvolin.engine.GalvolinApplication;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractUserManager;
import com.galvolin.engine.sdkproxy.WDJGPlatformProxy;
import com.galvolin.entity.User;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.network.CreateOrderRequest;
import com.galvolin.network.NetworkRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.Response;
import com.galvolin.network.TPLoginRequest;
import com.galvolin.network.TPLoginResponse;
import com.galvolin.network.UpdateOrderRequest;
import com.galvolin.utils.GalvolinString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnLogoutFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.model.LogoutFinishType;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import payserver.PayServer;

/** Tests through MainGame as the native game calls it, then the rules. */
@RunWith(RobolectricTestRunner.class)
public class MainGameTest {

	/**
	 * Body served at /game.apk; the update tests compare downloaded files with it and preload its
	 * first 10 bytes to force a resumed download.
	 */
	private static final byte[] APK = "a whole apk file, made of these bytes".getBytes();

	/**
	 * Started before each test; its orders and roles maps are read to check what the game sent.
	 */
	private final PayServer payServer = new PayServer();
	/**
	 * Range headers the file server honoured, in arrival order; nothing is added while honourRange
	 * is false.
	 */
	private final List<String> ranges = new ArrayList<String>();
	/**
	 * When false, the file server ignores any Range header and answers 200 with the whole body.
	 */
	private boolean honourRange = true;
	/**
	 * Value sent as Last-Modified by the file server; null sends no such header.
	 */
	private String lastModified;
	/**
	 * Stays null until startFileServer runs; stopped after the test only when it was set.
	 */
	private HttpServer fileServer;
	private ActivityController<MainGame> controller;
	private MainGame game;
	private WandouGamesApi store;

	@Before
	public void startGame() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(payServer.start()));
		GalvolinController.useTestServer = true;
		// Cleared before the activity is built, because login() waits only for s_IsLoginWin and a
		// leftover true would let it return at once.
		MainGame.s_IsLoginWin = false;
		MainGame.s_GameSDKUID = "";
		MainGame.s_GameSessionID = "";
		// setup() runs create, start and resume and makes the activity visible, so each test
		// begins with a running game.
		controller = Robolectric.buildActivity(MainGame.class).setup();
		game = controller.get();
		// The application's store object, read directly for its initialised, resumed and listener
		// state.
		store = GalvolinApplication.getWandouGamesApi();
	}

	@After
	public void stopServers() {
		payServer.stop();
		if (fileServer != null) {
			fileServer.stop(0);
		}
	}

	@Test
	public void startOpensTheGameAndInitialisesThePlatform() {
		assertTrue((game.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(Cocos2dxGLSurfaceView.getInstance().isAttachedToWindow());
		assertTrue(game.m_webLayout.isAttachedToWindow());
		assertTrue(GalvolinPlatform.getInstance() instanceof WDJGPlatformProxy);
		assertTrue(store.isInitialised() && store.hasAccountListener());
		assertTrue(JPushInterface.isInitialised());
		assertTrue(store.isResumed());
		// Pause and resume must be passed on to the store, and a full shutdown must clear the
		// platform instance.
		controller.pause();
		assertFalse(store.isResumed());
		controller.resume();
		assertTrue(store.isResumed());
		controller.pause().stop().destroy();
		assertNull(GalvolinPlatform.getInstance());
	}

	@Test
	public void isWifiOnlyWithAConnectedWifiNetwork() {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are set after clearing, so only the Wi-Fi entry's connected flag
		// decides: mobile connected with Wi-Fi down gives false, and Wi-Fi connected gives true.
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				network(ConnectivityManager.TYPE_WIFI, "WIFI", false));
		assertFalse(MainGame.static_IsWifi());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				network(ConnectivityManager.TYPE_WIFI, "WIFI", true));
		assertTrue(MainGame.static_IsWifi());
	}

	@Test
	public void openUrlShowsAWebViewWithTheGivenLayoutAndHandlesLinks() {
		// An ftp address must add no view to the web layout.
		MainGame.static_OpenUrl("ftp://example.test/file", "1,2,3,4,5,6");
		assertEquals(0, game.m_webLayout.getChildCount());

		WebView web = openPage();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
		// The six layout numbers map in order to the top, bottom, left and right margins, then
		// width and height, so 10,20,30,40,640,480 gives topMargin 10 through height 480.
		assertEquals(Arrays.asList(10, 20, 30, 40, 640, 480), Arrays.asList(params.topMargin,
				params.bottomMargin, params.leftMargin, params.rightMargin, params.width,
				params.height));
		assertEquals(11, MainGame.static_IsOpenWebDone());

		// A tel link counts as handled and starts no activity, a link on the opened page's host
		// loads in the view, and another host is handed out through an ACTION_VIEW intent.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:123456"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.test/page");
		assertEquals("http://example.test/page", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.test/");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://other.test/", intent.getDataString());
		// checkActivities(true) makes startActivity throw when no activity resolves the intent, so
		// the next line checks that an unhandled scheme still returns true.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nohandler:page"));
	}

	@Test
	public void closeUrlRemovesAndDestroysTheWebView() throws Exception {
		WebView web = openPage();
		MainGame.static_CloseUrl();
		// The checks run after idle, so any close work posted to the main thread has already run.
		idle();
		assertEquals(0, game.m_webLayout.getChildCount());
		assertTrue(shadowOf(web).wasDestroyCalled());

		web = openPage();
		// Close and then open are called from another thread, as the native game calls them; join
		// makes sure both calls are made before idle, and the test then expects the old view
		// destroyed and only the new page left.
		Thread gameThread = new Thread(new Runnable() {
			@Override
			public void run() {
				MainGame.static_CloseUrl();
				MainGame.static_OpenUrl("http://example.test/next", "0,0,0,0,10,10");
			}
		});
		gameThread.start();
		gameThread.join();
		idle();
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertEquals(1, game.m_webLayout.getChildCount());
		assertEquals("http://example.test/next", shadowOf((WebView) game.m_webLayout.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void noticeUpdateDownloadsTheRestOfTheFileAndAsksToInstall() throws Exception {
		String url = startFileServer() + "/game.apk";
		// With storage unmounted, the update must end in the download-error toast with the
		// progress dialog dismissed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Dialog progress = startUpdate(url);
		waitForToast("下载错误,请检查网络状态并重启游戏!");
		assertFalse(progress.isShowing());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The test expects the update file in the download folder of external storage, where 10
		// bytes of APK are written first.
		File folder = new File(Environment.getExternalStorageDirectory(), "download");
		folder.mkdirs();
		File apk = new File(folder, "game.apk");
		writeFile(apk, APK, 10);
		assertEquals(new String(APK), downloadUpdate(url, apk));
		// A 10-byte partial file must produce the request bytes=10- and end as a file equal to
		// APK.
		assertEquals(Arrays.asList("bytes=10-"), ranges);

		// Second case: 10 bytes of other data with a fixed modification time, while the server now
		// reports the current time as Last-Modified; the result must still be the whole APK and
		// not the old bytes plus the tail.
		writeFile(apk, "stale data".getBytes(), 10);
		apk.setLastModified(946684800000L);
		lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
		assertEquals(new String(APK), downloadUpdate(url, apk));

		writeFile(apk, APK, 10);
		// Third case: the server ignores Range and sends 200 with the full body, which must not
		// end up after the 10 bytes already on disk.
		honourRange = false;
		assertEquals(new String(APK), downloadUpdate(url, apk));
	}

	@Test
	public void installApkStartsAnInstallForAnExistingFileOnly() throws Exception {
		// The downRes folder under the Cocos2d-x writable path must survive a request for a
		// missing file and be removed by a real install request.
		File downRes = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "downRes");
		downRes.mkdirs();
		File apk = new File(game.getCacheDir(), "game.apk");
		apk.createNewFile();

		MainGame.static_InstallApk(game.getCacheDir().getPath(), "missing.apk");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(downRes.exists());

		MainGame.static_InstallApk(game.getCacheDir().getPath(), "game.apk");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("file://" + apk, intent.getDataString());
		assertFalse(downRes.exists());
	}

	@Test
	public void deleteForAllDeletesAFileOrAFolderWithAllItHolds() throws Exception {
		File folder = new File(game.getCacheDir(), "res/inner");
		folder.mkdirs();
		new File(folder, "a.png").createNewFile();
		File single = new File(game.getCacheDir(), "single.txt");
		single.createNewFile();
		// A plain file path and a folder holding a nested folder and file must both be gone
		// afterwards; folder.getParent() is the res folder.
		MainGame.static_DeleteForAll(single.getPath());
		assertFalse(single.exists());
		MainGame.static_DeleteForAll(folder.getParent());
		assertFalse(folder.getParentFile().exists());
	}

	@Test
	public void packageVersionIsTheManifestVersionName() {
		assertEquals("1.0.0", new String(MainGame.static_GetPackageVersion()));
	}

	@Test
	public void notificationsAreShownWhenDueAndRemovedById() throws Exception {
		// The pending-notification map is static, so it is emptied first.
		NotificationService.m_MessageAdd.clear();
		// Id 7 is set 2000 ms ahead and removed at once, while id 8 is due now; the test expects
		// the first notification shown to be eight.
		MainGame.static_NotifyAdd(7, "", "seven", 2000);
		MainGame.static_NotifyRemove(7);
		MainGame.static_NotifyAdd(8, "", "eight", 0);
		// Robolectric records startService calls without running them, so each recorded intent is
		// fed to a built service's onStartCommand by hand.
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service.onStartCommand(intent, 0, 1);
		}
		final NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !shadowOf(manager).getAllNotifications().isEmpty();
			}
		});
		// The notification carries the app title Slg01 and the text given for id 8, and the
		// pending map must be empty once it is shown.
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Slg01", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("eight", shown.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(NotificationService.m_MessageAdd.isEmpty());

		// Removing with -1 must stop the notification service.
		MainGame.static_NotifyRemove(-1);
		assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void sdkLoginLogsInThroughThePayServer() {
		// A cancelled store login must leave s_IsLoginWin false and the SDK string empty.
		store.setLoginCancelled(true);
		MainGame.static_SdkLoginXM();
		idle();
		assertFalse(MainGame.s_IsLoginWin);
		assertEquals("", new String(MainGame.static_SdkGetString()));

		store.setLoginCancelled(false);
		User user = login();
		// Expected format: user id and token joined by a bar, then wandoujia and 100, comma
		// separated.
		assertEquals(user.getUserId() + "|" + user.getToken() + ",wandoujia,100",
				new String(MainGame.static_SdkGetString()));
	}

	@Test
	public void sdkPayCreatesAnOrderThenPaysWithTheStore() throws Exception {
		// Eight comma fields: product id, name, description, amount, server id, role, extra and
		// username; the order records role12 as game_user_id 12.
		String pay = "gem1,Gem,A shiny gem,6.0,s1,role12,extra,Hero";
		// Without a login, the call must stop at the unavailable-token toast; the count of one
		// order below shows that this call created none.
		MainGame.static_SdkPayXM(pay);
		waitForToast("The token of user is unavailable.");

		login();
		MainGame.static_SdkPayXM(pay);
		// While its paid flag is false the store answers unpaid, so the order exists on the pay
		// server but the game shows Payment Failed.
		waitForToast("Payment Failed.");
		assertEquals(1, payServer.orders.size());
		Map<String, String> order = payServer.orders.values().iterator().next();
		assertEquals("gem1", order.get("product_id"));
		assertEquals("12", order.get("game_user_id"));

		// The store's private static paid flag is set through reflection to get a success answer,
		// and it is reset in finally whatever the outcome.
		Field paid = WandouGamesApi.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.set(null, true);
		try {
			// Clearing the map makes the awaited key the new order, whose id the success toast
			// must carry.
			payServer.orders.clear();
			MainGame.static_SdkPayXM(pay);
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !payServer.orders.isEmpty();
				}
			});
			waitForToast("Payment Success , orderId : " + payServer.orders.keySet().iterator().next());
		} finally {
			paid.set(null, false);
		}
	}

	@Test
	public void sdkPayItemBindsOrUpdatesTheGameRole() {
		// The pay server keys roles by user id, server id and the digits of the role, so role12 on
		// s1 becomes userId/s1/12.
		final String key = login().getUserId() + "/s1/12";
		// A first field of 0 binds the role at level 3, then 1 updates the same key to level 4.
		MainGame.static_SdkPayItemXM("0,role12,Hero,s1,Server One,3");
		waitForRoleLevel(key, "3");
		MainGame.static_SdkPayItemXM("1,role12,Hero,s1,Server One,4");
		waitForRoleLevel(key, "4");
	}

	@Test
	public void sdkLogoutClearsTheLoginOnlyAfterLogin() {
		// A logout before any login must leave the login fields alone; after a login it must clear
		// the session user and all three statics.
		MainGame.s_GameSDKUID = "untouched";
		MainGame.static_SdkLogout();
		idle();
		assertEquals("untouched", MainGame.s_GameSDKUID);

		login();
		MainGame.static_SdkLogout();
		idle();
		assertNull(GalvolinController.getInstance().getUserSession().getActiveUser());
		assertFalse(MainGame.s_IsLoginWin);
		assertEquals("", MainGame.s_GameSDKUID + MainGame.s_GameSessionID);
	}

	@Test
	public void accountChangeFromTheStoreClearsTheLoginFields() {
		login();
		// A logout started by the store reaches the game through its registered account listener,
		// and the login fields must then clear.
		store.logout(new OnLogoutFinishedListener() {
			@Override
			public void onLoginFinished(LogoutFinishType type) {
			}
		});
		idle();
		assertFalse(MainGame.s_IsLoginWin);
		assertEquals("", MainGame.s_GameSDKUID + MainGame.s_GameSessionID);
	}

	@Test
	public void backKeyAsksThePlatformToExit() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// Back returns true and opens the exit dialog; the negative button keeps the activity and
		// the positive button finishes it.
		assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		game.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void exitDialogUsesTheAppStringsAndNoDismissesIt() {
		CJniToolkit.ExitDialog(game);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(dialog).getTitle().toString());
		assertEquals("Do you want to leave the game?", shadowOf(dialog).getMessage().toString());
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void autoLoginShowsTheCachedUserAndLogsInAgain() {
		User first = login();
		// With a user cached by the first login, a second manager must show the loading dialog
		// with that name, log in again through the server and never call doLogin.
		TestUserManager manager = new TestUserManager();
		final AtomicReference<User> again = new AtomicReference<User>();
		manager.requestLogin(game, new TestLoginHandler(again));
		idle();
		final Dialog loading = ShadowDialog.getLatestDialog();
		String name = ((TextView) loading.findViewById(R.id.tivic_loginloading_user_name)).getText().toString();
		assertTrue(name.startsWith("wandoujia_"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return again.get() != null && !loading.isShowing();
			}
		});
		assertEquals(first.getUserId(), again.get().getUserId());
		assertEquals(0, manager.logins.get());
	}

	@Test
	public void autoLoginFallsBackOnARefusedTokenAndSwitchesUserOnTheButton() throws Exception {
		login();
		TestUserManager manager = new TestUserManager();
		AtomicReference<User> loggedIn = new AtomicReference<User>();
		manager.requestLogin(game, new TestLoginHandler(loggedIn));
		idle();
		// Pressing switch on the loading dialog must call doSwitchUser once and bring no
		// successful login.
		ShadowDialog.getLatestDialog().findViewById(R.id.tivic_loginloading_switch_btn).performClick();
		// A fixed 1.5 s wait and a looper drain give any login still pending time to arrive before
		// the checks.
		Thread.sleep(1500);
		idle();
		assertEquals(1, manager.switches.get());
		assertNull(loggedIn.get());

		// A saved token the pay server refuses must make auto login fall back to doLogin once,
		// still with no success.
		game.getSharedPreferences("galvolin_user", Context.MODE_PRIVATE).edit()
				.putString("token", "refused").commit();
		final TestUserManager refused = new TestUserManager();
		refused.requestLogin(game, new TestLoginHandler(loggedIn));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return refused.logins.get() == 1;
			}
		});
		assertNull(loggedIn.get());
	}

	@Test
	public void updateOrderReportsTheStatusToThePayServer() {
		login();
		final AtomicReference<String> orderId = new AtomicReference<String>();
		// A full payment request creates a real order, whose id the update calls then use.
		PaymentManager.PaymentRequest pay = new PaymentManager.PaymentRequest();
		pay.setProductId("gem1");
		pay.setProductName("Gem");
		pay.setProductDescription("A shiny gem");
		pay.setAmount(6f);
		pay.setServerId("s1");
		pay.setGameUserId("12");
		pay.setGameExtra("extra");
		pay.setGameUsername("Hero");
		new CreateOrderRequest("wandoujia", pay) {
			@Override
			protected void onCreateOrderSuccess(String id, JSONObject feeData) {
				orderId.set(id);
			}

			@Override
			protected void onCreateOrderFailed(int errorType, String message) {
			}
		}.connect();
		waitForValue(orderId);

		final AtomicReference<String> updated = new AtomicReference<String>();
		updateOrder(orderId.get(), updated);
		// A SUCCESS update is stored on the pay server as status 3; an unknown id must fail with
		// the server's UNKNOWN_ORDER code and message.
		assertEquals("success", waitForValue(updated));
		assertEquals("3", payServer.orders.get(orderId.get()).get("status"));

		updated.set(null);
		updateOrder("no-such-order", updated);
		assertEquals(PayServer.UNKNOWN_ORDER + " unknown order", waitForValue(updated));
	}

	@Test
	public void encodeParamsSignsAndEncryptsTheParams() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("product", "gem 1");
		String encoded = NetworkUtil.encodeParams(params);

		// Decoding runs Base64, then AES/ECB with PKCS5 padding, keyed by the 16-byte MD5 of the
		// app key, and gives JSON holding data and sign.
		String appKey = GalvolinController.getInstance().getAppKey();
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
				MessageDigest.getInstance("MD5").digest(appKey.getBytes("UTF-8")), "AES"));
		JSONObject sent = new JSONObject(new String(cipher.doFinal(Base64.decode(encoded, Base64.DEFAULT)), "UTF-8"));
		String data = sent.getString("data");
		// data is URL-encoded JSON holding the caller's params plus a testing field of 1.
		JSONObject json = new JSONObject(URLDecoder.decode(data, "UTF-8"));
		assertEquals("gem 1", json.getString("product"));
		assertEquals("1", json.getString("testing"));
		// The sign is the lower-case hex MD5 of data followed by the app key; b & 0xff keeps each
		// byte positive, so %02x gives two digits, turning -1 into ff.
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest((data + appKey).getBytes("UTF-8"))) {
			md5.append(String.format("%02x", b & 0xff));
		}
		assertEquals(md5.toString(), sent.getString("sign"));
	}

	@Test
	public void errorsMapToTheCommonMessagesAndClientCodes() throws Exception {
		// Codes -1, 2 and 5 have their own messages; any other code, such as 9, gets the unknown
		// message with " : 9" appended.
		assertEquals(GalvolinString.network_not_available, NetworkUtil.getCommonErrorMessage(-1));
		assertEquals(GalvolinString.network_timed_out, NetworkUtil.getCommonErrorMessage(2));
		assertEquals(GalvolinString.network_unknown_error, NetworkUtil.getCommonErrorMessage(5));
		assertEquals(GalvolinString.network_unknown_error + " : 9", NetworkUtil.getCommonErrorMessage(9));

		String files = startFileServer();
		// Client codes from real requests: 6 for the APK body, 4 for a 404, and -1 once the active
		// network is null.
		assertEquals(6, send(files + "/game.apk").ret);
		assertEquals(4, send(files + "/missing").ret);
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, send(files + "/game.apk").ret);
	}

	@Test
	public void loginResponsePassesTheServerFieldsOrTheFailureMessage() throws Exception {
		final List<String> calls = new ArrayList<String>();
		TPLoginRequest request = new TPLoginRequest("wandoujia", "token", null) {
			@Override
			protected void onLoginSuccess(String user_id, String user_name, String access_token,
					String tp_name, String tp_user_id) {
				calls.add(user_id + "," + user_name + "," + access_token + "," + tp_name + "," + tp_user_id);
			}

			@Override
			protected void onLoginFailed(String msg) {
				calls.add(msg);
			}
		};
		TPLoginResponse response = new TPLoginResponse(request);
		// ret 0 passes the five server fields to onLoginSuccess, 101 passes the server's msg to
		// onLoginFailed, and 2 with no JSON passes the common timed-out message.
		response.onResponse(new Response.Result(0, new JSONObject("{\"user_id\":\"1\",\"user_name\":\"n\","
				+ "\"access_token\":\"t\",\"tp_name\":\"wandoujia\",\"tp_user_id\":\"p\"}")));
		response.onResponse(new Response.Result(101, new JSONObject("{\"msg\":\"wrong token\"}")));
		response.onResponse(new Response.Result(2, null));
		assertEquals(Arrays.asList("1,n,t,wandoujia,p", "wrong token", GalvolinString.network_timed_out), calls);
	}

	private User login() {
		// Starts the store login and returns the session's active user once s_IsLoginWin turns
		// true, within waitFor's 10 s limit.
		MainGame.static_SdkLoginXM();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainGame.s_IsLoginWin;
			}
		});
		return GalvolinController.getInstance().getUserSession().getActiveUser();
	}

	private WebView openPage() {
		// Opens a page with a known layout, runs the posted main-thread work and returns the first
		// child of the web layout.
		MainGame.static_OpenUrl("http://example.test/page", "10,20,30,40,640,480");
		idle();
		return (WebView) game.m_webLayout.getChildAt(0);
	}

	/** Answers the update dialog with its download button and returns the progress dialog. */
	private Dialog startUpdate(String url) {
		// The dialog text comes as one comma string; the test checks only that its second field
		// becomes the message.
		MainGame.static_ShowNoticeUpdate("Update,New version,Download,Quit", url, "game.apk");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the click, the latest dialog is the progress dialog.
		return ShadowDialog.getLatestDialog();
	}

	/** Downloads the update until it asks to install, and returns what the file then holds. */
	private String downloadUpdate(String url, File apk) throws Exception {
		startUpdate(url);
		// A one-element array lets the polling callback pass the intent out; each
		// getNextStartedActivity call removes the intent it returns.
		final Intent[] install = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return install[0] != null;
			}
		});
		// The install request must carry the APK MIME type; the file's bytes are then returned for
		// comparison.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		return new String(java.nio.file.Files.readAllBytes(apk.toPath()));
	}

	private static void writeFile(File file, byte[] bytes, int length) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// Writes only the first length bytes, giving a partly downloaded file.
		out.write(bytes, 0, length);
		out.close();
	}

	private void clickLatestDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// idle runs whatever the click posted to the main thread.
		idle();
	}

	private void updateOrder(String orderId, final AtomicReference<String> result) {
		// Stores "success" or the error type and message as one string, so waitForValue can return
		// either.
		new UpdateOrderRequest(orderId, UpdateOrderRequest.SUCCESS) {
			@Override
			protected void onUpdateOrderSuccess() {
				result.set("success");
			}

			@Override
			protected void onUpdateOrderFailed(int errorType, String msg) {
				result.set(errorType + " " + msg);
			}
		}.connect();
	}

	private Response.Result send(String address) {
		final AtomicReference<Response.Result> result = new AtomicReference<Response.Result>();
		// A bare request to the given address; its result comes back through an AtomicReference
		// and is awaited.
		NetworkRequest request = new NetworkRequest().setRequestAddress(address).setResponse(new Response() {
			@Override
			public void onResponse(Result answer) {
				result.set(answer);
			}
		});
		request.connect();
		return waitForValue(result);
	}

	private void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private void waitForRoleLevel(final String key, final String level) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Map<String, String> role = payServer.roles.get(key);
				return role != null && level.equals(role.get("level"));
			}
		});
	}

	private <T> T waitForValue(final AtomicReference<T> value) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return value.get() != null;
			}
		});
		return value.get();
	}

	private static void waitFor(Callable<Boolean> condition) {
		// Polls every 20 ms for up to 10 s and runs main-looper work between polls, so UI-thread
		// callbacks can make the condition true; exceptions from the condition or the sleep are
		// rethrown as AssertionError, while the timeout's own AssertionError passes straight out.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void idle() {
		// Runs all work that is currently due on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NetworkInfo network(int type, String typeName, boolean connected) {
		// Builds a NetworkInfo marked available, with the given type and connection state; the
		// type name is set by reflection because newInstance takes no argument for it.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}

	/** Serves APK at /game.apk, with lastModified and honouring a Range request if asked, and 404 elsewhere. */
	private String startFileServer() throws Exception {
		// Port 0 binds any free port, which is returned in the base URL.
		fileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fileServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// Any other path gets 404 with no body, which the length -1 gives.
				if (!exchange.getRequestURI().getPath().equals("/game.apk")) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				if (lastModified != null) {
					exchange.getResponseHeaders().set("Last-Modified", lastModified);
				}
				// The header's digits become the start offset, so bytes=10- gives from 10, status
				// 206 and APK.length - 10 bytes; without a Range the whole body goes with 200.
				String range = honourRange ? exchange.getRequestHeaders().getFirst("Range") : null;
				int from = 0;
				if (range != null) {
					ranges.add(range);
					from = Integer.parseInt(range.replaceAll("\\D", ""));
				}
				exchange.sendResponseHeaders(range == null ? 200 : 206, APK.length - from);
				OutputStream os = exchange.getResponseBody();
				os.write(APK, from, APK.length - from);
				os.close();
			}
		});
		fileServer.start();
		return "http://127.0.0.1:" + fileServer.getAddress().getPort();
	}

	/** A proxy that keeps the default auto login, counting its own login and switch calls. */
	private static class TestUserManager extends AbstractUserManager {
		/**
		 * Tests read these to tell whether the auto-login path called doLogin or doSwitchUser, and
		 * how often.
		 */
		final AtomicInteger logins = new AtomicInteger();
		final AtomicInteger switches = new AtomicInteger();

		@Override
		protected void doLogin() {
			logins.incrementAndGet();
		}

		@Override
		protected void doGetInfo() {
		}

		@Override
		protected void doLogout() {
		}

		@Override
		protected void doSwitchUser() {
			switches.incrementAndGet();
		}
	}

	private static class TestLoginHandler extends UserLoginHandler {
		/**
		 * Set only on success; failure and cancel leave it null, which the tests check.
		 */
		private final AtomicReference<User> user;

		TestLoginHandler(AtomicReference<User> user) {
			this.user = user;
		}

		@Override
		protected void onLoginSuccess(User loggedIn) {
			user.set(loggedIn);
		}

		@Override
		protected void onLoginFailed() {
		}

		@Override
		protected void onUserCancel() {
		}
	}
}
