/*
 * A field initializer builds the main screen, so every test starts with the portal loaded;
 * afterwards the test closes it and any local HTTP server. Calls go through sys or msg the way the
 * page makes them, and fromPage first runs a call on its own thread, as the WebView does. serveApk
 * starts a loopback HTTP server on a free port, so the update download has real bytes to fetch.
 * Dialog text is read through the dialog window, since the custom layouts put it in their own
 * views.
 */
package com.branelio.ccjrb.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelio.ccjrb.R;
import com.branelio.ccjrb.b.AppConstants;
import com.branelio.ccjrb.ui.dialog.WaitDialog;
import com.branelio.ccjrb.util.PrefsHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Jobs 6, 11, 12, 13, 15, 17 and 18: what the page asks of the app through its two interfaces. */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {

	/**
	 * JUnit creates a new test-class instance per test, so this initializer gives every test its
	 * own activity.
	 */
	private MainScreen screen = new MainScreen();
	/**
	 * Created only by the tests that serve an APK, and close stops it only when present.
	 */
	private HttpServer server;

	@After
	public void close() {
		screen.close();
		if (server != null) {
			server.stop(0);
		}
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.getWindow().findViewById(id)).getText().toString();
	}

	private static void click(Dialog dialog, int id) {
		dialog.getWindow().findViewById(id).performClick();
		MainScreen.idle();
	}

	@Test
	public void userInfoLogsInEncryptedLogOutGoesHomeAndToLoginOpensLogin() {
		Context context = screen.activity;
		// Logging in switches the title to that of the "mine" tab.
		screen.sys.getUserInfo("{\"username\":\"zhangsan\",\"orgType\":\"01\",\"token\":\"t1\"}");
		MainScreen.idle();
		assertEquals("我的", ((TextView) screen.view(R.id.title)).getText().toString());
		PrefsHelper prefs = PrefsHelper.getInstance();
		assertEquals("zhangsan", prefs.getString(context, AppConstants.usernameKey, ""));
		// The JSON has no display name, so the stored display name is the username.
		assertEquals("zhangsan", prefs.getString(context, AppConstants.nameCnKey, ""));
		assertEquals("t1", prefs.getString(context, AppConstants.tokenKey, ""));
		// Read raw from the shared preferences file, the username is not the plain value, so
		// PrefsHelper does not store it as given.
		assertNotEquals("zhangsan", context.getSharedPreferences(AppConstants.spName, 0)
				.getString(AppConstants.usernameKey, ""));
		screen.click(R.id.rdoMainFour);
		// Once logged in, tab four calls App.showIndex(4) in the page instead of loading the login
		// URL.
		assertEquals("javascript:App.showIndex(4)", screen.lastUrl());

		// logOut returns to tab one; toLogin then selects tab four and loads the login URL.
		screen.sys.logOut();
		MainScreen.idle();
		assertEquals(R.id.rdoMainOne, screen.activity.tabGroup.getCheckedRadioButtonId());
		screen.sys.toLogin("");
		MainScreen.idle();
		assertEquals(R.id.rdoMainFour, screen.activity.tabGroup.getCheckedRadioButtonId());
		assertEquals("https://portal.example/mo?channel=android/login", screen.lastUrl());
	}

	@Test
	public void updateVersionOpensTheMarketOrSaysItIsLatest() {
		// 2.0.2 equals the app's version, so the dialog says it is already the latest.
		MainScreen.fromPage(() -> screen.sys.updateVersion("2.0.2"));
		assertEquals("当前已是最新版本", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.dialog_content));

		// Both 2.1 and 2.1.0-beta count as newer than 2.0.2; the suffix does not stop the
		// comparison.
		screen.sys.updateVersion("2.1");
		assertEquals("您有新的版本需要更新！", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.dialog_content));
		screen.sys.updateVersion("2.1.0-beta");
		assertEquals("您有新的版本需要更新！", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.dialog_content));

		screen.sys.updateVersion("2.1.0");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您有新的版本需要更新！", text(dialog, R.id.dialog_content));
		// With no app to handle the market link, OK shows a toast and starts nothing.
		click(dialog, R.id.ok_text);
		assertEquals("您没有应用市场,请先下载应用市场,再更新!", ShadowToast.getTextOfLatestToast());
		assertNull(screen.nextStarted());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.branelio.ccjrb"));
		ResolveInfo marketApp = new ResolveInfo();
		marketApp.activityInfo = new ActivityInfo();
		marketApp.activityInfo.packageName = "com.example.market";
		marketApp.activityInfo.name = "Market";
		// Registers an app for the market intent, so pressing the same OK now starts it and the
		// dialog closes.
		shadowOf(screen.activity.getPackageManager()).addResolveInfoForIntent(market, marketApp);
		click(dialog, R.id.ok_text);
		assertEquals(market.getData(), screen.nextStarted().getData());
		assertFalse(dialog.isShowing());
	}

	private String serveApk(byte[] apk) throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/app.apk", exchange -> {
			// The length is sent up front, so the download knows its total and can report
			// progress.
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
	}

	@Test
	public void updateVersionAutoAsksThenDownloadsWithProgressAndOpensTheInstaller() throws Exception {
		byte[] apk = new byte[5000];
		// The bytes cycle through 0 to 255, so a truncated or reordered copy fails the byte
		// comparison.
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		// With the third argument 0 the app asks before downloading; with 1, as in the next test,
		// it downloads straight away.
		screen.sys.updateVersionAuto("2.0.3", serveApk(apk), "0", "1");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您有新的版本需要更新！", text(ask, R.id.dialog_content));
		click(ask, R.id.ok_text);
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在下载，请稍后...", shadowOf(download).getTitle().toString());
		ProgressBar progress = (ProgressBar) download.findViewById(R.id.progress);

		Intent[] install = new Intent[1];
		// Waits for the installer intent; the one-element array carries it out of the lambda.
		MainScreen.waitUntil(() -> (install[0] = screen.nextStarted()) != null);
		// Progress had moved before the dialog closed.
		assertTrue(progress.getProgress() > 0);
		assertFalse(download.isShowing());
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer intent points at the downloaded file, which must match the served bytes
		// exactly.
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void updateVersionAutoForcedLatestOrWithoutUrl() throws Exception {
		// An empty URL fails at once with the download-failed toast; fromPage lets that posted
		// toast run.
		MainScreen.fromPage(() -> screen.sys.updateVersionAuto("2.0.3", "", "1", "1"));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());

		String url = serveApk(new byte[10]);
		// The same version as the app gives the latest-version dialog, even when a URL is given.
		screen.sys.updateVersionAuto("2.0.2", url, "0", "1");
		assertEquals("当前已是最新版本", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.dialog_content));

		// With the third argument 1 the app skips the question and shows the download dialog
		// directly.
		screen.sys.updateVersionAuto("2.0.3", url, "1", "0");
		assertEquals("正在下载，请稍后...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		MainScreen.waitUntil(() -> screen.nextStarted() != null);
	}

	@Test
	public void versionCodeGoesBackToThePageAndCallPhoneOpensTheDialer() {
		// The version code is returned to the page directly; here it is 1.
		assertEquals(1, screen.sys.getAppVersionCode(""));

		// Opens the dialer with the number filled in, through ACTION_DIAL rather than a direct
		// call.
		screen.sys.callPhone("95555");
		Intent dial = screen.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:95555", dial.getDataString());
	}

	@Test
	public void waitPanelShowsEachTextAndHides() {
		screen.msg.showWaitPanel("正在提交");
		// The panel is shown asynchronously, so the test waits until a WaitDialog is showing.
		MainScreen.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WaitDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog panel = ShadowDialog.getLatestDialog();
		assertEquals("正在提交", ((TextView) panel.findViewById(R.id.loading_text)).getText().toString());

		// Hiding and then showing again reuses the same dialog, now with the new text.
		screen.msg.hideWaitPanel("");
		MainScreen.waitUntil(() -> !panel.isShowing());
		screen.msg.showWaitPanel("正在查询");
		MainScreen.waitUntil(panel::isShowing);
		assertEquals("正在查询", ((TextView) panel.findViewById(R.id.loading_text)).getText().toString());

		// A touch outside the panel dismisses it.
		MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0);
		panel.dispatchTouchEvent(outside);
		assertFalse(panel.isShowing());
	}

	@Test
	public void alertsRunThePageFunctionsOfTheirButtons() {
		// The second argument is the script that the OK button runs, loaded as a javascript: URL.
		screen.msg.alertinfo("请先登录", "App.goToLogin()");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先登录", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainScreen.idle();
		assertEquals("javascript:App.goToLogin()", screen.lastUrl());

		// A shared JSON prefix, left unclosed so each call can add fields or close it.
		String confirm = "{\"title\":\"提示\",\"msg\":\"确认提交?\",\"confirmText\":\"确定\",\"btnFunc\":\"App.submit\"";
		// With cancel fields present, the cancel button runs cancel_func as given and then
		// dismisses the dialog.
		screen.msg.setAlertInfo(confirm + ",\"cancelText\":\"取消\",\"cancel_func\":\"App.stay()\"}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认提交?", text(dialog, R.id.dialog_content));
		click(dialog, R.id.cancle_text);
		assertEquals("javascript:App.stay()", screen.lastUrl());
		assertFalse(dialog.isShowing());

		// Without cancel fields the cancel button is gone, and OK calls btnFunc with true.
		screen.msg.setAlertInfo(confirm + "}");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getWindow().findViewById(R.id.cancle_text).getVisibility());
		click(dialog, R.id.ok_text);
		assertEquals("javascript:App.submit(true)", screen.lastUrl());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void toastAndCleanLoginStatus() {
		MainScreen.fromPage(() -> screen.msg.showToast("已保存"));
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		// cleanLoginStatus finishes the main activity.
		screen.msg.cleanLoginStatus();
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void fileChooserHandsThePickedFileOrNothingToThePage() {
		Uri[][] received = new Uri[1][];
		ValueCallback<Uri[]> page = value -> received[0] = value;
		// Calls the chrome client's file chooser hook directly, as the WebView would.
		shadowOf(screen.webView).getWebChromeClient().onShowFileChooser(screen.webView, page, null);
		ShadowActivity.IntentForResult chooser = shadowOf(screen.activity).getNextStartedActivityForResult();
		// The chooser is started for a result with request code 10000 and wraps a GET_CONTENT
		// intent.
		assertEquals(10000, chooser.requestCode);
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri file = Uri.parse("content://docs/report.pdf");
		// Delivers the pick back as an activity result; the page receives it as a one-element
		// array.
		shadowOf(screen.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[] {file}, received[0]);

		// Pre-filled with a non-null value, so the null below is shown to come from the cancelled
		// result.
		received[0] = new Uri[0];
		shadowOf(screen.webView).getWebChromeClient().onShowFileChooser(screen.webView, page, null);
		chooser = shadowOf(screen.activity).getNextStartedActivityForResult();
		shadowOf(screen.activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertNull(received[0]);
	}
}
