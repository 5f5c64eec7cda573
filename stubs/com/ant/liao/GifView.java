package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stand-in for the GifView library (not served by any registry here): shows the GIF resource's
 * first frame at the size given to setShowDimension.
 */
public class GifView extends ImageView {

	public enum GifImageType {
		COVER
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}

	public void setShowDimension(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}

	/** Only the first frame is shown, so every type shows alike. */
	public void setGifImageType(GifImageType type) {
	}
}
