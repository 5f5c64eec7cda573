package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for ShareSDK (not served by any registry here): hands each share to the platform's
 * own app, see {@link Platform#share}.
 */
public class ShareSDK {

	private static Context appContext;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	/** Nothing is held between shares, so there is nothing to release. */
	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat(appContext);
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(appContext);
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(appContext);
		}
		return null;
	}
}
