/*
 * Each test starts a local gesture server with one account, opens the main screen and has the page
 * report that user through getUserInfo. It then drives selectGesturePassWord or loadFinished to
 * reach the gesture screens. draw replays a finger path across the nine-dot pad as synthetic touch
 * events. The tests then check tips, toasts, the server's stored pattern and the javascript URLs
 * the screens call back with. The on/off flag is the boolean preference keyed by username plus org
 * type; gestureOn reads it and some tests set it directly.
 */
package com.branelio.ccjrb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelio.ccjrb.R;
import com.branelio.ccjrb.b.AppConstants;
import com.branelio.ccjrb.ui.activity.GestureEditActivity;
import com.branelio.ccjrb.ui.activity.GestureModifyActivity;
import com.branelio.ccjrb.ui.activity.GestureVerifyActivity;
import com.branelio.ccjrb.util.PrefsHelper;

import example.gesture.GestureServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 7 to 10: the gesture password, against the gesture server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	/**
	 * The JSON the page hands over for the logged-in user. Its username, org type and token must
	 * match the account added to the server below.
	 */
	private static final String USER = "{\"username\":\"张三\",\"orgType\":\"01\",\"token\":\"t1\"}";

	private GestureServer server;
	private MainScreen main;

	@Before
	public void logIn() throws Exception {
		// A fresh server for each test, so accounts and stored patterns never carry over between
		// tests.
		server = GestureServer.start();
		server.addAccount("张三", "01", "t1", null);
		main = new MainScreen();
		// Logs the user in before each test; both the flag key and the welcome text come from this
		// user.
		main.sys.getUserInfo(USER);
		MainScreen.idle();
	}

	@After
	public void close() {
		main.close();
		server.stop();
	}

	private boolean gestureOn() {
		// The key is the username followed directly by the org type, with no separator; the
		// default is false when the key was never set.
		return PrefsHelper.getInstance().getBoolean(main.activity, "张三" + "01", false);
	}

	private <T extends Activity> T open(Class<T> screen) {
		// Builds the screen from the intent the main activity started, so extras such as the
		// callback name reach it.
		Intent intent = main.nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Draws a pattern through the dots 1-9 (left to right, top to bottom) on the screen's pad. */
	private static void draw(Activity screen, int... dots) {
		// Runs 1.5 s of looper time first, so delayed work from the previous attempt has finished
		// before the new pattern starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		ViewGroup pad = screen.findViewById(R.id.gesture_container);
		// The cell size assumes the pad spans the screen width less 120 px of margin, in three
		// columns. For example, a 480 px wide display gives 120 px cells.
		int cell = (screen.getResources().getDisplayMetrics().widthPixels - 120) / 3;
		long time = SystemClock.uptimeMillis();
		// Sends one event per dot plus one: DOWN on the first dot, MOVE on each later dot and UP
		// on the last dot again. For example, dots 1,2,3,6 give DOWN(1) MOVE(2) MOVE(3) MOVE(6)
		// UP(6).
		for (int i = 0; i <= dots.length; i++) {
			int dot = dots[Math.min(i, dots.length - 1)] - 1;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Dot index d sits in column d % 3 and row d / 3 and is touched at its cell centre.
			// For example, dot 6 is index 5, so column 2 and row 1, giving x = 2.5 cells and y =
			// 1.5 cells.
			MotionEvent event = MotionEvent.obtain(time, time, action, dot % 3 * cell + cell / 2f, dot / 3 * cell + cell / 2f, 0);
			pad.dispatchTouchEvent(event);
			event.recycle();
		}
		MainScreen.idle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		// Waits instead of checking once, because the toast can be posted from the app's own
		// thread after a server reply.
		MainScreen.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void selectGesturePassWordOpensSetOrModifyOrAnswersTheFlag() {
		// type 1 with isopen true opens the set screen and carries the callback name in the
		// intent.
		main.sys.selectGesturePassWord("{\"type\":1,\"isopen\":true,\"callback\":\"App.gesture\"}");
		Intent set = main.nextStarted();
		assertEquals(GestureEditActivity.class.getName(), set.getComponent().getClassName());
		assertEquals("App.gesture", set.getStringExtra("callback"));

		main.sys.selectGesturePassWord("{\"type\":2,\"callback\":\"App.gesture\"}");
		assertEquals(GestureModifyActivity.class.getName(), main.nextStarted().getComponent().getClassName());

		// type 3 answers the page with the flag as 0 or 1, read from the preference.
		main.sys.selectGesturePassWord("{\"type\":3,\"callback\":\"App.state\"}");
		MainScreen.idle();
		assertEquals("javascript:App.state(0)", main.lastUrl());
		PrefsHelper.getInstance().putBoolean(main.activity, "张三" + "01", true);
		main.sys.selectGesturePassWord("{\"type\":3,\"callback\":\"App.state1\"}");
		MainScreen.idle();
		assertEquals("javascript:App.state1(1)", main.lastUrl());

		// type 1 with isopen false switches the flag off and answers the page with 0.
		main.sys.selectGesturePassWord("{\"type\":1,\"isopen\":false,\"callback\":\"App.gesture\"}");
		MainScreen.idle();
		assertEquals("javascript:App.gesture(0)", main.lastUrl());
		assertFalse(gestureOn());
	}

	@Test
	public void setGestureStoresItOnTheServerAndTellsThePage() {
		main.sys.selectGesturePassWord("{\"type\":1,\"isopen\":true,\"callback\":\"App.gesture\"}");
		GestureEditActivity set = open(GestureEditActivity.class);
		assertEquals("欢迎您，张三", text(set, R.id.text_username));

		// Two dots are below the four-dot minimum, so the tip asks the user to draw again.
		draw(set, 1, 2);
		assertEquals("至少连接4个点, 请重试", text(set, R.id.text_tip));
		// A valid first pattern; the reset link becomes visible while the screen waits for the
		// confirming draw.
		draw(set, 1, 2, 3, 6);
		assertEquals(View.VISIBLE, set.findViewById(R.id.text_reset_password).getVisibility());
		// A different second pattern is refused, but the first is kept, since the matching draw
		// after it succeeds.
		draw(set, 1, 5, 9, 8);
		assertEquals("与上一次绘制不一致，请重新绘制", text(set, R.id.text_tip));
		draw(set, 1, 2, 3, 6);
		toast("设置成功");
		assertTrue(set.isFinishing());
		// The server holds the pattern as the dot numbers after a 00 prefix, so 1,2,3,6 is stored
		// as 001236.
		assertEquals("001236", server.gesturePassword("张三"));
		assertTrue(gestureOn());
		// The page hears 1 only after the server replies, hence the wait.
		MainScreen.waitUntil(() -> "javascript:App.gesture(1)".equals(main.lastUrl()));
	}

	@Test
	public void setGestureResetsGoesBackOrShowsTheServersRefusal() {
		main.sys.selectGesturePassWord("{\"type\":1,\"isopen\":true,\"callback\":\"App.gesture\"}");
		GestureEditActivity set = open(GestureEditActivity.class);
		draw(set, 1, 2, 3, 6);
		// Reset drops the first pattern and brings back the initial tip.
		set.findViewById(R.id.text_reset_password).performClick();
		assertEquals("请绘制手势密码", text(set, R.id.text_tip));
		// Replaces the account's token on the server, so the server turns down the save that
		// follows.
		server.addAccount("张三", "01", "another-token", null);
		draw(set, 7, 8, 9, 6);
		draw(set, 7, 8, 9, 6);
		toast("手势密码错误");
		assertEquals(4, ((ViewGroup) set.findViewById(R.id.gesture_container)).getChildCount());
		// With the server stopped, the next save cannot connect and shows the connection-failure
		// toast.
		server.stop();
		draw(set, 7, 8, 9, 6);
		toast("连接服务器失败!");

		// Back without a successful save finishes the screen, answers the page with 0 and leaves
		// the flag off.
		set.findViewById(R.id.text_back).performClick();
		assertTrue(set.isFinishing());
		MainScreen.waitUntil(() -> "javascript:App.gesture(0)".equals(main.lastUrl()));
		assertFalse(gestureOn());
	}

	private GestureVerifyActivity openGestureLogin() {
		// An account with the pattern 1,2,3,6 stored, plus the flag switched on, makes
		// loadFinished open the gesture login.
		server.addAccount("张三", "01", "t1", "001236");
		PrefsHelper.getInstance().putBoolean(main.activity, "张三" + "01", true);
		main.sys.loadFinished();
		MainScreen.idle();
		return open(GestureVerifyActivity.class);
	}

	@Test
	public void gestureLoginWithTheRightPatternLogsInAndShowsMine() {
		GestureVerifyActivity login = openGestureLogin();
		assertEquals("欢迎您，张三", text(login, R.id.text_verify_username));
		draw(login, 1, 2, 3, 6);
		toast("登录成功");
		assertTrue(login.isFinishing());
		MainScreen.waitUntil(() -> main.lastUrl().startsWith("javascript:App.handLogin("));
		String data = "{\"cd\":{\"username\":\"张三\",\"type\":\"01\"}}";
		assertEquals("javascript:App.handLogin(" + data + ")", main.lastUrl());
		// The same session data is also kept in preferences under the session key.
		assertEquals(data, PrefsHelper.getInstance().getString(main.activity, AppConstants.sessionInfoKey, ""));
		MainScreen.idle();
		// After login the main screen switches to the fourth tab.
		assertEquals(R.id.rdoMainFour, main.activity.tabGroup.getCheckedRadioButtonId());
	}

	@Test
	public void gestureLoginCountsWrongTriesThenGivesUpAndForgetGoesBack() {
		GestureVerifyActivity login = openGestureLogin();
		// Too short: this draw is rejected by length with the same tip the set screen shows.
		draw(login, 1, 2, 3);
		assertEquals("至少连接4个点, 请重试", text(login, R.id.text_tip));
		// Each wrong pattern lowers the remaining count shown, from 2 to 1 to 0. At 0 the screen
		// closes and the page is sent to tab 4.
		for (int left = 2; left >= 0; left--) {
			draw(login, 7, 8, 9, 6);
			String tip = "手势密码错误，还可以重新输入" + left + "次";
			MainScreen.waitUntil(() -> tip.equals(text(login, R.id.text_tip)));
		}
		assertTrue(login.isFinishing());
		MainScreen.waitUntil(() -> "javascript:App.showIndex(4)".equals(main.lastUrl()));

		main.click(R.id.rdoMainOne);
		// Built without an intent, straight from the test, to check the forget link on its own.
		GestureVerifyActivity again = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
		again.findViewById(R.id.text_forget_gesture).performClick();
		assertTrue(again.isFinishing());
		MainScreen.waitUntil(() -> "javascript:App.showIndex(4)".equals(main.lastUrl()));
	}

	@Test
	public void modifyVerifiesTheOldPatternThenStoresTheNewOne() {
		server.addAccount("张三", "01", "t1", "001236");
		main.sys.selectGesturePassWord("{\"type\":2,\"callback\":\"App.gesture\"}");
		GestureModifyActivity modify = open(GestureModifyActivity.class);
		draw(modify, 7, 8, 9, 6);
		toast("手势密码错误");
		assertEquals(4, ((ViewGroup) modify.findViewById(R.id.gesture_container)).getChildCount());

		draw(modify, 1, 2, 3, 6);
		// The right old pattern moves the same screen on to setting a new one. The tip changes
		// only after the server replies, hence the wait.
		MainScreen.waitUntil(() -> "登录成功，请设置新的手势密码".equals(text(modify, R.id.text_tip)));
		draw(modify, 1, 4, 7, 8);
		assertEquals("请再次输入新的手势密码", text(modify, R.id.text_tip));
		draw(modify, 1, 4, 7, 8);
		toast("修改手势密码成功");
		assertTrue(modify.isFinishing());
		// The new pattern 1,4,7,8 replaces the old one on the server.
		assertEquals("001478", server.gesturePassword("张三"));
	}
}
