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
        // Must be non-null: every bridge method calls it without a check, so a null listener
        // throws on the first JS call.
        this.listener = viewListener;
        this.activity = activity;

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Full-screen application panel that never takes focus, with a 32-bit RGBA surface.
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
        listener.showToast(msg);
    }

    /**
     * 更新标题
     */
    @JavascriptInterface
    public void updataTitle(final String msg) {
        listener.showToast(msg);
    }

    /**
     * 跳转登录
     *
     * @param msg
     */
    @JavascriptInterface
    public void toLogin(final String msg) {
        listener.showError(msg);
    }

    /**
     * 获取会话信息
     *
     * @param msg
     */
    @JavascriptInterface
    public void getSessionInfo(final String msg) {
        listener.setTitle(msg);
    }

    /**
     * 获取联系人
     */
    @JavascriptInterface
    public void getContact(final String msg) {
        listener.setSubtitle(msg);
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void getShare(final String msg) {
        listener.showImage(msg);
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
                listener.showProgress(msg);
            }
        });
    }

    /**
     * 版本更新
     */
    @JavascriptInterface
    public void updateVersionAuto(final String msg1, final String msg2, final String msg3, final String msg4) {
        // The four JS arguments keep their order: msg1 to msg4 map one-to-one onto showDialog,
        // which runs on the main thread (its dialogs and toast need it).
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.showDialog(msg1, msg2, msg3, msg4);
            }
        });
    }

    /**
     * 获取版本号
     */
    @JavascriptInterface
    public int getAppVersionCode(final String msg) {
        return listener.parseCode(msg);
    }

    /**
     * 注销
     */
    @JavascriptInterface
    public void logOut() {
        // Takes no argument from JS; it only triggers showLoading.
        listener.showLoading();
    }

    /**
     * 选择手势密码
     */
    @JavascriptInterface
    public void selectGesturePassWord(String msg) {
        listener.navigateTo(msg);
    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    public void callPhone(String msg) {
        listener.openUrl(msg);
    }

    /**
     * 比较密码
     */
    @JavascriptInterface
    public void comparePass(String msg) {
        listener.saveValue(msg);
    }

    /**
     * 是否显示导航栏
     */
    @JavascriptInterface
    public void showNavigationBar(String msg) {
        listener.removeValue(msg);
    }

    /**
     * 清除缓存
     * @param msg
     */
    @JavascriptInterface
    public void clearCache(String msg) {
        listener.loadData(msg);
    }

    /**
     * 获取用户信息
     * @param msg
     */
    @JavascriptInterface
    public void getUserInfo(String msg) {
        listener.refreshView(msg);
    }

    /**
     * 加密接口
     */
    @JavascriptInterface
    public void getEncryption(String msg) {
        listener.updateStatus(msg);
    }

    /**
     * 页面加载完成
     */
    @JavascriptInterface
    public void loadFinished() {
        // Counterpart of logOut's showLoading; page script calls it once loading ends.
        listener.hideLoading();
    }

    /**
     * 操作按钮
     */
    @JavascriptInterface
    public void operBtn(final String msg) {
        listener.saveToken(msg);
    }

    /**
     * 隐藏键盘
     */
    @JavascriptInterface
    public void hideKeyBoard(String s) {
        listener.clearCache(s);
    }

}
