package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's platform: a share goes to the platform's own app by an ACTION_SEND
 * Intent when that app is installed, and reports onComplete; otherwise it reports onError with a
 * {@link ClientNotExistException}.
 */
public class Platform {

	public static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private final String clientPackage;
	private PlatformActionListener listener;

	protected Platform(Context context, String name, String clientPackage) {
		this.context = context;
		this.name = name;
		this.clientPackage = clientPackage;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Here the install check, the Intent and the callback all run synchronously on the caller's
	 * thread, unlike ShareSDK, which calls the listener back from a worker thread. onCancel is
	 * never called here.
	 */
	public void share(ShareParams params) {
		try {
			context.getPackageManager().getPackageInfo(clientPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, new ClientNotExistException(name + " client is not installed"));
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(clientPackage).setType("text/plain")
				.putExtras(params.extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {
		final Bundle extras = new Bundle();

		public void setText(String text) {
			extras.putString(Intent.EXTRA_TEXT, text);
		}

		public void setTitle(String title) {
			extras.putString(Intent.EXTRA_SUBJECT, title);
		}

		public void setUrl(String url) {
			extras.putString("url", url);
		}

		public void setImageUrl(String imageUrl) {
			extras.putString("imageUrl", imageUrl);
		}

		public void setImageData(Bitmap imageData) {
			extras.putParcelable("imageData", imageData);
		}

		public void setShareType(int shareType) {
			extras.putInt("shareType", shareType);
		}
	}
}
