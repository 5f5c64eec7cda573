/*
 * Prepares a WebView for the app's H5 pages. It registers the two JavaScript bridges, blocks file
 * access, sets a background, installs the page and chrome clients, enables JavaScript and switches
 * caching and storage off. setupWebView is the entry point and calls configureCache last, with a
 * webCache folder under the app's files directory. configureCache's settings therefore win over
 * any earlier cache-related ones. decodeRawBitmap decodes a resource into a compact RGB_565
 * bitmap.
 */
package com.branelio.ccjrb.webbridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;

import com.branelio.ccjrb.R;
import com.branelio.ccjrb.d.Marker;
import com.branelio.ccjrb.d.ViewBridge;

/**
 * <p>
 * 初始化WEBVIEW参数
 *
 */
public class WebViewSetup {
    public static void setupWebView(WebView view, Activity activity,
                                    Handler handler, ViewBridge viewListener, Marker marker) {
        final SysClientBridge client = new SysClientBridge(activity, handler, viewListener, view);
        // The same msgJs is handed to BankWebViewClient below, so the page client and the
        // script-facing object share one instance.
        JsBridge msgJs = new JsBridge(view, activity, marker, handler);
        // SysClientJs and MsgJs become global object names in page scripts; renaming either breaks
        // the pages' calls.
        view.addJavascriptInterface(client, "SysClientJs");// JS调用原生的功能
        view.addJavascriptInterface(msgJs, "MsgJs");

        view.setHorizontalScrollBarEnabled(false);// 取消横向滚动条
        view.setVerticalScrollBarEnabled(false);// 取消纵向滚动条
        view.getSettings().setAllowFileAccess(false);// 禁止访问文件
        // API 16 is the release where these two file-URL settings appeared.
        if (Build.VERSION.SDK_INT >= 16) {
            view.getSettings().setAllowFileAccessFromFileURLs(false); // 禁用JS通过"file://..."嵌入到html的本地文件
            view.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        view.setBackgroundColor(activity.getResources().getColor(R.color.white));

        decodeRawBitmap(activity, R.drawable.web_bg);
        // Replaces the white background colour set above as the view's background drawable.
        view.setBackgroundResource(R.drawable.web_bg);
        view.setWebViewClient(new BankWebViewClient(activity, handler, msgJs));
        view.setWebChromeClient(new ChromeClient(activity));
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setNeedInitialFocus(false);
        view.getSettings().setSavePassword(false);
        view.getSettings().setDefaultTextEncodingName("UTF-8");
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setDefaultFontSize(18);
        // 8 * 1024 * 1024 = 8,388,608 bytes, though configureCache then switches the app cache
        // off.
        view.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);// 最大缓存8M
        String cacheDirPath = activity.getFilesDir().getAbsolutePath() + "/webCache";
        configureCache(cacheDirPath, view);
    }

    public static void configureCache(String path, WebView view) {
        // 设置WebView不使用缓存
        view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // With DOM storage off, pages have no localStorage or sessionStorage.
        view.getSettings().setDomStorageEnabled(false);
        view.getSettings().setAppCachePath(path);
        view.getSettings().setDatabasePath(path);
        view.getSettings().setAllowFileAccess(false);
        view.getSettings().setAppCacheEnabled(false);
        view.getSettings().setDatabaseEnabled(false);
    }

    public static Bitmap decodeRawBitmap(Context context, int id) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 drops alpha and uses 2 bytes per pixel instead of 4, so a 100 x 100 image takes
        // 20,000 bytes.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // These two flags let older platforms reclaim the pixel memory; newer ones ignore them.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(id);
        // decodeStream returns null for data it can't decode, and that null is returned to the
        // caller.
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            // A failure to close is only printed; the decoded bitmap is still returned.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
