package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the WeChat SDK's factory: the handle asks the PackageManager for the WeChat app and
 * hands each message to that app by an ACTION_SEND Intent.
 */
public class WXAPIFactory {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	/**
	 * checkSignature and appId are ignored here, whereas the WeChat SDK checks WeChat's signature
	 * when asked. Only the appId given to registerApp reaches the Intent.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId;

			@Override
			public boolean registerApp(String appId) {
				registeredAppId = appId;
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE).setType("text/plain")
						.putExtra(Intent.EXTRA_SUBJECT, req.message.title)
						.putExtra(Intent.EXTRA_TEXT, req.message.description)
						.putExtra("webpageUrl", req.message.mediaObject.webpageUrl)
						.putExtra("thumbData", req.message.thumbData)
						.putExtra("scene", req.scene)
						.putExtra("transaction", req.transaction)
						.putExtra("appId", registeredAppId);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
