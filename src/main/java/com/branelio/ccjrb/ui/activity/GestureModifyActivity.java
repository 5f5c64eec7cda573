/*
 * Lets a user change the gesture unlock pattern in two stages that share state through the
 * activity's fields. In the first stage (isResetMode true) a drawn pattern is sent to a
 * verification endpoint. In the second stage the user draws a new pattern twice, and the matching
 * pair goes to a setting endpoint. Patterns reach onGestureComplete from GestureContentView's
 * listener, and SubmitGestureTask sends each request on a new thread. Results return to the main
 * thread through handler, whose message codes rebuild the board after a failure (1), switch stage
 * (2) or close the screen (3). The back link broadcasts a back action, passes along the caller's
 * callback extra, and finishes.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GestureModifyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the first new pattern as a preview; it stays invisible until the server accepts the
     * current gesture (handler case 2).
     */
    private LockIndicator lockIndicator;
    private TextView tipText;
    private FrameLayout gestureContainer;
    private GestureContentView gestureContentView;
    /**
     * In the new-gesture stage, true means the next accepted draw is the first of the pair;
     * onGestureComplete clears it after every second-stage draw and the reset link sets it again.
     */
    private boolean isFirstInput = true;
    /**
     * Holds the zero-padded pattern being verified, or the first new pattern awaiting
     * confirmation; emptied whenever the new-gesture stage starts or restarts.
     */
    private String gesturePassword = null;
    private static HttpClient httpClient = null;
    private TextView backText;
    private TextView resetPasswordText;
    private TextView usernameText;
    /**
     * True while the current gesture still has to be verified; handler case 2 sets it false, and
     * SubmitGestureTask copies it when built to choose the query format and the reply code.
     */
    private boolean isResetMode = true;//是否是重置手势密码的模式
    BaseApplication application;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_modify;
    }

    @Override
    public void initViews() {
        activity = this;
        setupViews();
    }

    @Override
    public void initData() {
        // Greets the user with the display name stored under nameCnKey, or an empty name if none
        // is saved.
        usernameText.setText("欢迎您，" + PrefsHelper.getInstance().getString(getApplicationContext(), AppConstants.nameCnKey, ""));
    }

    @Override
    public void initListeners() {
        backText.setOnClickListener(this);
        resetPasswordText.setOnClickListener(this);
    }

    private void setupViews() {
        lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        lockIndicator.setVisibility(View.INVISIBLE);
        tipText = (TextView) findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        backText = (TextView) findViewById(R.id.text_back);
        resetPasswordText = (TextView) findViewById(R.id.text_reset_password);
        // Hidden until the first new pattern is drawn, so restarting the pair is only offered in
        // the second stage.
        resetPasswordText.setVisibility(View.INVISIBLE);
        usernameText = (TextView) findViewById(R.id.text_username);
        tipText.setText(Html.fromHtml("<font color='#F5F5F5'>请输入手势密码，以验证身份</font>"));
        // Every completed pattern from the board is routed to onGestureComplete, which holds all
        // stage logic.
        gestureContentView = new GestureContentView(this, false, "", new GestureDrawline.OnPatternListener() {

            @Override
            public void onPatternComplete(String password) {
                onGestureComplete(password);
            }
        });
        // 设置手势解锁显示到哪个布局里面
        gestureContentView.setParentView(gestureContainer);
        setIndicatorPath("");
    }

    /**
     * ----设置要绘图的点集合
     *
     * @param path
     */
    private void setIndicatorPath(String path) {
        // Called with an empty string at setup and on reset, and with the first new pattern in the
        // second stage.
        lockIndicator.setPath(path);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_back:
                // Reports a user exit to whatever listens for this action, echoing the callback
                // extra this screen was started with.
                Intent intent = new Intent("com.example.sujrb.activity.gestureeditactivity");
                intent.putExtra("action", "back");
                intent.putExtra("callback", getIntent().getStringExtra("callback"));
                sendBroadcast(intent);
                finish();
                break;
            case R.id.text_reset_password:
                tipText.setText(Html.fromHtml("<font color='#F5F5F5'>请设置新的手势密码</font>"));
                // Restarts the new-gesture pair: clears board and preview, marks the next draw as
                // the first and discards the stored first pattern; isResetMode is forced false,
                // although the link is only visible in that stage.
                gestureContentView.clearAfterDelay(0);
                setIndicatorPath("");
                isResetMode = false;
                isFirstInput = true;
                gesturePassword = "";
                break;
            default:
                break;
        }
    }


    private boolean isValidGesture(String gestureStr) {
        // Rejects null, empty and any pattern shorter than 4 characters; for example "123" fails
        // and "1235" passes.
        if (TextUtils.isEmpty(gestureStr) || gestureStr.length() < 4) {
            return false;
        }
        return true;
    }

    /**
     * ---校验手势密码
     *
     * @param inputPassword
     */
    private void onGestureComplete(String inputPassword) {

        // Short patterns are refused before any stage logic runs, so they neither change
        // isFirstInput nor reach the server; the board clears immediately.
        if (!isValidGesture(inputPassword)) {
            tipText.setText(Html.fromHtml("<font color='#F5F5F5'>至少连接4个点, 请重试</font>"));
            gestureContentView.clearAfterDelay(0);
            return;
        }


        //重置手势密码
        if (isResetMode) {
            // The verification stage makes no local comparison; only the server's reply decides
            // whether the gesture is correct.
            gesturePassword = inputPassword;
            gestureContentView.clearAfterDelay(0);
            // Left-pads with zeros to 6 characters: "1235" gives num 2 and becomes "001235".
            // Patterns of 6 or more are sent as drawn, and the setting stage pads the same way.
            if (gesturePassword.length() < 6) {
                int num = 6 - gesturePassword.length();
                String str = "";
                for (int i = 0; i < num; i++) {
                    str = str + "0";
                }
                gesturePassword = str.trim() + gesturePassword;
            }
            //jesonbjet中传递 userToken 和 gesturepassword 密码
            JSONObject js = new JSONObject();
            // If anything here throws, js is left without one or both keys; SubmitGestureTask's
            // getString then fails and the user sees the connection-failure toast from handler
            // case 1.
            try {
                JSONObject sessionInfo = new JSONObject(preferenceStore.getString(activity, AppConstants.sessionInfoKey, ""));
                js.put("gesturePassword", gesturePassword);
                js.put("userToken", preferenceStore.getString(activity, AppConstants.tokenKey, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            application = (BaseApplication) getApplication();
            // Nothing waits for this thread; its outcome arrives later as handler message 2 on
            // success or 1 on any failure.
            new Thread(new SubmitGestureTask(js, "https://gesture.backend.example/web/gesturePassword/verificationGesturePassword")).start();


        } else {
            // First draw of the pair: it is stored unpadded, shown in the preview, and the reset
            // link appears.
            if (isFirstInput) {
                resetPasswordText.setVisibility(View.VISIBLE);
                gesturePassword = inputPassword;
                setIndicatorPath(inputPassword);
                gestureContentView.clearAfterDelay(0);
                tipText.setText(Html
                        .fromHtml("<font color='#F5F5F5'>请再次输入新的手势密码</font>"));
            } else if (inputPassword.equals(gesturePassword)) {
                //完成新密码的输入
                //jesonbjet中传递 userToken 和 gesturepassword 密码
                gestureContentView.clearAfterDelay(0);
                // Pads the confirmed pattern as in the verification stage, e.g. "12345" gets num 1
                // and becomes "012345".
                if (gesturePassword.length() < 6) {
                    int num = 6 - gesturePassword.length();
                    String str = "";
                    for (int i = 0; i < num; i++) {
                        str = str + "0";
                    }
                    gesturePassword = str.trim() + gesturePassword;
                }
                JSONObject js = new JSONObject();
                try {
                    JSONObject sessionInfo = new JSONObject(preferenceStore.getString(activity, AppConstants.sessionInfoKey, ""));
                    js.put("gesturePassword", gesturePassword);
                    js.put("userToken", preferenceStore.getString(activity, AppConstants.tokenKey, ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                application = (BaseApplication) getApplication();
                // A successful save comes back as handler message 3, which closes the screen.
                new Thread(new SubmitGestureTask(js, "https://gesture.backend.example/web/gesturePassword/setting")).start();
            } else {
                // On a mismatch the first pattern is kept, so the next draw is compared with it
                // again; the wrong lines stay visible for 1.3 s.
                tipText.setText(Html.fromHtml("<font color='#F5F5F5'>与上一次绘制不一致，请重新绘制</font>"));
                // 左右移动动画
                Animation shakeAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.shake);
                tipText.startAnimation(shakeAnimation);
                // 保持绘制的线，1.3秒后清除
                gestureContentView.clearAfterDelay(1300L);
            }
            // Runs after every second-stage draw that passed the length check, so only the first
            // accepted draw after entering the stage or tapping reset counts as a first input.
            isFirstInput = false;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the activity, the main thread, and its cases may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Any failure of either request, with the toast text in obj. A fresh
                // GestureContentView is built and attached to the container; the stage,
                // isFirstInput and gesturePassword are left as they were.
                case 1:
                    Toast.makeText(GestureModifyActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    //密码错误需要将整个拖动重来
                    gestureContentView = new GestureContentView(GestureModifyActivity.this, false, "",
                            new GestureDrawline.OnPatternListener() {

                                @Override
                                public void onPatternComplete(String password) {
                                    onGestureComplete(password);
                                }
                            });
                    // 设置手势解锁显示到哪个布局里面
                    gestureContentView.setParentView(gestureContainer);
                    break;
                // Current gesture accepted. The screen moves to the new-gesture stage with an
                // empty stored pattern. isFirstInput is still true from the start, so the next
                // draw begins the pair.
                case 2:
                    tipText.setText(Html.fromHtml("<font color='#F5F5F5'>登录成功，请设置新的手势密码</font>"));
                    Animation shakeAnimation = AnimationUtils.loadAnimation(GestureModifyActivity.this,
                            R.anim.shake);
                    tipText.startAnimation(shakeAnimation);
                    // 保持绘制的线，1.3秒后清除
                    gestureContentView.clearAfterDelay(1300L);
                    lockIndicator.setVisibility(View.VISIBLE);
                    isResetMode = false;
                    gesturePassword = "";
                    break;
                // The new gesture is saved on the server, and closing the screen ends the flow.
                case 3:
                    Toast.makeText(GestureModifyActivity.this, "修改手势密码成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onDestroy() {
        // A SubmitGestureTask that is already running keeps the mode it copied at construction, so
        // this does not change how its reply is read.
        isResetMode = true;
        super.onDestroy();
    }

    /**
     * 提交手势密码，并根据参数判断是提交校验（修改手势密码时要进行）还是设置手势密码
     */
    private class SubmitGestureTask implements Runnable {
        JSONObject params;
        String url;
        boolean resetMode = isResetMode;// 创建时的模式，不受其他请求结果影响

        public SubmitGestureTask(JSONObject params, String url) {
            this.params = params;
            this.url = url;
        }

        @Override
        public void run() {
            try {
                String query;
                //url后的参数不一样
                if (resetMode) {
                    query = "userToken="
                            + params.getString("userToken")
                            + "&gesturePassword="
                            + params.getString("gesturePassword");
                } else {
                    query = "newPassword="
                            + params.getString("gesturePassword")
                            + "&userToken="
                            + params.getString("userToken");
                }
                URL requestUrl = new URL(url + "?" + query);
                // Logs only the endpoint, not the query that carries the token and pattern.
                Log.d(GestureModifyActivity.class.getSimpleName(), "URL:" + url);
                HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
                urlConnection.setRequestMethod("GET");// 设置请求方式
                urlConnection.setConnectTimeout(15000);// 设置连接时间
                urlConnection.setReadTimeout(60000);// 设置读取时间
                urlConnection.connect();
                // Only HTTP 200 is read; any other status is shown as a connection failure through
                // message 1.
                if (urlConnection.getResponseCode() == 200) {// 如果返回值正常，数据在网络中是以流的形式得到服务器发送的信息
                    InputStream is = urlConnection.getInputStream();// 从Url Connection中获取输入流
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuffer sb = new StringBuffer();
                    String tempStr;
                    // Lines are rejoined with CRLF, which the JSON parser treats as whitespace.
                    while ((tempStr = reader.readLine()) != null) {
                        sb.append(tempStr);
                        sb.append("\r\n");
                    }
                    tempStr = sb.toString();
                    JSONObject obj = new JSONObject(tempStr);
                    String stateCode = obj.getString("code");
                    // code "1" means success; the reply code then follows the copied mode, 2 after
                    // verification and 3 after setting. Any other code is reported as a wrong
                    // gesture.
                    if (stateCode.equals("1")) {
                        Message message = new Message();
                        if (resetMode) {
                            message.what = 2;
                        } else {
                            message.what = 3;
                        }
                        message.obj = "登陆成功";
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = "手势密码错误";
                        handler.sendMessage(message);
                    }

                } else {
                    handler.sendMessage(handler.obtainMessage(1, "连接服务器失败!"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, "连接服务器失败!"));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards pause and resume to TCAgent alongside the base activity's own handling.
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

}
