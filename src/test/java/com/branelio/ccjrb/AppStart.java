/*
 * Walks the app's screens one activity at a time. start builds each activity from an intent and
 * hands it to show, then polls the main looper for the next activity that one starts. show finds
 * the first ViewPager, if there is one. For each page it draws the decor view into a bitmap and
 * gathers the visible text through collectTexts, and currentPage narrows that text to the page in
 * view. The shots counter is shared across all screens, so file names sort in the order the
 * screens were reached.
 */
package com.branelio.ccjrb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: plays the phone's part under Robolectric and no more. It boots the app from its
 * manifest, launches the launcher activity and follows each activity that is started, printing
 * each screen it reaches and saving a screenshot of it under target/screens/ (each page of a
 * paged screen). Not part of the default test run: {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * The path is relative to the working directory, so the files land under the project when the
	 * test runs from its root.
	 */
	private final File screens = new File("target/screens");
	/**
	 * Counts screenshots across every activity so the two-digit prefix keeps files in visiting
	 * order; past 99 the prefix simply grows to three digits.
	 */
	private int shots = 0;

	@Test
	public void start() throws Exception {
		screens.mkdirs();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The walk ends when an activity starts nothing within the polling window, or when the
		// package manager returns no launch intent at all.
		while (intent != null) {
			// setup() takes the activity through its lifecycle to visible, so the decor view is
			// attached before show draws it.
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			show(activity);
			// Cleared so the loop below can tell whether this activity started anything.
			intent = null;
			// Polls up to 50 times at 100 ms of looper time each, giving an activity about 5 s to
			// start the next one, such as after a splash delay. It stops early once one appears.
			for (int i = 0; i < 50 && intent == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		ViewPager pager = find(root, ViewPager.class);
		// A screen without a pager counts as one page; with a pager, the adapter count gives the
		// number of shots.
		int pages = pager == null ? 1 : pager.getAdapter().getCount();
		for (int page = 0; page < pages; page++) {
			if (pager != null) {
				// Passing false skips the scroll animation, so the page is in place once the
				// looper idles.
				pager.setCurrentItem(page, false);
			}
			// Lets posted layout and page-change work run before the text is read and the view is
			// drawn.
			shadowOf(Looper.getMainLooper()).idle();
			List<String> texts = new ArrayList<String>();
			// With a pager only the page in view is read, because the pager also holds its
			// neighbouring pages as children.
			collectTexts(pager == null ? root : currentPage(pager), texts);
			File file = new File(screens, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
			// The decor view must already have a non-zero size, since createBitmap rejects a zero
			// width or height.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen " + activity.getClass().getSimpleName()
					+ (pager == null ? "" : " page " + (page + 1) + "/" + pages)
					+ " shows " + texts + " -> " + file);
		}
	}

	private static View currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// The page in view is the child whose left edge, less the pager's scroll offset, is
			// zero. For example, a 1080 px wide pager on page 2 has scrollX 2160, and the child
			// laid out at 2160 matches.
			if (child.getLeft() - pager.getScrollX() == 0) {
				return child;
			}
		}
		// Falls back to the whole pager if no child lines up exactly.
		return pager;
	}

	/**
	 * Searches depth-first with children in index order and the root itself included, returning
	 * the first match; the result is null when nothing matches.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collectTexts(View view, List<String> texts) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; buttons are TextViews, so their labels are collected too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
