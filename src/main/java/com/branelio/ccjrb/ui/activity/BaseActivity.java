/*
 * Base for the app's screens. onCreate sets up the window, then asks the subclass for its layout
 * id and calls initViews, initListeners and initData in that order. Subclasses share the protected
 * preferenceStore and a network check, and must set activity themselves.
 */
package com.branelio.ccjrb.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.branelio.ccjrb.R;
import com.branelio.ccjrb.ui.dialog.WaitDialog;
import com.branelio.ccjrb.util.PrefsHelper;

/**
 * 界面baseActivity
 *
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Activity activity = null;
    protected WaitDialog dialogHelper = null;
    protected PrefsHelper preferenceStore = null;
    SharedPreferences sharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // setStatusBarColor exists from API 21 and only takes effect once the
        // system-bar-background flag has been added.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.firebrick));
        }
        // Assigned before the hooks run, so a subclass's initViews or initData can already read
        // preferences through it.
        preferenceStore = PrefsHelper.getInstance();
        initViews();
        initListeners();
        initData();
        // Opened after the hooks, so sharedPrefs is still null inside initViews, initListeners and
        // initData.
        sharedPrefs = getSharedPreferences("gesture_password " , MODE_PRIVATE);


    }

    /**
     * 网络是否可用
     */
    protected boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // A null active network counts as unavailable, and so does a network that exists but is
        // not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    public abstract void initListeners();

}
