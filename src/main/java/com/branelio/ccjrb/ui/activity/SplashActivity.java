/*
 * Splash screen that waits 500 ms, then opens either LauncherActivity or MainActivity and finishes
 * itself. The choice depends on a value in the my_pref shared preferences and is posted to handler
 * as message 1001 or 1000. handleMessage runs on the main thread, starts the target and closes the
 * splash. The same handler also accepts message 1 (progress) and message 2 (install), which
 * downloadTask sends while copying an HTTP response into APK_PATH; installApk then opens that file
 * as an Android package archive.
 */
package com.branelio.ccjrb.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ProgressBar;

import com.branelio.ccjrb.R;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SplashActivity extends Activity {

    /**
     * Resolved from external storage once, when the class loads; APK_PATH is the file inside it
     * that downloadTask writes and installApk reads.
     */
    private static final String UPDATE_DIR = Environment.getExternalStorageDirectory() + "/update/";
    private static final String APK_PATH = UPDATE_DIR + "Demo.apk";
    private ProgressBar progressBar;
    /**
     * downloadTask keeps reading while this is false.
     */
    private boolean cancelled = false;
    /**
     * Percentage from 0 to 100, written by downloadTask and read in handler case 1.
     */
    int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        navigateAfterDelay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    /**
     * 判断是否是第一次启动面板界面
     */
    private boolean isFirstLaunch(Context context, String prefName) {
        // A null context or a null or empty prefName yields false, which sends the user to
        // MainActivity. prefName only gates this check; the file read is always my_pref.
        if (context == null || prefName == null || "".equalsIgnoreCase(prefName)) {
            return false;
        } else {
            SharedPreferences preferences = context.getSharedPreferences("my_pref",
                    Context.MODE_PRIVATE);
            String firstLaunch = preferences.getString("guide_activity", "");
            // Any stored value other than "false" (ignoring case) counts as a first launch,
            // including the "" default when the key is absent. For example, a stored "FALSE" gives
            // false, and nothing stored gives true.
            if (firstLaunch.equalsIgnoreCase("false")) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 延迟一段时间进入主界面
     */
    public void navigateAfterDelay() {
        // First launch posts 1001 (the guide), otherwise 1000 (main); both are delayed 500 ms so
        // the splash layout stays visible briefly.
        if (isFirstLaunch(SplashActivity.this, "my_pref")) {
            handler.sendEmptyMessageDelayed(1001, 500);
        } else {
            handler.sendEmptyMessageDelayed(1000, 500);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views and start activities even for messages sent from other threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    installApk();
                    break;
                case 1000:
                    // Finishing right after starting the target removes the splash from the back
                    // stack, so pressing back does not return to it.
                    intent.setClass(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                    break;
                case 1001:
                    intent.setClass(SplashActivity.this, LauncherActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Runnable downloadTask = new Runnable() {
        public void run() {
            try {
                URL url = new URL("http://...");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                File file = new File(UPDATE_DIR);
                // Creates the update directory on first use; mkdir makes only the last path
                // segment, so the external storage root must already exist.
                if (!file.exists()) {
                    file.mkdir();
                }
                File apk = new File(APK_PATH);
                FileOutputStream fos = new FileOutputStream(apk);
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    int numRead = is.read(buf);
                    count += numRead;
                    // Bytes read so far over the total length. For example, 512 of 2048 bytes
                    // gives (512/2048)*100 = 25; the float cast keeps integer division from
                    // yielding 0 until the end.
                    progress = (int) (((float) count / length) * 100);
                    handler.sendEmptyMessage(1);
                    // read returns -1 at end of stream, which ends the loop and posts message 2 so
                    // installApk runs on the handler's thread.
                    if (numRead <= 0) {
                        handler.sendEmptyMessage(2);
                        break;
                    }
                    fos.write(buf, 0, numRead);
                } while (!cancelled);
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private void installApk() {
        File apkfile = new File(APK_PATH);
        // Returns silently when the file is absent, for example when no download has written it.
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        startActivity(i);
    }
}
