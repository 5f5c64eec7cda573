/*
 * WebView subclass that installs its own WebChromeClient in both constructors. File-chooser
 * requests are forwarded to a FileChooserListener set through setCallBack. Geolocation prompts are
 * answered with a denial, and URLs opened in new windows are loaded in this view instead.
 * onTouchEvent nudges the scroll position on each touch-down before normal handling.
 */
package com.branelio.ccjrb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MYWebView extends WebView {

    /**
     * Null until setCallBack is called; without it, chooser requests are still claimed and nothing
     * here answers filePathCallback.
     */
    FileChooserListener fileChooserListener;

    public MYWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Runs after the field initializers, so chromeClient is already built when it is set.
        initChromeClient();
    }

    public MYWebView(Context context) {
        super(context);
        initChromeClient();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int scrollY = getScrollY();
            // Scrolls one pixel down and straight back, so the position ends unchanged but
            // scroll-change handling runs before the touch is processed.
            scrollTo(getScrollX(), getScrollY() + 1);
            scrollTo(getScrollX(), scrollY);
        }
        return super.onTouchEvent(event);
    }

    public void initChromeClient(){
        setWebChromeClient(chromeClient);
    }

    WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            Log.d(MYWebView.class.getSimpleName(), "onShowFileChooser");
            if(fileChooserListener != null){
                fileChooserListener.onFileChosen(filePathCallback);
            }
            // Returning true claims the request, so the listener must eventually pass a result (or
            // null) to filePathCallback.
            return true;
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Passing false for both allow and retain denies this origin now and does not remember
            // the choice.
            callback.invoke(origin, false, false);// 未经用户同意不授予定位权限
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
        @Override
        public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView.WebViewTransport transport = ( WebView.WebViewTransport )resultMsg.obj;
            // 新窗口由一个临时WebView承接，其地址在当前页面打开（父WebView不能承接自己的弹窗）
            WebView popup = new WebView(view.getContext());
            popup.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView popupView, String url) {
                    // Any URL the popup tries to load goes to the parent view and the popup itself
                    // loads nothing, so a link opening a new window opens in place.
                    view.loadUrl(url);
                    return true;
                }
            });
            transport.setWebView( popup );
            // Sending resultMsg hands the popup back to WebView; returning true confirms that a
            // window was created.
            resultMsg.sendToTarget();

            return true;
        }
    };

    public interface FileChooserListener{
        void onFileChosen(ValueCallback<Uri[]> filePathCallback);
    }

    public void setCallBack(FileChooserListener fileChooserListener){
        this.fileChooserListener = fileChooserListener;
    }
}
