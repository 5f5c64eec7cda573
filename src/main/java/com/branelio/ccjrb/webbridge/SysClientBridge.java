/*
 * Exposes methods to page JavaScript, which WebViewSetup registers as the SysClientJs object, and
 * forwards each call to the ViewBridge listener with its string argument unchanged. Most methods
 * run the listener on the WebView's bridge thread and return at once. updateVersion and
 * updateVersionAuto instead post the listener call to the activity's UI thread. getAppVersionCode
 * is the one method that hands a value back to the script.
 */
package com.branelio.ccjrb.webbridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.branelio.ccjrb.d.ViewBridge;

/**
 * 类描述：H5与Android交互接口
 *@className:SysClientBridge
 */
public class SysClientBridge {
    private String className = this.getClass().getName();

    /**
     * Set by the constructor; every bridged method dereferences it, so a null viewListener makes
     * each script call throw.
     */
    private ViewBridge listener = null;
    private Activity activity;

    WindowManager windowManager = null;
    WindowManager.LayoutParams layoutParams = null;

    /**
     * @param activity
     * @param handler
     * @param viewListener
     * @param webview
     */
    public SysClientBridge(Activity activity, Handler handler, ViewBridge viewListener, WebView webview) {
        this.listener = viewListener;
        this.activity = activity;

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // A full-screen application panel layout; FLAG_NOT_FOCUSABLE keeps key input with the
        // window beneath, and RGBA_8888 allows translucent pixels.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
    }
    /**
     * 更新标题栏
     *
     * @param msg
     */
    @JavascriptInterface
    public void updateTitleBar(final String msg) {
        listener.updateTitleBar(msg);
    }

    /**
     * 更新标题
     */
    @JavascriptInterface
    public void updataTitle(final String msg) {
        // Routes to the same listener method as updateTitleBar, so scripts that use either name
        // get the same result.
        listener.updateTitleBar(msg);
    }

    /**
     * 跳转登录
     *
     * @param msg
     */
    @JavascriptInterface
    public void toLogin(final String msg) {
        listener.toLogin(msg);
    }

    /**
     * 获取会话信息
     *
     * @param msg
     */
    @JavascriptInterface
    public void getSessionInfo(final String msg) {
        listener.getSessionInfo(msg);
    }

    /**
     * 获取联系人
     */
    @JavascriptInterface
    public void getContact(final String msg) {
        listener.getContact(msg);
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void getShare(final String msg) {
        listener.getShare(msg);
    }

    /**
     * 版本更新
     */
    @JavascriptInterface
    public void updateVersion(final String msg) {
        // 页面在WebView的桥接线程调用，对话框须在主线程创建
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Runnable runs after the bridge call has returned, so the script gets no
                // result and sees no exception from the listener.
                listener.updateVersion(msg);
            }
        });
    }

    /**
     * 版本更新
     */
    @JavascriptInterface
    public void updateVersionAuto(final String version, final String appUrl, final String forceUpdate, final String showLatest) {
        // 对话框和提示须在主线程创建
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All four values reach the listener as the raw strings the page sent; any parsing
                // of forceUpdate or showLatest is up to the listener.
                listener.updateVersionAuto(version, appUrl, forceUpdate, showLatest);
            }
        });
    }

    /**
     * 获取版本号
     */
    @JavascriptInterface
    public int getAppVersionCode(final String msg) {
        // Runs synchronously on the bridge thread, and the int reaches the calling script as a
        // JavaScript number.
        return listener.getAppVersionCode(msg);
    }

    /**
     * 注销
     */
    @JavascriptInterface
    public void logOut() {
        // Takes no argument, so the page calls it with none.
        listener.logOut();
    }

    /**
     * 选择手势密码
     */
    @JavascriptInterface
    public void selectGesturePassWord(String msg) {
        listener.selectGesturePassWord(msg);
    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    public void callPhone(String msg) {
        listener.callPhone(msg);
    }

    /**
     * 比较密码
     */
    @JavascriptInterface
    public void comparePass(String msg) {
        listener.comparePass(msg);
    }

    /**
     * 是否显示导航栏
     */
    @JavascriptInterface
    public void showNavigationBar(String msg) {
        listener.showNavigationBar(msg);
    }

    /**
     * 清除缓存
     * @param msg
     */
    @JavascriptInterface
    public void clearCache(String msg) {
        listener.clearCache(msg);
    }

    /**
     * 获取用户信息
     * @param msg
     */
    @JavascriptInterface
    public void getUserInfo(String msg) {
        listener.getUserInfo(msg);
    }

    /**
     * 加密接口
     */
    @JavascriptInterface
    public void getEncryption(String msg) {
        listener.getEncryption(msg);
    }

    /**
     * 页面加载完成
     */
    @JavascriptInterface
    public void loadFinished() {
        // The page calls this once its content has loaded; the listener decides what follows.
        listener.loadFinished();
    }

    /**
     * 操作按钮
     */
    @JavascriptInterface
    public void operBtn(final String msg) {
        // Passes the page's button description through as one string.
        listener.operBtn(msg);
    }

    /**
     * 隐藏键盘
     */
    @JavascriptInterface
    public void hideKeyBoard(String msg) {
        listener.hideKeyBoard(msg);
    }

}
