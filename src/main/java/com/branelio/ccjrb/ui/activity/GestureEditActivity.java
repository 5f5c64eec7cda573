/*
 * Screen for setting a gesture password. The user draws a pattern twice. The first draw is stored
 * in password and shown on lockIndicator; a matching second draw is zero-padded to six characters,
 * saved locally and sent by RequestTask on a background thread. RequestTask reports back through
 * handler: code 2 means success, which marks the user as having a gesture set and closes the
 * screen. Code 1 covers a server refusal or a network failure; it shows the message and installs a
 * new gesture view that compares each redraw with the already padded password and retries.
 * isFirstDraw and password are shared state between the draw callbacks and the reset button.
 */
package com.branelio.ccjrb.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branelio.ccjrb.R;
import com.branelio.ccjrb.application.BaseApplication;
import com.branelio.ccjrb.b.AppConstants;
import com.branelio.ccjrb.util.PrefsHelper;
import com.branelio.ccjrb.view.GestureContentView;
import com.branelio.ccjrb.view.GestureDrawline;
import com.branelio.ccjrb.view.LockIndicator;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置手势密码界面
 *
 */
public class GestureEditActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Never assigned or read here; requests go through HttpURLConnection in RequestTask.
     */
    private static HttpClient httpClient = null;
    private TextView tipText;

    private FrameLayout gestureContainer;

    private GestureContentView gestureView;
    private LockIndicator lockIndicator;


    private TextView backText,usernameText;

    /**
     * true until the first valid pattern is drawn. After that, every later valid draw is compared
     * against password.
     */
    private boolean isFirstDraw = true;
    private String password = null;
    private TextView resetPasswordText;

    /**
     * Called from initViews, so every view here exists before initListeners attaches click
     * handlers.
     */
    private void setupViews() {

        lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        tipText = (TextView) findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        backText = (TextView) findViewById(R.id.text_back);
        resetPasswordText = (TextView) findViewById(R.id.text_reset_password);
        // Hidden until a first pattern is recorded, so reset is only offered once there is
        // something to reset.
        resetPasswordText.setVisibility(View.INVISIBLE);
        usernameText = (TextView) findViewById(R.id.text_username);

        gestureView = new GestureContentView(this, false, "",
                new GestureCallBack());
        // The gesture view attaches itself into gestureContainer rather than being found from the
        // layout.
        gestureView.setParentView(gestureContainer);

        setIndicatorPath("");
    }

    /**
     * An empty path clears the small indicator; a non-empty one shows the first pattern so the
     * user can repeat it.
     */
    private void setIndicatorPath(String path) {
        lockIndicator.setPath(path);
    }


    BaseApplication app;

    private class GestureCallBack implements GestureDrawline.OnPatternListener {

        @Override
        public void onPatternComplete(String path) {
            tipText.setText(Html.fromHtml("<font color='#F5F5F5'>绘制解锁图案</font>"));

            // A pattern shorter than four characters is rejected without touching isFirstDraw or
            // password.
            if (isValidPattern(path)) {
                if (isFirstDraw) {
                    resetPasswordText.setVisibility(View.VISIBLE);
                    password = path;
                    setIndicatorPath(path);
                    // The first draw is cleared at once, and the indicator keeps showing it.
                    gestureView.clearAfterDelay(0);
                } else if (path.equals(password)) {

                    gestureView.clearAfterDelay(0);

                    // Padded to six characters with leading zeros. For example, "1235" has n = 2
                    // and becomes "001235". A pattern of six or more is left as is. trim() does
                    // not change a string of zeros.
                    if(password.length() < 6){
                        String prefix = "";
                        int n = 6 - password.length();
                        for(int i=0;i<n;i++){
                            prefix = prefix +"0";
                        }
                        prefix =  prefix.trim();
                        password = prefix + password;
                    }
                    JSONObject paramJsonObject = new JSONObject();
                    try {
                        // This parse runs first in the try. If the stored session info is not
                        // valid JSON, it throws before any field is put. RequestTask's getString
                        // then fails, and the user sees the connection-failure toast.
                        JSONObject userJsonObject = new JSONObject(preferenceStore.getString(activity, AppConstants.sessionInfoKey,""));
                        paramJsonObject.put("newPassword", password);
                        paramJsonObject.put("roleType", preferenceStore.getString(activity, AppConstants.roleTypeKey,""));
                        paramJsonObject.put("userToken", preferenceStore.getString(activity, AppConstants.tokenKey,""));
                        // The padded password is saved locally before the server answers, so it is
                        // stored even if the request later fails.
                        preferenceStore.putString(activity, AppConstants.passwordKey, password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    app = (BaseApplication)getApplication();


                    //async task
                    new Thread(
                            new RequestTask(paramJsonObject,"https://service-portal.example/web/gesturePassword/setting")).start();

                } else {
                    // On a mismatch the first pattern stays in password, so the user only has to
                    // redraw the second one.
                    tipText.setText(Html.fromHtml("<font color='#F5F5F5'>与上一次绘制不一致，请重新绘制</font>"));
                    // 左右移动动画
                    Animation shakeAnimation = AnimationUtils.loadAnimation(
                            GestureEditActivity.this, R.anim.shake);
                    tipText.startAnimation(shakeAnimation);
                    // 保持绘制的线，1.3秒后清除
                    gestureView.clearAfterDelay(1300);
                }

                // Set after both the first draw and any later valid draw, so only the first valid
                // pattern becomes password until reset.
                isFirstDraw = false;
            } else {
                // Covers an empty path and paths of one to three characters.
                tipText.setText(Html.fromHtml("<font color='#F5F5F5'>至少连接4个点, 请重试</font>"));
                gestureView.clearAfterDelay(0);
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.text_back:
            Intent intent = new Intent(
                    "com.example.sujrb.activity.gestureeditactivity");
            intent.putExtra("action", "back");
            intent.putExtra("callback", getIntent().getStringExtra("callback"));
            sendBroadcast(intent);
            finish();
            break;
        case R.id.text_reset_password:
            // Reset returns the screen to its initial state: the indicator is cleared, isFirstDraw
            // is true again and password is empty.
            Toast.makeText(this, "重置手势密码成功，请重新设置手势密码",Toast.LENGTH_SHORT).show();
            tipText.setText(Html.fromHtml("<font color='#F5F5F5'>请绘制手势密码</font>"));
            gestureView.clearAfterDelay(0);
            setIndicatorPath("");
            isFirstDraw = true;
            password = "";
            break;
        }
    }

    // 判断连接点是否至少4个
    private boolean isValidPattern(String pattern) {
        // Each connected point adds one character to the path, so length 4 means at least four
        // points.
        return !TextUtils.isEmpty(pattern) && pattern.length() >= 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_edit;

    }

    @Override
    public void initViews() {
        // activity has to be set here because BaseActivity leaves it null and the preference reads
        // in the callbacks pass it as context.
        activity = GestureEditActivity.this;
        setupViews();
    }

    @Override
    public void initData() {
        // Runs after initViews, so usernameText is already bound. A missing name falls back to an
        // empty string after the greeting.
        usernameText.setText( "欢迎您，" + PrefsHelper.getInstance().getString(getApplicationContext(),AppConstants.nameCnKey,""));
    }

    @Override
    public void initListeners() {
        backText.setOnClickListener(this);
        resetPasswordText.setOnClickListener(this);
    }

    /**
     * Receives RequestTask results on the main thread. Case 1 carries a message in obj and
     * restarts drawing; case 2 is success.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:

                //手势密码错误
                Toast.makeText(GestureEditActivity.this, msg.obj+"", Toast.LENGTH_SHORT).show();

                // 设置手势解锁容器
                gestureView = new GestureContentView(GestureEditActivity.this,
                        false, "",
                        new GestureDrawline.OnPatternListener() {
                            @Override
                            public void onPatternComplete(String pattern) {

                                tipText.setText(Html
                                        .fromHtml("<font color='#F5F5F5'>绘制解锁图案</font>"));

                                if (isValidPattern(pattern)) {

                                    // The new pattern is padded the same way as password, e.g.
                                    // "1234" becomes "001234", so the two compare in the same
                                    // form.
                                    if (pattern.length() < 6) {
                                        String prefix = "";
                                        int n = 6 - pattern.length();
                                        for (int i = 0; i < n; i++) {
                                            prefix = prefix + "0";
                                        }
                                        prefix = prefix.trim();
                                        pattern = prefix + pattern;
                                    }

                                    if (pattern.equals(password)) {

                                        gestureView.clearAfterDelay(0);

                                        // password is already six or more characters here after
                                        // the earlier padding, so this block leaves it unchanged.
                                        if (password.length() < 6) {
                                            String prefix = "";
                                            int n = 6 - password.length();
                                            for (int i = 0; i < n; i++) {
                                                prefix = prefix + "0";
                                            }
                                            prefix = prefix.trim();
                                            password = prefix + password;
                                        }
                                        JSONObject paramJsonObject = new JSONObject();
                                        try {
                                            paramJsonObject.put("newPassword", password);
                                            // Unlike the first attempt, this payload has no
                                            // roleType, and RequestTask sends only newPassword and
                                            // userToken either way.
                                            paramJsonObject.put("userToken",preferenceStore.getString(activity, AppConstants.tokenKey,""));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        app = (BaseApplication)getApplication();
                                        // async task
                                        new Thread(new RequestTask(
                                                paramJsonObject,"https://service-portal.example/mo/gesturePassword/setting")).start();

                                    } else {
                                        tipText.setText(Html
                                                .fromHtml("<font color='#F5F5F5'>与上一次绘制不一致，请重新绘制</font>"));
                                        // 左右移动动画
                                        Animation shakeAnimation = AnimationUtils
                                                .loadAnimation(
                                                        GestureEditActivity.this,
                                                        R.anim.shake);
                                        tipText.startAnimation(shakeAnimation);
                                        // 保持绘制的线，1.3秒后清除
                                        gestureView.clearAfterDelay(1300);
                                    }

                                } else {
                                    tipText.setText(Html
                                            .fromHtml("<font color='#F5F5F5'>至少连接4个点, 请重试</font>"));
                                    gestureView.clearAfterDelay(0);
                                }
                            }
                        });
                // Attaching the new view here is what puts the retry pattern listener into the
                // container.
                gestureView.setParentView(gestureContainer);
                break;
            case 2:

                    Toast.makeText(GestureEditActivity.this, "设置成功", Toast.LENGTH_SHORT).show();

                    // The key is the Chinese name followed by the role type. For example, a name
                    // "A" with role "2" gives the key "A2", marking that user and role as having a
                    // gesture set.
                    String sharedPrefName =  preferenceStore.getString(activity, AppConstants.nameCnKey,"") +  preferenceStore.getString(activity,AppConstants.roleTypeKey,"");
                preferenceStore.putBoolean(getApplicationContext(), sharedPrefName ,true);
                    // The launching intent must carry an "index" extra here. Only "1" broadcasts
                    // success to the caller before finishing.
                    if (getIntent().getStringExtra("index").equals("1")) {
                        Intent intent = new Intent(
                                "com.example.sujrb.activity.gestureeditactivity");
                        intent.putExtra("action", "success");
                        intent.putExtra("callback", getIntent().getStringExtra("callback"));
                        sendBroadcast(intent);
                    }
                    finish();
                break;
            }

        }

    };

    /**
     * Runs on a plain thread, so it never touches views and reports only through handler messages.
     */
    private class RequestTask implements Runnable {
        JSONObject params;
        String url;

        public RequestTask(JSONObject params, String url) {
            this.params = params;
            this.url = url;
        }

        @Override
        public void run() {
            BufferedReader inbuffer = null;
            InputStream in = null;
            HttpURLConnection con = null;
            try {
                // Both values travel in the query string of a GET request. For example, password
                // "001235" gives a query starting "newPassword=001235&userToken=".
                String queryParams = "newPassword="
                        + params.getString("newPassword")
                        + "&userToken=" + params.getString("userToken");
                URL realURL = new URL(url + "?" + queryParams);
                con = (HttpURLConnection) realURL.openConnection();
                con.setRequestMethod("GET");
                // Waits up to 15 s to connect and 60 s for the response body.
                con.setConnectTimeout(15 * 1000);
                con.setReadTimeout(60 * 1000);
                con.connect();
                int responseCode = con.getResponseCode();
                // Only HTTP 200 reads the body. Any other status and any exception, including JSON
                // parse errors, yield the same connection-failure message.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    in = con.getInputStream();
                    inbuffer = new BufferedReader(new InputStreamReader(in,
                            "UTF-8"));
                    StringBuffer inStringBuffer = new StringBuffer();
                    String line = "";
                    while ((line = inbuffer.readLine()) != null) {
                        inStringBuffer.append(line).append("\r\n");
                    }
                    String result = inStringBuffer.toString();
                    Log.d(GestureEditActivity.class.getSimpleName(), "result:"
                            + result);
                    JSONObject resultObject = new JSONObject(result);
                    String code = resultObject.getString("code");
                    // The server reply is JSON whose "code" must be the string "1" for success;
                    // any other code is treated as a wrong gesture password.
                    if (code.equals("1")) {
                        Message msg = new Message();
                        msg.what =  2;
                        msg.obj = "手势密码设置成功";
                        handler.sendMessage(msg);
                    }else{
                        Message msg = new Message();
                        msg.what =  1;
                        msg.obj = "手势密码错误";
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(1, "连接服务器失败!"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, "连接服务器失败!"));
            } finally {
                // The reader, the stream and the connection are released in the finally block so
                // neither success nor failure leaves the connection open.
                if (inbuffer != null) {
                    try {
                        inbuffer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // TCAgent pause and resume are paired with the lifecycle so this screen's session is
        // tracked.
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }
}
