/*
 * Hosts the app's single WebView-based portal behind a title bar and a four-button tab bar. The
 * native side and the web page drive each other in both directions: tab presses and title-bar
 * buttons call JavaScript entry points on the page, and the ViewBridge callbacks below let the
 * page change the title bar, switch tabs, report login state and request version checks. Startup
 * is a chain of handler messages. After one second the version is shown (4), then the first tab is
 * selected (3), then a loading animation appears (8) and a 40-second timeout (11) shows the error
 * page (9), unless loadFinished (5) reveals the main layout first. Login state, page-loaded state
 * and the last loaded URL live in static fields that onDestroy resets, and gesture-password
 * results arrive back from the gesture activities through a broadcast receiver.
 */
package com.branelio.ccjrb.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.branelio.ccjrb.R;
import com.branelio.ccjrb.d.ViewBridge;
import com.branelio.ccjrb.b.AppConstants;
import com.branelio.ccjrb.b.SettingConstants;
import com.branelio.ccjrb.webbridge.JsBridge;
import com.branelio.ccjrb.webbridge.WebViewSetup;
import com.branelio.ccjrb.view.MYWebView;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewBridge {

	private MYWebView webView;
	JsBridge webBridge;
	private RadioButton fourthTab;
	private FrameLayout errorView;
	private TextView titleText, loginText;
	private TextView appVersionText;
	private ImageView searchButton;
	/**
	 * Holds the most recent javascript: command built for a gesture callback just before it is
	 * handed to the handler as a message-0 URL.
	 */
	private String pendingJs = "";

	/**
	 * currentTab uses 0, 1 and 2 for the first three tabs and 4 for the logged-in fourth tab, not
	 * 3. previousTab records which tab to restore when a login detour is backed out of.
	 */
	private int currentTab = 0;
	private int previousTab = 0;
	public RadioGroup tabGroup;
	private TextView backText;
	private TextView shareText;

	private LinearLayout mainLayout;
	private FrameLayout welcomeLayout;
	private RelativeLayout titleLayout;

	private GifView welcomeGif;

	/**
	 * Filled only by getShare with non-empty text and read by openShare, so it stays null until
	 * the page first supplies share parameters.
	 */
	private static String shareParams = null;

	/**
	 * These are static so they outlive a single activity object; onDestroy resets them so a new
	 * instance starts logged out with an empty currentUrl.
	 */
	public static boolean loggedIn = false;
	public static boolean loginRedirect = false;
	public static boolean exitFlag = false;
	public static String currentUrl = "";

	public static boolean dialogShowing = false;
	/**
	 * Set by loadFinished. Once true, tab switches call App.showIndex inside the already loaded
	 * page instead of reloading a full URL.
	 */
	public static boolean pageLoaded = false;

	private static boolean firstRun = true;

	DisplayImageOptions imageOptions;

	// 标题栏的动作　0表示登录，１表示投诉，２表示搜索
	private static int titleAction = 0;

	/**
	 * A single message switch that funnels work from background threads and bridge callbacks onto
	 * the main thread. The what-codes are 0 load URL, 1 network error, 2 title "我的", 3 select
	 * first tab, 4 start-up step, 5 reveal main layout, 8 loading animation, 9 error page, 11
	 * timeout check, 12 download progress and 13 download finished.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj may be a page URL or a javascript: command; both are passed to loadUrl the
			// same way.
			case 0:// 加载新的url
				webView.loadUrl(msg.obj.toString());
				break;
			// Besides swapping in the error view, the title is resynced to whatever tab is
			// checked, and touches on the fourth tab are blocked while the error view is showing.
			case 1: // 网络异常，显示错误界面
				errorView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				updateTabSelection();
				break;
			case 2:// 刷新标题栏我的
				setTitleBar("", "我的", "", false);
				break;
			// Checking the first button fires onCheckedChanged, which starts the initial page
			// load; initData cleared the group so this counts as a change.
			case 3:// 选中首页
				RadioButton btn = (RadioButton) tabGroup.getChildAt(0);
				btn.setChecked(true);
				break;
			case 4:// 显示版本号，随后开始加载首页
				appVersionText.setVisibility(View.VISIBLE);
				String versionName = getVersionName();
				Log.i("TAG", "versionText: " + versionName);
				if (!TextUtils.isEmpty(versionName)) {
					appVersionText.setText("版本号:" + versionName);
				}
				mainLayout.setVisibility(View.GONE);
				// Selects the first tab now and schedules the loading-animation check one second
				// later, so a page that finishes within that second never shows the animation.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							handler.sendEmptyMessage(3);// 在主线程选中首页
							Thread.sleep(1000);
							Message message = new Message();
							message.what = 8;
							handler.sendMessage(message);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			case 5:// 跳转主页面
				String nameCn = preferenceStore.getString(activity, AppConstants.nameCnKey, "");
				String roleType = preferenceStore.getString(activity, AppConstants.roleTypeKey, "");// 当前登录人的角色信息
				// The gesture flag is stored under the user name and role concatenated, for
				// example "abc" with role "02" gives key "abc02". When it is set, the verify
				// screen is started on top as soon as the page has loaded.
				boolean isOpenGesture = preferenceStore.getBoolean(getApplicationContext(), nameCn + roleType, false);
				if (isOpenGesture) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), GestureVerifyActivity.class);
					startActivity(intent);
				}
				// 页面载入完成后消失
				welcomeLayout.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
				welcomeGif.setVisibility(View.GONE);
				titleLayout.setBackgroundColor(getResources().getColor(R.color.firebrick));
				titleLayout.setVisibility(View.VISIBLE);
				tabGroup.setVisibility(View.VISIBLE);
				break;
			case 8:// 页面未加载完成时显示加载动画
				// pageLoaded is checked again here because loadFinished may already have run
				// during the one-second delay.
				if (!pageLoaded) {
					welcomeGif.setVisibility(View.VISIBLE);
					welcomeGif.setGifImage(R.drawable.waitdioag_loadinggif);
					welcomeGif.setShowDimension((int) activity.getResources().getDimension(R.dimen.dp16), (int) activity.getResources().getDimension(R.dimen.dp16));
					welcomeGif.setGifImageType(GifView.GifImageType.COVER);
					welcomeGif.setVisibility(View.VISIBLE);
					// After 40 seconds, message 11 decides whether the load is considered failed;
					// the thread is never cancelled, so message 11 always arrives.
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(40000);// 40秒后检查页面是否仍未加载完成
								Message message = new Message();
								message.what = 11;
								handler.sendMessage(message);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();

				}
				break;
			case 9:
				showErrorPage();
				break;
			// 指定时间内页面还未加载错误页面
			case 11:
				// The loading GIF still being visible is the sign that message 5 never came, so
				// the error page is shown; message 5 hides the GIF and turns this into a no-op.
				if(welcomeGif != null && welcomeGif.getVisibility() == View.VISIBLE){
					Message message = new Message();
					message.what = 9;
					handler.sendMessage(message);
				}
				break;
			// downloadPercent is written by the download thread and only read here on the main
			// thread to move the bar.
			case 12:
				downloadProgress.setProgress(downloadPercent);
				break;
			// Sent both on normal end of stream and after an IOException; installApk returns
			// quietly when the file is absent, so a failed download only closes the dialog.
			case 13:
				downloadDialog.dismiss();
				installApk();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	public void initViews() {

		// activity is assigned first because the handler and the bridge callbacks read it for
		// preferences and isFinishing checks.
		activity = this;

		webView = (MYWebView) findViewById(R.id.webview);
		// The activity and its handler are passed both as the context and as the ViewBridge whose
		// callback methods appear further down.
		WebViewSetup.setupWebView(webView, this, handler, this, null);
		webBridge = new JsBridge(webView, this, null, handler);

		tabGroup = (RadioGroup) findViewById(R.id.rdoMain);
		fourthTab = (RadioButton) findViewById(R.id.rdoMainFour);
		errorView = (FrameLayout) findViewById(R.id.error);
		titleText = (TextView) findViewById(R.id.title);
		loginText = (TextView) findViewById(R.id.login_text);
		backText = (TextView) findViewById(R.id.back_text);
		searchButton = (ImageView) findViewById(R.id.search_btn);
		shareText = (TextView) findViewById(R.id.share_text);
		appVersionText = (TextView) findViewById(R.id.app_version);

		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		welcomeLayout = (FrameLayout) findViewById(R.id.main_wel);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		backText.setOnClickListener(this);
		loginText.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		shareText.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(this);

		// The receiver is registered here and unregistered either in the exit dialog, which also
		// nulls it, or in onDestroy.
		gestureReceiver = new MyBroadcastReceiver();
		gestureFilter = new IntentFilter();
		gestureFilter.addAction("com.example.sujrb.activity.gestureeditactivity");
		gestureFilter.addAction("com.example.sujrb.activity.gestureverifyactivity");
		registerReceiver(gestureReceiver, gestureFilter);

		welcomeGif = (GifView) findViewById(R.id.wel_dialog);
		// Only the welcome layout shows at first; the tab bar stays hidden until message 5 or the
		// error page makes it visible.
		welcomeLayout.setVisibility(View.VISIBLE);
		tabGroup.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);// 1秒后显示版本号
					Message message = new Message();
					message.what = 4;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

		imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.homepage_ad_01)
				.showImageOnFail(R.drawable.homepage_ad_01).cacheInMemory(true).showStubImage(R.drawable.homepage_ad_01).showImageOnLoading(R.drawable.homepage_ad_01)
				.cacheOnDisc(true).build();

		// This replaces the chrome client on the WebView with one that only handles file inputs.
		// The pending callback is kept in filePathCallbacks until onActivityResult answers it.
		webView.setWebChromeClient(new WebChromeClient() {

			// For Android 5.0+
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				filePathCallbacks= filePathCallback ;
				MainActivity.this.openFileChooser();
				return true;
			}
		});

	}

	/**
	 * Request code 10000 is the value onActivityResult and handleFileChooserResult test for to
	 * route the picked file back to the page.
	 */
	private void openFileChooser() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		startActivityForResult(Intent.createChooser(i, "Image Chooser"), 10000);
	}

	@Override
	public void initData() {
		// Clearing the selection guarantees that checking the first button later is a real change,
		// so the listener fires and the first load happens.
		tabGroup.clearCheck();
	}

	@Override
	public int getAppVersionCode(String versionName) {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionCode;
	}

	/**
	 * Used only for the start-up version label; message 4 skips the label text when the name is
	 * empty.
	 */
	private String getVersionName() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return packageInfo.versionName;
	}

	/**
	 * Forces the same visible layout that message 5 produces, so the tab bar and title are usable
	 * even though the page never loaded.
	 */
	private void showErrorPage() {
		errorView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		welcomeLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
		welcomeGif.setVisibility(View.GONE);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.firebrick));
		titleLayout.setVisibility(View.VISIBLE);
		tabGroup.setVisibility(View.VISIBLE);
		updateTabSelection();
	}

	/**
	 * Resyncs only the title and tab indices to the checked button and never loads a page, which
	 * makes it usable on the error path.
	 */
	private void updateTabSelection() {
		switch (tabGroup.getCheckedRadioButtonId()) {
		case R.id.rdoMainOne:
			currentTab = 0;
			setTitleBar("", "首页", "登录", false);
			break;
		case R.id.rdoMainTwo:
			currentTab = 1;
			setTitleBar("", "产品", "", false);
			break;
		case R.id.rdoMainThree:
			currentTab = 2;
			setTitleBar("", "活动", "", false);
			break;
		case R.id.rdoMainFour:
			// If the user is not logged in, the title shows "登录" and loginRedirect is set, so a
			// later back press returns to previousTab.
			previousTab = currentTab;
			if (!loggedIn) {
				loginRedirect = true;
				previousTab = currentTab;
				setTitleBar("", "登录", "", false);

			} else {
				currentTab = 4;
				setTitleBar("", "我的", "", false);
			}

			break;
		default:
			break;
		}

		// Returning true consumes the touch, so the fourth tab cannot be pressed while the error
		// view is up; once it is hidden, touches pass through normally.
		fourthTab.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return errorView.getVisibility() == View.VISIBLE;
			}
		});

	}

	@Override
	public void initListeners() {
	}

	/**
	 * Each tab either asks the loaded page to switch views with App.showIndex(n), or, before the
	 * page has loaded, loads that tab's full portal URL directly.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rdoMainOne:
			currentTab = 0;
			if (pageLoaded) {
				loadPage(webView, "javascript:App.showIndex(1)");
			} else {
				loadPage(webView, "https://portal.example/mo?channel=android");
			}
			break;
		case R.id.rdoMainTwo:
			currentTab = 1;
			if (pageLoaded) {
				loadPage(webView, "javascript:App.showIndex(2)");
			} else {
				loadPage(webView, "https://portal.example/mo?channel=android/product/productList");
			}
			break;
		case R.id.rdoMainThree:
			currentTab = 2;
			if (pageLoaded) {
				loadPage(webView, "javascript:App.showIndex(3)");
			} else {
				loadPage(webView, "https://portal.example/mo?channel=android/activity/activityList");
			}
			break;
		// Logged-in users always go through showIndex(4). Logged-out users are marked with
		// loginRedirect so back navigation can undo the detour to the login view.
		case R.id.rdoMainFour:
			previousTab = currentTab;
			if (!loggedIn) {
				loginRedirect = true;
				previousTab = currentTab;
				if (pageLoaded) {
					loadPage(webView, "javascript:App.showIndex(4)");
				} else {
					loadPage(webView, "https://portal.example/mo?channel=android/login");
				}
			} else {
				currentTab = 4;
				loadPage(webView, "javascript:App.showIndex(4)");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Deduplicates on currentUrl: selecting the same tab command twice, for example
	 * "javascript:App.showIndex(2)" after itself, loads nothing the second time. With no network,
	 * the error message is sent and currentUrl is left unchanged.
	 */
	private void loadPage(WebView webView, String url) {
		if (isNetworkAvailable(getApplicationContext())) {
			if (!url.equals(currentUrl)) {
				webView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);

				// currentUrl is recorded before the message is queued, so repeated calls that
				// arrive before the handler runs are also dropped.
				currentUrl = url;
				Message message = new Message();
				message.obj = url;
				message.what = 0;
				handler.sendMessage(message);
			}
		} else { // 显示网络异常界面
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	@SuppressLint("NewApi")
	private void setTitleBar(String leftText, String titles, String rightText, boolean showFooter) {
		// Only the part before the first "|" is shown, for example "产品|x" shows "产品".
		String[] titleArray = titles.split("\\|");
		if (!showFooter) {
			titleText.setText(titleArray[0]);
			titleText.setTextColor(Color.WHITE);
			titleText.setTextSize(20);
			// An empty left text hides the back button; any non-empty text shows it with that
			// label.
			if (TextUtils.isEmpty(leftText) && leftText.equals("")) {
				backText.setText(leftText);
				backText.setVisibility(View.GONE);
			} else {
				backText.setVisibility(View.VISIBLE);
				backText.setText(leftText);
			}

			// The three right-side controls are hidden first, so exactly one is shown again
			// according to the token.
			if (!TextUtils.isEmpty(rightText)) {
				loginText.setVisibility(View.GONE);
				shareText.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				if (rightText.equals("@share")) {
					shareText.setText("分享");
					shareText.setBackgroundResource(0);
					shareText.setVisibility(View.VISIBLE);
				} else if (rightText.equals("@entDemandList")) {
					shareText.setVisibility(View.VISIBLE);
					shareText.setBackgroundResource(0);
					shareText.setText("暂存列表");
				} else if (rightText.equals("@entSuggest") || rightText.equals("@orgSuggest")) {

					searchButton.setVisibility(View.VISIBLE);
					searchButton.setImageResource(R.drawable.add_icon);
					titleAction = 1;
				} else if (rightText.equals("搜索")) {
					searchButton.setVisibility(View.VISIBLE);
					searchButton.setImageResource(R.drawable.search_btn);
					titleAction = 2;
				} else {
					// For any other non-empty token, the login button is shown with whatever text
					// it already had; its text is not replaced here.
					loginText.setVisibility(View.VISIBLE);
					titleAction = 0;
				}
			} else {
				// An empty right text resets titleAction to 0, so the search button goes back to
				// meaning App.search until a suggestion or search token sets it again.
				loginText.setText(rightText);
				loginText.setVisibility(View.GONE);
				shareText.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				titleAction = 0;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_text:
			goBack();
			break;

		case R.id.login_text:
			((RadioButton) tabGroup.getChildAt(3)).setChecked(true);
			break;
		case R.id.share_text:
			if (shareText.getText().toString().equals("暂存列表")) {
				webView.loadUrl("javascript:App.navigate('/entDemand/demandList')");
			} else {
				openShare();
			}

			break;
		case R.id.search_btn:
			// titleAction 1 comes from the suggestion tokens in setTitleBar; any other value runs
			// the page's search.
			if (titleAction == 1) {
				String roleType = preferenceStore.getString(activity, AppConstants.roleTypeKey, "");// 当前登录人角色标志
				if (roleType.equals("02")) {
					webView.loadUrl("javascript:App.navigate('/ent/complainSuggest')");
				} else {
					webView.loadUrl("javascript:App.navigate('/ent/complainSuggest')");
				}
			} else {
				webView.loadUrl("javascript:App.search()");
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void updateTitleBar(final String json) {
		Log.i("TAG", "======initTitleBar========：" + json);
		if (!TextUtils.isEmpty(json)) {
			handler.post(new Runnable() {
				JSONObject jsonObject;
				String title;
				String left;
				String right;
				String footer;

				@Override
				public void run() {
					try {
						left = "";
						right = "";
						jsonObject = new JSONObject(json);
						title = jsonObject.getString("title");

						// Any non-empty "left" value is replaced by the fixed label "返回"; the
						// page's own text is never shown.
						if (TextUtils.isEmpty(jsonObject.getString("left")) && jsonObject.getString("left").equals("")) {
							left = "";
						} else {
							left = "返回";
						}
						if (jsonObject.has("right")) {
							right = jsonObject.getString("right");
						}
						// A footer of "0" hides the tab bar and any other value shows it.
						// handleBack reads the hidden state as meaning the user is on a subpage.
						if (jsonObject.has("footer")) {
							footer = jsonObject.getString("footer");
							if (footer.equals("0")) {
								tabGroup.setVisibility(View.GONE);
							} else {
								tabGroup.setVisibility(View.VISIBLE);
							}
						}
						setTitleBar(left, title, right, false);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		}

	}

	@Override
	public void toLogin(String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				((RadioButton) tabGroup.getChildAt(3)).setChecked(true);
			}
		});
	}

	@Override
	public void getSessionInfo(String msg) {

	}

	@Override
	public void getContact(String msg) {
	}

	@Override
	public void getShare(String params) {
		if (!TextUtils.isEmpty(params)) {
			shareParams = params;
		}
	}

	@Override
	public void updateVersion(String version) {
		boolean isNewVersion = isNewVersion(version);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		if (!activity.isFinishing()) {
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		if (isNewVersion) {
			// On the update path, the button opens this app's market details page; if no installed
			// app can handle that intent, a toast is shown and the dialog stays open.
			dialog.getWindow().setContentView(R.layout.dialog_custom);
			((TextView) dialog.getWindow().findViewById(R.id.dialog_title)).setText("提示");
			((TextView) dialog.getWindow().findViewById(R.id.dialog_content)).setText("您有新的版本需要更新！");
			((TextView) dialog.getWindow().findViewById(R.id.ok_text)).setText("立即更新");
			dialog.getWindow().findViewById(R.id.ok_text).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 跳转到应用市场更新
					Intent intent = getMarketIntent(MainActivity.this);
					if (!isMarketMissing(MainActivity.this, intent)) {
						startActivity(intent);
						dialog.dismiss();
					} else {
						Toast.makeText(MainActivity.this, "您没有应用市场,请先下载应用市场,再更新!", Toast.LENGTH_SHORT).show();
					}
				}
			});
			((TextView) dialog.getWindow().findViewById(R.id.cancle_text)).setText("稍后更新");
			dialog.getWindow().findViewById(R.id.cancle_text).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		} else {
			dialog.getWindow().setContentView(R.layout.dialog_custom_comfirm);
			((TextView) dialog.getWindow().findViewById(R.id.dialog_title)).setText("提示");
			((TextView) dialog.getWindow().findViewById(R.id.dialog_content)).setText("当前已是最新版本");
			((TextView) dialog.getWindow().findViewById(R.id.ok_text)).setText("确定");
			dialog.getWindow().findViewById(R.id.ok_text).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void updateVersionAuto(final String version, final String appUrl, String forceUpdate, String showLatest) {
		if (TextUtils.isEmpty(appUrl)) {
			Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
		} else {

			this.downloadUrl = appUrl;
			boolean isNewVersion = isNewVersion(version);
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			if (!activity.isFinishing()) {
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
			if (isNewVersion) {
				// The dialog was already shown above, so it is dismissed again immediately before
				// the download dialog replaces it.
				if (forceUpdate.equals("1")) {// 强制更新
					dialog.dismiss();
					showDownloadDialog();
				} else {
					dialog.getWindow().setContentView(R.layout.dialog_custom);
					((TextView) dialog.getWindow().findViewById(R.id.dialog_title)).setText("提示");
					((TextView) dialog.getWindow().findViewById(R.id.dialog_content)).setText("您有新的版本需要更新！");
					((TextView) dialog.getWindow().findViewById(R.id.ok_text)).setText("立即更新");
					dialog.getWindow().findViewById(R.id.ok_text).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							showDownloadDialog();
						}
					});
					((TextView) dialog.getWindow().findViewById(R.id.cancle_text)).setText("稍后更新");
					dialog.getWindow().findViewById(R.id.cancle_text).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
				}
			} else {
				if (showLatest.equals("1")) {
					dialog.getWindow().setContentView(R.layout.dialog_custom_comfirm);
					((TextView) dialog.getWindow().findViewById(R.id.dialog_title)).setText("提示");
					((TextView) dialog.getWindow().findViewById(R.id.dialog_content)).setText("当前已是最新版本");
					((TextView) dialog.getWindow().findViewById(R.id.ok_text)).setText("确定");
					dialog.getWindow().findViewById(R.id.ok_text).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
				} else {
					dialog.dismiss();
				}
			}
		}
	}

	private ProgressBar downloadProgress;
	private AlertDialog downloadDialog;
	MyBroadcastReceiver gestureReceiver;
	private IntentFilter gestureFilter;

	/**
	 * 显示升级dialog
	 */
	private void showDownloadDialog() {
		// The progress bar from this layout is kept in downloadProgress so message 12 can update
		// it from the main thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在下载，请稍后...");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.progress, null);
		downloadProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 设置取消状态
				downloadCancelled = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		// 下载文件
		startDownload();
	}

	/**
	 * 开线程下载
	 */
	private void startDownload() {
		// The download runs on a plain thread and reports back only through handler messages 12
		// and 13.
		new Thread(downloadTask).start();
	}

	/**
	 * 下载apk的链接地址
	 */
	private String downloadUrl;

	/**
	 * 下载到本地后的执行安装
	 */
	private void installApk() {
		// Installs from the fixed apkPath; returns without doing anything if the download left no
		// file.
		File apkfile = new File(apkPath);
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * 是否取消下载
	 */
	private boolean downloadCancelled = false;
	/**
	 * 保存文件的文件夹名字
	 */
	private static final String updateDir = Environment.getExternalStorageDirectory() + "/" + "update/";
	/**
	 * 下载到本地的apk全路径名字
	 */
	private static final String apkPath = updateDir + "android" + ".apk";
	/**
	 * 当前下载的百分比
	 */
	int downloadPercent = 0;

	/**
	 * 下载apk的任务
	 */
	private Runnable downloadTask = new Runnable() {
		// Streams downloadUrl to apkPath in 1 KB chunks. Progress is reported after every read,
		// and message 13 is sent at end of stream or after an IOException.
		@Override
		public void run() {
			try {
				URL url = new URL(downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// 文件长度
				int length = conn.getContentLength();
				// 输入流
				InputStream is = conn.getInputStream();
				File file = new File(updateDir);
				// 判断文件目录是否存在
				if (!file.exists()) {
					file.mkdir();
				}
				File apkFile = new File(apkPath);
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				int numRead = 0;
				do {
					numRead = is.read(buf);
					// read returns -1 at end of stream, so it is clamped to 0 to keep count equal
					// to the bytes actually received.
					count += Math.max(numRead, 0);
					// 计算进度条位置
					downloadPercent = (int) (((float) count / length) * 100);
					// 更新进度
					handler.sendEmptyMessage(12);
					// The end-of-stream check comes after the progress update so the bar reaches
					// its final value before the install starts. For example, 1024000 of 1024000
					// bytes gives 100.
					if (numRead <= 0) {
						// 下载完成通知安装
						handler.sendEmptyMessage(13);
						break;
					}
					fos.write(buf, 0, numRead);
				} while (!downloadCancelled);// 判断是否取消更新

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// 下载失败：删除不完整的文件，关闭进度框（无文件时不安装）
				new File(apkPath).delete();
				// The incomplete file was deleted first, so the install step triggered by message
				// 13 finds no file and only the dialog is closed.
				handler.sendEmptyMessage(13);
			}
		}
	};

	@Override
	public void logOut() {
		Message message = new Message();
		message.what = 3;
		handler.sendMessage(message);
		loggedIn = false;
		preferenceStore.putString(activity, SettingConstants.userAccountKey, "");
	}

	@Override
	public void selectGesturePassWord(final String jsonString) {
		Log.i("TAG", "======selectGesturePassWord=====>:" + jsonString);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			int type = jsonObject.getInt("type");// type为1时，根据isopen字段值开启或关闭手势密码
												// type为２时，跳转到GestureModifyActivity，修改密码；
			String callback = jsonObject.getString("callback");
			boolean isopen = false;
			if (jsonObject.has("isopen")) {
				isopen = jsonObject.getBoolean("isopen");
			}

			if (type == 1) {
				if (isopen) {
					Intent intent = new Intent();
					intent.putExtra("index", "1");
					intent.putExtra("callback", callback);
					intent.setClass(this, GestureEditActivity.class);
					startActivity(intent);
				} else {
					// Turning the lock off writes both the global flag and the per-user key (name
					// plus role), then reports 0 to the page at once. Turning it on waits for
					// GestureEditActivity's broadcast instead.
					preferenceStore.putBoolean(activity, AppConstants.isOpenKey, isopen);
					// 将标志位也保存起来，当再次打开账号时，读取该值，判断是否显示手势界面
					String nameCn = preferenceStore.getString(activity, AppConstants.nameCnKey, "");
					String roleType = preferenceStore.getString(activity, AppConstants.roleTypeKey, "");// 当前登录人的角色信息
					preferenceStore.putBoolean(activity, nameCn + roleType, isopen);
					pendingJs = "javascript:" + callback + "(0)";
					Message message = new Message();
					message.what = 0;
					message.obj = pendingJs;
					handler.sendMessage(message);
				}
			} else if (type == 2) {
				Intent intent = new Intent();
				intent.setClass(this, GestureModifyActivity.class);
				intent.putExtra("index", "2");// 入口，标志
				startActivity(intent);
			} else {
				// 区分查询
				String nameCn = preferenceStore.getString(activity, AppConstants.nameCnKey, "");
				String roleType = preferenceStore.getString(activity, AppConstants.roleTypeKey, "");// 当前登录人的角色信息
				Log.d(MainActivity.class.getSimpleName(), "selectGesturePassWord:isOpenGesture:" + preferenceStore.getBoolean(getApplicationContext(), nameCn + roleType, false));
				if (preferenceStore.getBoolean(getApplicationContext(), nameCn + roleType, false)) {// true
																							// 返回是1
					pendingJs = "javascript:" + callback + "(1)";
					Log.d(MainActivity.class.getSimpleName(), pendingJs);
				} else {
					pendingJs = "javascript:" + callback + "(0)";
					Log.d(MainActivity.class.getSimpleName(), pendingJs);
				}
				Message message = new Message();
				message.what = 0;
				message.obj = pendingJs;
				handler.sendMessage(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void callPhone(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		startActivity(intent);

	}

	@Override
	public void comparePass(String msg) {
	}

	@Override
	public void showNavigationBar(final String index) {
		if (!TextUtils.isEmpty(index)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					int i = Integer.parseInt(index) - 1;
					((RadioButton) tabGroup.getChildAt(i)).setChecked(true);
				}
			});
		}
	}

	@Override
	public void clearCache(String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.clearCache(true);
			}
		});
	}

	@Override
	public void getUserInfo(String userInfo) {
		Log.i("TAG", "=======getUserInfo:" + userInfo);
		Message message = new Message();
		message.what = 2; // 刷新标题栏我的
		handler.sendMessage(message);
		loggedIn = true;
		loginRedirect = false;

		String nameCn = "";
		String token = "";
		if (!TextUtils.isEmpty(userInfo)) {
			String orgType = "";
			try {
				JSONObject json = new JSONObject(userInfo);
				nameCn = json.getString("username");
				orgType = json.getString("orgType");
				token = json.getString("token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			preferenceStore.putString(activity, AppConstants.roleTypeKey, orgType);
			preferenceStore.putString(activity, AppConstants.usernameKey, nameCn);
			preferenceStore.putString(activity, AppConstants.nameCnKey, nameCn);
			preferenceStore.putBoolean(activity, AppConstants.isOpenKey, false);// 设置手势密码标志
			preferenceStore.putString(activity, AppConstants.tokenKey, token);
			preferenceStore.putString(activity, AppConstants.sessionInfoKey, userInfo);
		}
	}

	@Override
	public void getEncryption(String msg) {

	}

	@Override
	public void loadFinished() {
		Log.d(MainActivity.class.getSimpleName(), "loadFinished()");
		pageLoaded = true;
		Message message = new Message();
		message.what = 5; // 跳转主页面
		handler.sendMessage(message);
	}

	@Override
	public void operBtn(final String status) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (status.equals("0")) {
					backEnabled = false;
					tabGroup.setEnabled(false);
					backText.setEnabled(false);
					shareText.setEnabled(false);
					loginText.setEnabled(false);
				} else {
					backEnabled = true;
					tabGroup.setEnabled(true);
					backText.setEnabled(true);
					shareText.setEnabled(true);
					loginText.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void hideKeyBoard(String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				hideKeyboard();
			}
		});
	}

	/**
	 * Read by onKeyDown. Only operBtn changes it.
	 */
	boolean backEnabled = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backEnabled) {
				handleBack();
			}
		}
		return false;
	}

	/**
	 * A hidden tab bar together with WebView history means a subpage, so back stays inside the
	 * page. Otherwise the exit confirmation is shown.
	 */
	private void handleBack() {
		if (webView.canGoBack() && tabGroup.getVisibility() == View.GONE) {
			// A login detour is undone by rechecking the tab that was active before it, rather
			// than by going back in the page.
			if (loginRedirect) {
				loginRedirect = false;
				((RadioButton) tabGroup.getChildAt(previousTab)).setChecked(true);
			} else {
				webView.loadUrl("javascript:App.back()");
			}
		} else {
			// 退出程序
			final AlertDialog exitDialog = new AlertDialog.Builder(MainActivity.this).create();
			if (!activity.isFinishing()) {
				exitDialog.setCanceledOnTouchOutside(false);
				exitDialog.show();
			}
			exitDialog.getWindow().setContentView(R.layout.dialog_custom);
			((TextView) exitDialog.getWindow().findViewById(R.id.dialog_title)).setText("提示");
			((TextView) exitDialog.getWindow().findViewById(R.id.dialog_content)).setText("您确定要退出系统吗?");

			exitDialog.getWindow().findViewById(R.id.ok_text).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					exitDialog.dismiss();
					finish();
					// The receiver is nulled after unregistering so that onDestroy, which runs
					// after finish, does not unregister it a second time, which Android rejects
					// with an exception.
					if (gestureReceiver != null) {
						unregisterReceiver(gestureReceiver);
						gestureReceiver = null;
					}
					System.gc();
				}
			});
			exitDialog.getWindow().findViewById(R.id.cancle_text).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					exitDialog.dismiss();
				}
			});

		}
	}

	/**
	 * shareParams may still be null if the page never sent any.
	 */
	private void openShare() {
		Intent intent = new Intent();
		intent.setClass(this, CustomShareActivity.class);
		intent.putExtra("params", shareParams);

		startActivity(intent);
	}

	/**
	 * Needs a focused view for its window token; with nothing focused it does nothing.
	 */
	private void hideKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void goBack() {
		hideKeyboard();
		// The 100 ms delay lets the keyboard close before the page navigates back.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loginRedirect) {
					loginRedirect = false;
					((RadioButton) tabGroup.getChildAt(previousTab)).setChecked(true);
				} else {
					if (webView.canGoBack()) {
						webView.loadUrl("javascript:App.back()");
					}
				}
			}
		}, 100);

	}

	@Override
	protected void onDestroy() {
		loggedIn = false;
		pageLoaded = false;
		currentUrl = "";
		exitFlag = false;
		firstRun = true;
		if (gestureReceiver != null) {
			unregisterReceiver(gestureReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Receives results from the gesture edit and verify screens and turns them into javascript:
	 * calls on the page or tab changes.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.example.sujrb.activity.gestureeditactivity")) {
				String msg = intent.getStringExtra("action");
				String callback = intent.getStringExtra("callback");
				// The callback name is concatenated straight into a javascript: URL, so anything
				// other than a dotted identifier path is dropped without reply.
				if (!isCallbackName(callback)) {
					return;
				}
				// "back" means the user left the edit screen without setting a pattern, so the
				// page gets 0 and both flags are cleared. Any other action means a pattern was
				// set, so the page gets 1 and the per-user flag is set.
				if (msg.equals("back")) {
					pendingJs = "javascript:" + callback + "(0)";
					Message message = new Message();
					message.what = 0;
					message.obj = pendingJs;
					handler.sendMessage(message);
					preferenceStore.putBoolean(activity, AppConstants.isOpenKey, false);// 设置手势密码标志位
					String nameCn = preferenceStore.getString(activity, AppConstants.nameCnKey, "");
					String roleType = preferenceStore.getString(activity, AppConstants.roleTypeKey, "");// 当前登录人的角色信息
					preferenceStore.putBoolean(activity, nameCn + roleType, false);
				} else {
					pendingJs = "javascript:" + callback + "(1)";
					Message message = new Message();
					message.what = 0;
					message.obj = pendingJs;
					handler.sendMessage(message);
					String nameCn = preferenceStore.getString(activity, AppConstants.nameCnKey, "");
					String roleType = preferenceStore.getString(activity, AppConstants.roleTypeKey, "");// 当前登录人的角色信息
					preferenceStore.putBoolean(activity, nameCn + roleType, true);
				}
			} else if (action.equals("com.example.sujrb.activity.gestureverifyactivity")) {
				String msg = intent.getStringExtra("action");
				if (msg.equals("success")) {
					// Only a JSON object or array is accepted as the App.handLogin argument;
					// anything else ends the handling.
					String jsonString = toJsonLiteral(intent.getStringExtra("data"));
					if (jsonString == null) {
						return;
					}
					pendingJs = "javascript:App.handLogin(" + jsonString + ")";
					Message message = new Message();
					message.what = 0;
					message.obj = pendingJs;
					handler.sendMessage(message);
					// After the login script is queued, the fourth tab is checked. The posted
					// runnable runs after the queued load because both go through the same handler
					// queue.
					handler.post(new Runnable() {
						@Override
						public void run() {
							((RadioButton) tabGroup.getChildAt(3)).setChecked(true);
						}
					});

				} else {
					// A failed or abandoned verify sends the user to the fourth tab's view, which
					// is the login view while loggedIn is false.
					loadPage(webView, "javascript:App.showIndex(4)");
				}
			}
		}
	}

	/**
	 * Accepts identifiers joined by dots, such as "App.cb" or "$x_1", and rejects anything with
	 * spaces, parentheses or quotes, for example "a(1)".
	 */
	private static boolean isCallbackName(String name) {
		return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
	}

	/**
	 * Parses text and re-serialises it only if it is an object or array. For example, {"a":1} is
	 * returned as JSON again, while "42", a bare string, invalid text or null all give null.
	 */
	private static String toJsonLiteral(String text) {
		if (text == null) {
			return null;
		}
		try {
			Object value = new JSONTokener(text).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				return value.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a market details intent for this app's own package name.
	 */
	public static Intent getMarketIntent(Context context) {
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * Returns true when no installed activity resolves the intent, including when the query
	 * returns null.
	 */
	public static boolean isMarketMissing(Context context, Intent intent) {
		// 查询能处理该Intent的应用市场
		List<ResolveInfo> markets = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);

		if (null == markets || markets.size() <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断服务端版本是否比当前版本新
	 */
	public boolean isNewVersion(String version) {
		// Compares the versions dot by dot and counts missing segments as 0. For example, local
		// "1.2" against server "1.10" gives 2 then 10, so the difference is 8 and the result is
		// true, while "1.2" against "1.2.0" ends at 0 and the result is false.
		boolean isNewVersion = true;
		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String[] currentVersion = packageInfo.versionName.split("\\.");
			String[] serviceVersion = version.split("\\.");
			// 逐段比较，缺少的段按0计
			int diff = 0;
			// The loop stops at the first segment that differs, so later segments never affect the
			// result.
			for (int i = 0; diff == 0 && i < Math.max(currentVersion.length, serviceVersion.length); i++) {
				int currentVersionCode = i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0;
				int serviceVersionCode = i < serviceVersion.length ? Integer.parseInt(serviceVersion[i]) : 0;
				diff = serviceVersionCode - currentVersionCode;
			}
			isNewVersion = (diff > 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {// 无法解析的版本号按有新版本处理
			e.printStackTrace();
		}
		return isNewVersion;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * For Android < 5.0
	 */
	private ValueCallback<Uri> filePathCallback;
	/**
	 * For Android 5.0+
	 */
	private ValueCallback<Uri[]> filePathCallbacks;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 10000 carries a picked file. Any other result cancels a pending file
		// callback with null so the page's file input is not left waiting.
		if (requestCode == 10000) {
			if (null == filePathCallback && null == filePathCallbacks) {
				return;
			}
			// A cancelled pick or missing data gives null, which tells the waiting callback that
			// no file was chosen.
			Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
			if (filePathCallbacks != null) {
				handleFileChooserResult(requestCode, resultCode, data);
			} else if (filePathCallback != null) {
				filePathCallback.onReceiveValue(result);
				filePathCallback = null;
			}
		} else {
			if (filePathCallback != null) {
				filePathCallback.onReceiveValue(null);
				filePathCallback = null;
			} else if (filePathCallbacks != null) {
				filePathCallbacks.onReceiveValue(null);
				filePathCallbacks = null;
			}
		}
	}

	/**
	 * Builds the Uri array for the multi-file callback, sends it once, and clears the callback so
	 * a later chooser starts fresh.
	 */
	@TargetApi(21)
	private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != 10000 || null == filePathCallbacks) {
			return;
		}
		Uri[] results = null;
		// Check that the response is a good one
		if (resultCode == RESULT_OK && intent != null) {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			// Multiple selections come through ClipData. If the intent also has a data string,
			// that single URI replaces the ClipData list.
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}
			if (dataString != null)
				results = new Uri[] { Uri.parse(dataString) };
		}
		filePathCallbacks.onReceiveValue(results);
		filePathCallbacks = null;
		return;
	}

	/**
	 * Forwards the pause and resume lifecycle to TCAgent.
	 */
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

}
