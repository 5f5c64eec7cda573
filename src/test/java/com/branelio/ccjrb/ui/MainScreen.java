/*
 * Builds MainActivity after resetting two static fields it reads, then finds the WebView and takes
 * the two JavaScript interface objects registered under SysClientJs and MsgJs. It waits for the
 * home URL to load, so every test starts from the same state. waitUntil drives the main looper one
 * task at a time and sleeps when the queue is empty, which lets work posted from background
 * threads arrive; idle only drains what is queued now. lastUrl and nextStarted read what the
 * shadows recorded.
 */
package com.branelio.ccjrb.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.branelio.ccjrb.R;
import com.branelio.ccjrb.ui.activity.MainActivity;
import com.branelio.ccjrb.webbridge.JsBridge;
import com.branelio.ccjrb.webbridge.SysClientBridge;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * MainActivity as the app opens it, past its welcome screen. The portal page's side is played
 * through the two interface objects that the WebView holds.
 */
public class MainScreen {

	/**
	 * The first URL the WebView loads; tab paths are appended to it exactly as it stands.
	 */
	public static final String HOME = "https://portal.example/mo?channel=android";

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final WebView webView;
	public final SysClientBridge sys;
	public final JsBridge msg;

	public MainScreen() {
		// Static fields outlive each activity, so they are reset before every build.
		MainActivity.loginRedirect = false;
		JsBridge.activeDialog = null;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = view(R.id.webview);
		sys = (SysClientBridge) shadowOf(webView).getJavascriptInterface("SysClientJs");
		msg = (JsBridge) shadowOf(webView).getJavascriptInterface("MsgJs");
		// Blocks until the home page load is recorded, failing after 10 s.
		waitUntil(() -> HOME.equals(lastUrl()));
	}

	/** Runs the main looper a task at a time, letting the app's own threads post to it, until the condition holds (10 s at most). */
	public static void waitUntil(BooleanSupplier condition) {
		waitUntil(condition, 10000);
	}

	public static void waitUntil(BooleanSupplier condition, long millis) {
		// Uses a wall-clock deadline rather than looper time, because sleeping passes real time
		// while the looper's clock moves only with the tasks it runs.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return;
			}
			// Runs one pending task and checks again at once; only an empty queue leads to the 20
			// ms sleep, which gives other threads time to post.
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				continue;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Reached only when the deadline passes with the condition still false.
		fail("condition not reached in " + millis + " ms");
	}

	/** Makes a page call as the WebView does, on a thread of its own, then runs what it posted. */
	public static void fromPage(Runnable call) {
		// The call runs off the main thread, and join waits for it to return before idle runs
		// whatever it posted.
		Thread bridge = new Thread(call);
		bridge.start();
		try {
			bridge.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	public void click(int id) {
		view(id).performClick();
		idle();
	}

	public String lastUrl() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	public Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	public void close() {
		// Takes the activity down through pause, stop and destroy, in that order.
		controller.pause().stop().destroy();
	}
}
