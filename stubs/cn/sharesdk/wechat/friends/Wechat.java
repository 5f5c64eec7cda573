package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** Stand-in for ShareSDK's Wechat platform: shares go to the app com.tencent.mm. */
public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context, NAME, "com.tencent.mm");
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
