/*
 * Share board shown as a screen with four buttons. The two WeChat buttons go through the WeChat
 * SDK directly: they check that the client is installed, then send a web-page message. The Weibo
 * button goes through ShareSDK's share(), whose listener posts codes 30 (success), 31 (error) and
 * 32 (cancel) to handler. The handler shows toasts on the main thread and closes the screen only
 * on success. onCreate must register wxApi before any click can reach it, and onDestroy stops
 * ShareSDK.
 */
package com.branelio.ccjrb.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.branelio.ccjrb.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

public class CustomShareActivity extends Activity implements View.OnClickListener {

    /**
     * These fixed values feed both share paths: the text, link and title of every message.
     * shareDescription is not read by any method here.
     */
    private String shareText = "示例应用为企业融资提供稳定、高效的一站式服务";
    private String shareUrl = "https://service-portal.example/mo/html/download.html";
    private String shareTitle = "示例应用";
    private String shareDescription = "";
    private Context context;
    private IWXAPI wxApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_board);
        context = this;


        // 注册到微信
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // Registration must happen before isWXAppInstalled or sendReq are used in onClick.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");



        this.findViewById(R.id.wechat).setOnClickListener(this);
        this.findViewById(R.id.wechat_circle).setOnClickListener(this);
        this.findViewById(R.id.sinaWeibo).setOnClickListener(this);
        this.findViewById(R.id.cancel_btn).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat:
                // Both WeChat buttons check for the client first. Without it a toast is shown and
                // nothing is sent, and the screen stays open.
                if (wxApi.isWXAppInstalled()) {

                    shareToWeChat(0);
                } else
                    Toast.makeText(context, "没有安装微信客户端，请先下载!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.wechat_circle:
                if (wxApi.isWXAppInstalled()) {

                    shareToWeChat(1);
                } else
                    Toast.makeText(context, "没有安装微信客户端，请先下载!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.sinaWeibo:
                // Weibo is the only button that routes through share(). The image argument is
                // passed but not read there.
                share(shareText, "", SinaWeibo.NAME);
                break;
            case R.id.cancel_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * @param text      分享的文本
     * @param imageUrl  图片链接
     * @param platformName 平台名称
     */
    public void share(String text, String imageUrl, String platformName) {

        // Starts as WeChat params so sp is never null. A platformName matching none of the three
        // branches still gets these empty params.
        Platform.ShareParams sp = new Wechat.ShareParams();
        // 分享文本
        if (platformName.equals(Wechat.NAME)) {
            sp = new Wechat.ShareParams();
            sp.setText(text);
            sp.setUrl(shareUrl);
            sp.setTitle(shareTitle);
            // The cast assumes app_icon decodes to a BitmapDrawable; any other drawable type
            // throws ClassCastException.
            sp.setImageData(((BitmapDrawable) context.getResources().getDrawable(R.drawable.app_icon)).getBitmap());
        } else if (platformName.equals(WechatMoments.NAME)) {
            sp = new WechatMoments.ShareParams();
            sp.setTitle(text);
            sp.setUrl(shareUrl);
            sp.setImageData(((BitmapDrawable) context.getResources().getDrawable(R.drawable.app_icon)).getBitmap());
        } else if (platformName.equals(SinaWeibo.NAME)) {
            sp = new SinaWeibo.ShareParams();
            // Weibo has no separate URL field here, so the link is appended directly to the text,
            // e.g. text followed immediately by shareUrl with no separator.
            sp.setText(text + shareUrl);
            sp.setImageUrl("http://static-portal.example/appfiles/images/app_icon.png");
        }

        // 网页分享
        sp.setShareType(4);
        // The listener is attached before share() is called so no result callback can be missed.
        Platform platform = ShareSDK.getPlatform(platformName);

        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // The throwable travels in msg.obj so the handler can inspect its class name.
                Message msg = handler.obtainMessage();
                msg.what = 31;
                msg.obj = throwable;
                handler.sendMessage(msg);
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
                handler.obtainMessage(30).sendToTarget();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                handler.obtainMessage(32).sendToTarget();
            }
        });

        // 执行图文分享
        platform.share(sp);
    }

    /**
     * Created when the activity is constructed on the main thread, so the toasts and finish()
     * below run on the main looper whichever thread posts the message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 30:
                    //分享成功
                    Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                    // Only success closes the screen; error and cancel leave the board open for
                    // another try.
                    finish();
                    break;
                // There is no break here, so execution continues into case 31. Cancel messages
                // carry no obj, so that branch adds nothing after this toast.
                case 32:
                    //取消分享
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                case 31:
                    //分享失败
                    if (msg.obj != null) {
                        // Errors are told apart by the exception's simple class name, not by
                        // instanceof. The three WeChat names share the "not installed" toast; any
                        // other name is shown as the toast itself.
                        String errorMessage = msg.obj.getClass().getSimpleName();
                        if ("WechatClientNotExistException".equals(errorMessage) ||
                                "WechatTimelineNotSupportedException".equals(errorMessage) ||
                                "WechatFavoriteNotSupportedException".equals(errorMessage)
                                ) {
                            Toast.makeText(context, "没有安装微信客户端，请先下载!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases ShareSDK when this screen goes away, since share() fetched a platform from it.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }


    /**
     * flag 0 sends to a single chat; any other value sends to the timeline. For example, the
     * wechat_circle button passes 1.
     */
    private void shareToWeChat(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareText;
        // The thumbnail comes from the share drawable, unlike share(), which uses app_icon.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, giving each request a
        // fresh string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // TCAgent pause and resume calls are paired with the activity's lifecycle so session
        // tracking covers this screen.
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }


}
