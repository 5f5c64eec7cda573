/*
 * Unlocks the app by gesture and routes every step through one main-thread handler.
 * GestureContentView is given that handler, and case 0 reads the drawn pattern from msg.obj. It
 * pads the pattern, pairs it with the stored username and starts LoginTask on a new thread.
 * LoginTask replies with case 3 on success or case 4 on rejection. Success saves the login data to
 * preferences and broadcasts it with a success action. Three rejections broadcast an error action,
 * and both links broadcast a back action. The back key is disabled, so the screen is only left
 * through one of these broadcasts.
 */
package com.branelio.ccjrb.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branelio.ccjrb.R;
import com.branelio.ccjrb.application.BaseApplication;
import com.branelio.ccjrb.b.AppConstants;
import com.branelio.ccjrb.e.EventLogger;
import com.branelio.ccjrb.view.GestureContentView;
import com.branelio.ccjrb.view.GestureDrawline;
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


public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener {

    private TextView tipText;
    private FrameLayout gestureContainer;
    private GestureContentView gestureContentView;
    private TextView forgetGestureText, otherAccountText, greetingText;
    private static HttpClient httpClient = null;
    BaseApplication application;
    /**
     * Last pattern read in handler case 0, after padding.
     */
    String inputPassword = "";
    /**
     * Attempts left; each case-4 reply takes one, and reaching 0 ends the screen with an error
     * broadcast.
     */
    private int errorTimeCount = 3;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_verify;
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
        greetingText.setText("欢迎您，" + preferenceStore.getString(activity, AppConstants.nameCnKey, ""));
    }

    @Override
    public void initListeners() {
        bindClickListeners();
    }

    private void setupViews() {
        tipText = (TextView) findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        forgetGestureText = (TextView) findViewById(R.id.text_forget_gesture);
        otherAccountText = (TextView) findViewById(R.id.text_other_account);
        greetingText = (TextView) findViewById(R.id.text_verify_username);

        forgetGestureText.setOnClickListener(this);
        otherAccountText.setOnClickListener(this);

        // The view is handed the handler and the listener body is empty, so drawn patterns are
        // handled in handler case 0 rather than in the listener.
        gestureContentView = new GestureContentView(this, true, handler,
                new GestureDrawline.OnPatternListener() {

                    @Override
                    public void onPatternComplete(String password) {

                    }
                });
        // 设置手势解锁显示到哪个布局里面
        gestureContentView.setParentView(gestureContainer);
    }


    private void bindClickListeners() {
        forgetGestureText.setOnClickListener(this);
        otherAccountText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No break: forgetting the gesture takes the same path as switching account,
            // broadcasting "back" and closing.
            case R.id.text_forget_gesture:


            case R.id.text_other_account:

                Intent intent = new Intent("com.example.sujrb.activity.gestureverifyactivity");
                intent.putExtra("action", "back");
                sendBroadcast(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity, the main thread, and its cases may update views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            JSONObject js;
            switch (msg.what) {
                // Case 0: obj is the drawn pattern. Lengths 4 and 5 are left-padded to 6, so
                // "1235" gets num 2 and becomes "001235"; 6 or more stay as drawn. Shorter strings
                // skip padding and are refused below, with the lines kept visible for 1.3 s.
                case 0:
                    inputPassword = msg.obj.toString();
                    if (inputPassword.length() < 6 && inputPassword.length() > 3) {
                        String str = "";
                        int num = 6 - inputPassword.length();
                        for (int i = 0; i < num; i++) {
                            str = "0" + str;
                        }
                        inputPassword = str.trim() + inputPassword;
                    }
                    if (inputPassword.length() < 4) {
                        tipText.setText(Html.fromHtml("<font color='#F5F5F5'>至少连接4个点, 请重试</font>"));
                        gestureContentView.clearAfterDelay(1300L);
                        return;
                    }
                    // 需要上传的数据
                    js = new JSONObject();
                    try {
                        // Username saved under usernameKey by an earlier login (see
                        // saveLoginInfo); empty if none has been saved.
                        String userName = preferenceStore.getString(activity, AppConstants.usernameKey, "");
                        Log.d(GestureVerifyActivity.class.getSimpleName(), "userName:" + userName);
                        js.put("username", userName);
                        js.put("gesturePassword", inputPassword);

                        application = (BaseApplication) getApplication();
                        // The reply arrives later as case 3 or 4 on this handler.
                        new Thread(new LoginTask(js, "https://gesture.backend.example/web/gesturePassword/login")).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Cases 1 and 2 only log obj through EventLogger; case 1 also tries to parse it as
                // JSON and prints the trace if that fails.
                case 1:
                    EventLogger.logEvent("handler>>>>>", msg.obj.toString());
                    try {
                        new JSONObject(msg.obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    EventLogger.logEvent("handler>>>>>", msg.obj.toString());
                    if (msg.obj.toString().contains("密码错")) {

                    }
                    break;
                // Case 3: obj is the "data" object from LoginTask. It must contain "cd"; otherwise
                // getString throws and the screen stays open without saving or broadcasting.
                case 3:
                    try {

                        JSONObject loginData = new JSONObject(msg.obj.toString());
                        loginData.getString("cd");
                        // Stores username, role and the full data string, then the success
                        // broadcast carries the same data to its receiver.
                        saveLoginInfo(msg.obj.toString());

                        Toast.makeText(GestureVerifyActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        // 通过广播通知解锁成功
                        Intent intent = new Intent("com.example.sujrb.activity.gestureverifyactivity");
                        intent.putExtra("action", "success");
                        intent.putExtra("data", loginData.toString());
                        sendBroadcast(intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Case 4: obj is the server's "message" text. Starting from 3, failures leave 2,
                // 1, then 0, so the third failure broadcasts "error" and closes; the tip shows the
                // count left.
                case 4:
                    errorTimeCount--;
                    gestureContentView.clearAfterDelay(1300L);
                    tipText.setText(Html
                            .fromHtml("<font color='#F5F5F5'>手势密码错误，还可以重新输入"
                                    + errorTimeCount + "次</font>"));
                    Toast.makeText(activity, msg.obj + "", Toast.LENGTH_SHORT).show();
                    if (errorTimeCount == 0) {
                        Intent intent = new Intent("com.example.sujrb.activity.gestureverifyactivity");
                        intent.putExtra("action", "error");
                        sendBroadcast(intent);
                        finish();
                    }
                    break;
            }
        }

        ;
    };

    /**
     * 重写不让回退
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 保存登录成功的登录信息（用户名，角色类型）
     */
    public void saveLoginInfo(String inputJson) {
        // MainActivity's static login flags are set first, whether or not the JSON below parses.
        MainActivity.loggedIn = true;
        MainActivity.loginRedirect = false;
        String username = "", roleType = "";
        try {
            JSONObject loginJson = new JSONObject(inputJson);

            // Both values come from the nested "cd" object; if parsing fails they stay empty and
            // are still written below.
            username = loginJson.getJSONObject("cd").getString("username");
            roleType = loginJson.getJSONObject("cd").getString("type");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (inputJson != null) {
            preferenceStore.putString(activity, AppConstants.usernameKey, username);
            preferenceStore.putString(activity, AppConstants.roleTypeKey, roleType);

            // The whole data JSON is kept under sessionInfoKey, which the modify screen reads
            // back.
            preferenceStore.putString(activity, AppConstants.sessionInfoKey, inputJson);
            //将是否开通手势密码的值以用户名+角色类型为键存在本地
            String nameCn = preferenceStore.getString(activity, AppConstants.nameCnKey, "");
            String savedRoleType = preferenceStore.getString(activity, AppConstants.roleTypeKey, "");
            preferenceStore.putBoolean(activity, AppConstants.isOpenKey, true);//调到手势密码界面就说明（手势密码为打开状态
            // The per-user flag key is nameCn followed by the role just saved, e.g. name "A" and
            // role "2" give key "A2".
            preferenceStore.putBoolean(getApplicationContext(), nameCn + savedRoleType, true);
            Log.d(GestureVerifyActivity.class.getSimpleName(), "isOpenGesture:" + preferenceStore.getBoolean(activity, nameCn + savedRoleType, false));
        }
    }

    /**
     * 使用手势密码登录
     */
    private class LoginTask implements Runnable {
        JSONObject params;
        String url;

        public LoginTask(JSONObject params, String url) {
            this.params = params;
            this.url = url;
        }

        @Override
        public void run() {
            InputStream is = null;
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;
            try {
                String query = "username="
                        + params.getString(AppConstants.usernameKey) + "&gesturePassword="
                        + params.getString("gesturePassword");

                // Sends a GET request with the credentials in the URL query, waiting up to 15 s to
                // connect and 60 s to read.
                URL requestUrl = new URL(url + "?" + query);
                urlConnection = (HttpURLConnection) requestUrl.openConnection();
                urlConnection.setRequestMethod("GET");// 设置请求方式
                urlConnection.setConnectTimeout(15000);// 设置连接时间
                urlConnection.setReadTimeout(60000);// 设置读取时间
                urlConnection.connect();
                // Only status 200 is read; for other statuses no message is sent to handler.
                if (urlConnection.getResponseCode() == 200) {// 如果返回值正常，数据在网络中是以流的形式得到服务器发送的信息
                    is = urlConnection.getInputStream();// 从Url Connection中获取输入流
                    reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuffer sb = new StringBuffer();
                    String tempStr;
                    while ((tempStr = reader.readLine()) != null) {
                        sb.append(tempStr);
                        sb.append("\r\n");
                    }
                    tempStr = sb.toString();
                    JSONObject obj = new JSONObject(tempStr);
                    String stateCode = obj.getString("code");
                    // code "1" passes the nested "data" object on as case 3; any other code passes
                    // the server's "message" string as case 4.
                    if (stateCode.equals("1")) {
                        Message message = new Message();
                        message.what = 3;
                        message.obj = obj.getJSONObject("data");
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 4;
                        message.obj = obj.getString("message");
                        handler.sendMessage(message);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The reader and stream are closed only if they were opened, and close failures
                // are just printed.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                urlConnection.disconnect();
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
