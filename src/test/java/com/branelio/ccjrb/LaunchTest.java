/*
 * launch reads the launch intent, runs the splash screen for half a second of looper time and
 * returns the screen it starts next. Both tests use it to ask where a fresh start leads. The
 * second test taps through the guide, then reuses launch to check that a later start skips the
 * guide.
 */
package com.branelio.ccjrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.branelio.ccjrb.ui.activity.LauncherActivity;
import com.branelio.ccjrb.ui.activity.MainActivity;
import com.branelio.ccjrb.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Jobs 1 and 2: the launcher screen, the guide, and the guide's enter button. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** Launches the manifest's launcher activity and returns the class name of the screen it opens. */
	private static String launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails fast if the manifest's launcher entry is not the splash screen; a null launch
		// intent would throw here instead.
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// 500 ms of looper time must cover the splash delay; a longer delay leaves the splash
		// unfinished, and the assertion below fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstLaunchOpensTheGuide() {
		assertEquals(LauncherActivity.class.getName(), launch());
	}

	@Test
	public void guideButtonRecordsTheGuideAsSeenAndOpensMain() {
		LauncherActivity guide = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp);
		assertEquals(3, pager.getAdapter().getCount());
		// Moves to the last of the three pages, where the enter button is.
		pager.setCurrentItem(2);
		guide.findViewById(R.id.guide_btn).performClick();

		assertTrue(guide.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// Relaunching in the same test sees what the button stored, so the splash now goes
		// straight to the main screen.
		assertEquals(MainActivity.class.getName(), launch());
	}
}
