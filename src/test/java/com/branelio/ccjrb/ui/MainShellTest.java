/*
 * Each test builds a fresh MainScreen and closes it afterwards. The tests play the page by calling
 * the SysClientJs bridge, and play the user by clicking tabs, pressing back or sending touch
 * events. Until the page reports loadFinished, tabs load portal paths; after it, tab one switches
 * inside the page through a JavaScript call. The error view counts as shown only when the WebView
 * is hidden as well. The title bar JSON carries title, left, right and footer fields, which set
 * the back button, the right-hand button and whether the tab bar shows.
 */
package com.branelio.ccjrb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.branelio.ccjrb.R;
import com.branelio.ccjrb.ui.activity.GestureVerifyActivity;
import com.branelio.ccjrb.util.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 3, 4, 5, 16, 19 and 20: the main shell, driven by the page and the user. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

	/**
	 * Assigned inside each test rather than by an initializer, so each test decides when the
	 * activity is built.
	 */
	private MainScreen screen;

	@After
	public void close() {
		screen.close();
	}

	private String text(int id) {
		return ((TextView) screen.view(id)).getText().toString();
	}

	private boolean visible(int id) {
		return screen.view(id).getVisibility() == View.VISIBLE;
	}

	/** Taps the view as a finger does, through its touch handling. */
	private static void touch(View view) {
		// Sends DOWN then UP at (1,1) inside the view, so its touch handling sees the tap and not
		// only its click handler.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		MainScreen.idle();
	}

	private boolean errorShown() {
		// Both views are checked, because the error view alone could be visible over a WebView
		// that is still showing.
		return visible(R.id.error) && !visible(R.id.webview);
	}

	@Test
	public void welcomeThenTabsLoadThePortalPagesOrSwitchInsideTheLoadedPage() {
		screen = new MainScreen();
		// Matches the 2.0.2 that the update tests in PageBridgeTest treat as the current version.
		assertEquals("版本号:2.0.2", text(R.id.app_version));
		// The welcome overlay appears after a delay, hence the wait.
		MainScreen.waitUntil(() -> visible(R.id.wel_dialog));

		screen.click(R.id.rdoMainTwo);
		// Before loadFinished, each tab loads the home URL with its path appended after the query
		// string, such as /product/productList for tab two.
		assertEquals("https://portal.example/mo?channel=android/product/productList", screen.lastUrl());
		screen.click(R.id.rdoMainThree);
		assertEquals("https://portal.example/mo?channel=android/activity/activityList", screen.lastUrl());
		screen.click(R.id.rdoMainFour);
		assertEquals("https://portal.example/mo?channel=android/login", screen.lastUrl());

		// Once the page reports loadFinished, tab one no longer reloads and instead calls
		// App.showIndex(1) in the page.
		screen.sys.loadFinished();
		MainScreen.idle();
		screen.click(R.id.rdoMainOne);
		assertEquals("javascript:App.showIndex(1)", screen.lastUrl());
	}

	@Test
	public void noNetworkLoadErrorAndSslErrorShowTheErrorView() {
		screen = new MainScreen();
		ConnectivityManager connectivity = (ConnectivityManager) screen.activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the tab shows the error view instead of loading, while the title
		// still follows the tab.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		screen.click(R.id.rdoMainTwo);
		assertTrue(errorShown());
		assertEquals("产品", text(R.id.title));

		// Restores the saved network so later loads go through.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		screen.click(R.id.rdoMainThree);
		assertFalse(errorShown());
		// Tapped through touch events to check that the tab reacts to touch as well as to
		// performClick.
		touch(screen.view(R.id.rdoMainFour));
		assertEquals("https://portal.example/mo?channel=android/login", screen.lastUrl());
		WebViewClient client = shadowOf(screen.webView).getWebViewClient();
		// Calls the client's error callback directly, as the WebView would on a failed connection.
		client.onReceivedError(screen.webView, WebViewClient.ERROR_CONNECT, "", screen.lastUrl());
		MainScreen.idle();
		assertTrue(errorShown());

		// A tab click after an error hides the error view and shows the WebView again.
		screen.click(R.id.rdoMainOne);
		assertFalse(errorShown());
		final boolean[] cancelled = {false};
		// Only cancel is overridden; the assertion shows that the client cancels on an SSL error
		// rather than going on.
		client.onReceivedSslError(screen.webView, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		MainScreen.idle();
		assertTrue(cancelled[0]);
		assertTrue(errorShown());
	}

	@Test
	public void fortySecondsWithoutLoadFinishedShowTheErrorView() {
		screen = new MainScreen();
		MainScreen.waitUntil(() -> visible(R.id.wel_dialog));
		// The load timeout is 40 s, and the wait allows 45 s, so a timer started when the activity
		// was built still falls inside it.
		MainScreen.waitUntil(this::errorShown, 45000);
		// The welcome layer is hidden once the error view takes over.
		assertFalse(visible(R.id.main_wel));
	}

	@Test
	public void loadFinishedHidesTheWelcomeAndOpensGestureLoginWhenItIsOn() {
		screen = new MainScreen();
		screen.sys.loadFinished();
		MainScreen.idle();
		assertFalse(visible(R.id.main_wel));
		assertTrue(visible(R.id.main_layout));
		assertTrue(visible(R.id.rdoMain));
		// There is no user and no flag yet, so no gesture login opens.
		assertNull(screen.nextStarted());

		// With a user whose flag is on, a second loadFinished opens the gesture login.
		screen.sys.getUserInfo("{\"username\":\"zhangsan\",\"orgType\":\"01\",\"token\":\"t1\"}");
		PrefsHelper.getInstance().putBoolean(screen.activity, "zhangsan" + "01", true);
		screen.sys.loadFinished();
		MainScreen.idle();
		assertEquals(GestureVerifyActivity.class.getName(), screen.nextStarted().getComponent().getClassName());
	}

	@Test
	public void pageSetsTheTitleBarAndItsButtonsAct() {
		screen = new MainScreen();
		// The title keeps only the part before the bar, and left 1 shows a back button. A right
		// value starting with @ names a page route, and footer 0 hides the tab bar.
		screen.sys.updateTitleBar("{\"title\":\"企业诉求|x\",\"left\":\"1\",\"right\":\"@entDemandList\",\"footer\":\"0\"}");
		MainScreen.idle();
		assertEquals("企业诉求", text(R.id.title));
		assertEquals("返回", text(R.id.back_text));
		assertFalse(visible(R.id.rdoMain));
		// @entDemandList maps to the route /entDemand/demandList, which is passed to App.navigate.
		screen.click(R.id.share_text);
		assertEquals("javascript:App.navigate('/entDemand/demandList')", screen.lastUrl());

		// updataTitle takes the same JSON as updateTitleBar. An empty left hides the back button,
		// and footer 1 shows the tabs.
		screen.sys.updataTitle("{\"title\":\"投诉建议\",\"left\":\"\",\"right\":\"@entSuggest\",\"footer\":\"1\"}");
		MainScreen.idle();
		assertFalse(visible(R.id.back_text));
		assertTrue(visible(R.id.rdoMain));
		screen.click(R.id.search_btn);
		assertEquals("javascript:App.navigate('/ent/complainSuggest')", screen.lastUrl());

		// This right-hand value makes the search button call App.search() in the page.
		screen.sys.updateTitleBar("{\"title\":\"产品\",\"left\":\"\",\"right\":\"搜索\"}");
		MainScreen.idle();
		screen.click(R.id.search_btn);
		assertEquals("javascript:App.search()", screen.lastUrl());

		// With this right-hand value the search button hides, and the login text loads the login
		// URL.
		screen.sys.updateTitleBar("{\"title\":\"首页\",\"left\":\"\",\"right\":\"登录\"}");
		MainScreen.idle();
		assertFalse(visible(R.id.search_btn));
		screen.click(R.id.login_text);
		assertEquals("https://portal.example/mo?channel=android/login", screen.lastUrl());
	}

	@Test
	public void backKeyGoesBackInThePageReturnsFromLoginOrAsksToExit() {
		screen = new MainScreen();
		// On the home page, back asks whether to exit, and cancelling keeps the activity running.
		screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出系统吗?",
				((TextView) exit.getWindow().findViewById(R.id.dialog_content)).getText().toString());
		exit.getWindow().findViewById(R.id.cancle_text).performClick();
		assertFalse(exit.isShowing());
		assertFalse(screen.activity.isFinishing());

		screen.click(R.id.rdoMainTwo);
		screen.click(R.id.rdoMainFour);
		// A login title with a back button, plus a WebView that can go back, sets up the
		// back-from-login case.
		screen.sys.updateTitleBar("{\"title\":\"登录\",\"left\":\"1\",\"footer\":\"0\"}");
		shadowOf(screen.webView).setCanGoBack(true);
		MainScreen.idle();
		// Back on the login page returns to the tab used before it, tab two, rather than going
		// back in the WebView.
		screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MainScreen.idle();
		assertEquals(R.id.rdoMainTwo, screen.activity.tabGroup.getCheckedRadioButtonId());
		// A second back now calls App.back() in the page.
		screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:App.back()", screen.lastUrl());

		screen.sys.updateTitleBar("{\"title\":\"首页\",\"left\":\"\",\"footer\":\"1\"}");
		MainScreen.idle();
		// On home with the footer showing, back asks whether to exit, and OK finishes the
		// activity.
		screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok_text).performClick();
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void pageSelectsATabAndDisablesTheBars() {
		screen = new MainScreen();
		// The value 3 selects the third tab.
		screen.sys.showNavigationBar("3");
		MainScreen.idle();
		assertEquals(R.id.rdoMainThree, screen.activity.tabGroup.getCheckedRadioButtonId());

		// operBtn with 0 disables the tab group and the title buttons; back then shows no exit
		// dialog.
		screen.sys.operBtn("0");
		MainScreen.idle();
		assertFalse(screen.activity.tabGroup.isEnabled());
		assertFalse(screen.view(R.id.back_text).isEnabled());
		screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		screen.sys.operBtn("1");
		MainScreen.idle();
		assertTrue(screen.activity.tabGroup.isEnabled());
		assertTrue(screen.view(R.id.login_text).isEnabled());
	}

	@Test
	public void pageClearsTheCacheAndHidesTheKeyboard() {
		screen = new MainScreen();
		// The argument is empty; the check is only that the clear reached the WebView.
		screen.sys.clearCache("");
		MainScreen.idle();
		assertTrue(shadowOf(screen.webView).wasClearCacheCalled());

		InputMethodManager keyboard = (InputMethodManager) screen.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is first shown for the focused WebView, so the hide has something to undo.
		shadowOf(screen.activity).setCurrentFocus(screen.webView);
		keyboard.showSoftInput(screen.webView, 0);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		screen.sys.hideKeyBoard("");
		MainScreen.idle();
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}
}
