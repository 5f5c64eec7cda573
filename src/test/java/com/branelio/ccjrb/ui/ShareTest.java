/*
 * Drives the share flow under Robolectric: a main screen gets a share payload and a title bar
 * whose right button is the share action, the button is clicked, and the started Intent must open
 * CustomShareActivity with the payload as its params extra. Each test builds a fresh board from
 * that Intent, taps one button, and checks the next started Intent and the latest toast. Client
 * apps are faked by adding package records to the shadow PackageManager, so the stub platforms
 * find them or miss them.
 */
package com.branelio.ccjrb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.branelio.ccjrb.R;
import com.branelio.ccjrb.ui.activity.CustomShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the page's share, the share button and the share board. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private Intent openBoard;

	@Before
	public void openTheBoardFromTheShareButton() {
		MainScreen screen = new MainScreen();
		screen.sys.getShare("{\"url\":\"/product/1\"}");
		screen.sys.updateTitleBar("{\"title\":\"产品详情\",\"left\":\"1\",\"right\":\"@share\"}");
		MainScreen.idle();
		screen.click(R.id.share_text);
		openBoard = screen.nextStarted();
		assertEquals(CustomShareActivity.class.getName(), openBoard.getComponent().getClassName());
		assertEquals("{\"url\":\"/product/1\"}", openBoard.getStringExtra("params"));
		// The screen is closed once the Intent is captured, and each test rebuilds the board from
		// openBoard alone.
		screen.close();
	}

	private CustomShareActivity board() {
		// setup() takes the activity through create, start and resume, so its buttons are laid out
		// and clickable.
		return Robolectric.buildActivity(CustomShareActivity.class, openBoard).setup().get();
	}

	private static void install(CustomShareActivity board, String packageName) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = packageName;
		// Adding the package to the shadow PackageManager makes getPackageInfo succeed, and that
		// call is the install check the WeChat and ShareSDK stubs both use.
		shadowOf(board.getPackageManager()).installPackage(app);
	}

	private static Intent tap(CustomShareActivity board, int id) {
		board.findViewById(id).performClick();
		MainScreen.idle();
		// This returns null when the tap started nothing, as happens when the client app is
		// missing.
		return shadowOf(board).getNextStartedActivity();
	}

	@Test
	public void weChatFriendsAndMomentsGoToWeChatWhenItIsInstalled() {
		CustomShareActivity board = board();
		assertNull(tap(board, R.id.wechat));
		assertEquals("没有安装微信客户端，请先下载!", ShadowToast.getTextOfLatestToast());

		install(board, "com.tencent.mm");
		Intent friends = tap(board, R.id.wechat);
		assertEquals("com.tencent.mm", friends.getPackage());
		assertEquals("https://service-portal.example/mo/html/download.html", friends.getStringExtra("webpageUrl"));
		assertEquals("示例应用", friends.getStringExtra(Intent.EXTRA_SUBJECT));
		// Scene 0 is WXSceneSession and the moments button sends 1, WXSceneTimeline.
		assertEquals(0, friends.getIntExtra("scene", -1));
		assertEquals(1, tap(board, R.id.wechat_circle).getIntExtra("scene", -1));
	}

	@Test
	public void weiboSharesThroughItsAppOrReportsItMissingAndCancelCloses() {
		CustomShareActivity board = board();
		assertNull(tap(board, R.id.sinaWeibo));
		assertEquals("ClientNotExistException", ShadowToast.getTextOfLatestToast());

		install(board, "com.sina.weibo");
		Intent weibo = tap(board, R.id.sinaWeibo);
		assertEquals("com.sina.weibo", weibo.getPackage());
		assertTrue(weibo.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://service-portal.example/mo/html/download.html"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(board.isFinishing());

		// Cancel is checked on a second board built from the same Intent, because the first board
		// has already finished.
		CustomShareActivity cancelled = board();
		tap(cancelled, R.id.cancel_btn);
		assertTrue(cancelled.isFinishing());
	}
}
