/*
 * Subclasses the platform WebChromeClient, and its constructor takes the hosting activity.
 */
package com.branelio.ccjrb.webbridge;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * WebView的WebChromeClient
 */
public class ChromeClient extends WebChromeClient {
	public ChromeClient(Activity activity) {
	}
}
