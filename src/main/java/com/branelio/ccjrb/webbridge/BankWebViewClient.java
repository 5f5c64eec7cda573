/*
 * A WebViewClient that keeps every navigation in the same WebView, reports load failures to the
 * handler as what = 9, and records the last finished URL in MainActivity.currentUrl. On a network
 * error it goes back in history when it can. Otherwise it shows an inline HTML page with a tip
 * chosen by the error code.
 */
package com.branelio.ccjrb.webbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branelio.ccjrb.ui.activity.MainActivity;

public class BankWebViewClient extends WebViewClient {
	private JsBridge bridge;
	private Context context;
	private Handler handler;
	private String logTag = "com.example.sujrb.webview-->BankWebViewClient";
	/**
	 * Both error callbacks write this field, and each builds a fresh Message before sending
	 * because a sent Message belongs to the queue.
	 */
	private Message message;
	public BankWebViewClient(Context context,Handler handler,JsBridge bridge) {
		this.context = context;
		this.handler = handler;
		this.bridge = bridge;
		Log.e("shouldOverrideUrlLoading---->", "BankWebViewClient：");
	}

	/**
	 * Loading the URL into the same view and returning true keeps links from opening outside this
	 * WebView.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.e(logTag + "shouldOverrideUrlLoading", url);
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {

		// what = 9 carries a failure text in obj, and the receiving handler decides how to present
		// it.
		this.message = new Message();
		this.message.what = 9;
		this.message.obj = "页面加载失败！";
		handler.sendMessage(this.message);
		// 证书校验失败时取消本次请求，不接受无效证书
		sslHandler.cancel();
		Log.e(logTag + "onReceivedSslError", "onReceivedSslError");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		String tips = null;
		// Known codes map to specific tips. Any other code, for example ERROR_FILE_NOT_FOUND,
		// falls to the default tip.
		switch (errorCode) {
			case WebViewClient.ERROR_BAD_URL:
				tips = "URL 格式错误!";
				break;
			case WebViewClient.ERROR_CONNECT:
				tips = "连接服务器失败!";
				break;
			case WebViewClient.ERROR_TIMEOUT:
				tips = "网络连接超时!";
				break;
			case WebViewClient.ERROR_HOST_LOOKUP:
				tips = "服务器绑定或代理失败!";
				break;
			case WebViewClient.ERROR_AUTHENTICATION:
				tips = "用户认证失败!";
				break;
			case WebViewClient.ERROR_PROXY_AUTHENTICATION:
				tips = "用户代理验证失败!";
				break;
			default:
				tips = "未知错误!";
		}

		// Unlike the SSL path, this message carries no obj, so a handler for what = 9 cannot rely
		// on one.
		message = new Message();
		message.what = 9;
		handler.sendMessage(message);
		// Going back returns the user to the last page in history. Only when there is no history
		// is the tip page rendered, using about:blank as its base URL.
		if (view.canGoBack()) {
			view.goBack();
		} else {
			view.loadDataWithBaseURL("about:blank",
					"<html><head></head><body>" + tips + "</body></html>", "text/html", "utf-8", null);
		}
		Log.e(logTag + "onReceivedError", "onReceivedError");
	}

	@Override
	public void onPageStarted(WebView view, final String url, Bitmap favicon) {
		Log.e("onPageStarted", url);
		super.onPageStarted(view, url, favicon);

	}

	@Override
	public void onPageFinished(WebView view, final String url) {

		// Requesting focus lets fields in the loaded page take keyboard input.
		view.requestFocus();
		// This static field is overwritten on every finished page, so it holds the most recent URL
		// from any WebView using this client.
		MainActivity.currentUrl = url;

		super.onPageFinished(view, url);
		
	}

	@Override
	public void onLoadResource(WebView view, String url) {

		Log.e("onLoadResource------------", "onLoadResource------------" + url);
		super.onLoadResource(view, url);

	}


	/**
	 * Passes the auth request straight to the platform default handling.
	 */
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

}
