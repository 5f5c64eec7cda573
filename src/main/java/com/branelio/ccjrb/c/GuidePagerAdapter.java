/*
 * Feeds a fixed list of guide pages to a ViewPager, adding and removing each page view as the
 * pager asks. On the last page it wires the enter button. A tap records in preferences that the
 * guide was shown, then opens MainActivity and closes the guide activity.
 */
package com.branelio.ccjrb.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.branelio.ccjrb.R;
import com.branelio.ccjrb.ui.activity.MainActivity;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

	private List<View> pages;
	private Activity activity;

	public GuidePagerAdapter(List<View> pages, Activity activity) {
		this.pages = pages;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return pages != null ? pages.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so an identity comparison is enough.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pages.get(position));
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		container.addView(pages.get(position), 0);
		if (position == pages.size() - 1) {
			// Searches the whole container, so the first guide_btn among the attached pages is
			// used. If none exists, findViewById returns null and setOnClickListener throws
			// NullPointerException.
			ImageButton enterButton = (ImageButton) container
					.findViewById(R.id.guide_btn);
			enterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					markGuideShown();
					startMainActivity();
				}
			});
		}
		return pages.get(position);
	}

	private void startMainActivity() {
		Intent intent = new Intent();
		intent.setClass(activity, MainActivity.class);
		activity.startActivity(intent);
		// Finishing the guide keeps Back from returning to it.
		activity.finish();
	}

	private void markGuideShown() {
		final String guideActivity = "guide_activity";
		SharedPreferences preferences = activity.getSharedPreferences(
				"my_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		// Stores the text "false", not a boolean, and commit writes it before MainActivity starts.
		edit.putString(guideActivity, "false");
		edit.commit();
	}
}
