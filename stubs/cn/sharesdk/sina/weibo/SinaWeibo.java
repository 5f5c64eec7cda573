package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** Stand-in for ShareSDK's SinaWeibo platform: shares go to the app com.sina.weibo. */
public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context, NAME, "com.sina.weibo");
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
