/*
 * Exposes methods to page JavaScript for wait panels, alert dialogs, toasts and closing the
 * activity. Wait-panel calls start background threads that post to panelHandler, which shows or
 * dismisses the single loadingDialog on the thread that built the bridge. panelShowing and the
 * static activeDialog coordinate these, so a hide that arrives first cancels a show still in
 * flight. Dialog buttons run script back in the page through webView.loadUrl("javascript:..."),
 * and closing a wait panel also sends what = 3 to the outside handler.
 */
package com.branelio.ccjrb.webbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.branelio.ccjrb.R;
import com.branelio.ccjrb.d.Marker;
import com.branelio.ccjrb.ui.activity.MainActivity;
import com.branelio.ccjrb.ui.dialog.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
	private WebView webView;
	private Activity activity;
	Marker callback;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Static, so every bridge instance and other classes see which wait panel is on screen. null
	 * means none is showing.
	 */
	public static volatile WaitDialog activeDialog = null;
	public static WaitDialog pendingDialog = null;

	private WaitDialog loadingDialog = null;
	public static boolean hideRequested = false;
	// 由构造参数传入，等待框关闭时向其发送 what = 3 的消息
	public Handler handler = new Handler();

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the bridge, where the dialog calls then run.
	 */
	private Handler panelHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// what 0 means hide. When a dialog is active, it sends what 3 and dismisses the
			// dialog. The state is reset in either case.
			case 0:
				if(activeDialog != null){
					panelShowing = false;
					Message message = Message.obtain();
					message.what = 3;
					handler.sendMessage(message);
					if (activeDialog != null)activeDialog.dismiss();
				}
				activeDialog = null;
				panelShowing = false;// 先到的关闭也取消尚未显示的等待框
				break;
			case 1:
				// what 1 means show. panelShowing is checked again here, so a hide handled between
				// the post and its delivery wins and nothing is shown.
				if(panelShowing){
					loadingDialog.show();
					activeDialog = loadingDialog;
				}
				break;
			}
		};
	};
	/**
	 * volatile because it is written from JavaScript-interface threads and from the handler
	 * thread, and read on both.
	 */
	volatile boolean panelShowing = false;
	public JsBridge(WebView webView, Activity activity, Marker callback, Handler handler) {
		dialogBuilder = new AlertDialog.Builder(activity);
		this.webView = webView;
		this.activity = activity;
		this.handler = handler;
		this.callback = callback;
		// One dialog, styled by R.style.dialog, is reused for every show.
		loadingDialog = new WaitDialog(activity,R.style.dialog);
		Log.e("MsgClientJsImpl", loadingDialog.toString());
	}

	@JavascriptInterface
	public void showWaitPanel(final String text) {
		Log.e("showWaitPane2","showWaitPanel");
		// Set before the thread starts so that a later hideWaitPanel can clear it and cancel this
		// show.
		panelShowing = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A null or empty text keeps the message from the previous show.
				if (text != null && !"".equals(text)) {
					loadingDialog.setMessage(text);
				}
				// No show is posted while a panel is already active or MainActivity reports
				// another dialog. In that case panelShowing still stays true.
				if(activeDialog == null && !MainActivity.dialogShowing){
					Message msg = new Message();
					msg.what = 1;
					panelHandler.sendMessage(msg);
				}

			}
		});

		thread.start();

	}

	@JavascriptInterface
	public void hideWaitPanel(final String text) {
		Log.e("handlers", "hideWaitPanel");
		hideRequested = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// text is an optional delay in milliseconds. For example, "500" waits half a
				// second before hiding. A non-number is printed and the hide is posted at once.
				try {
					if (text != null && !text.equals("")) {
						Thread.sleep(Integer.parseInt(text));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 0;
				panelHandler.sendMessage(msg);
			}
		});

		thread.start();
	}

	@JavascriptInterface
	public void alertinfo(final String message, final String func) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					dialogBuilder.setMessage(message);
					dialogBuilder.setTitle("提示");
					dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only the exact string App.goToLogin() is run on confirm. Any other
							// func just closes the dialog.
							if (func.equals("App.goToLogin()")) {
								webView.loadUrl("javascript:" + func);
							}
						}
					});
					// dialogBuilder is shared, so the message, title and button set here carry
					// into later create calls, including those in setAlertInfo.
					AlertDialog dialog = dialogBuilder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	@JavascriptInterface
	public void setAlertInfo(final String json) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(json)) {
					try {
						// 收起键盘
						View view = activity.getWindow().peekDecorView();
						if (view != null) {
							InputMethodManager inputmanger = (InputMethodManager) activity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}

						final JSONObject object = new JSONObject(json);
						final AlertDialog dialog = dialogBuilder.create();
						if (!activity.isFinishing()) {
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();

						}

						// The custom layout is installed after show, and the findViewById lookups
						// below depend on dialog_custom being the window content.
						dialog.getWindow().setContentView(R.layout.dialog_custom);
						((TextView) dialog.getWindow()
								.findViewById(R.id.dialog_title))
								.setText(object.optString("title"));
						((TextView) dialog.getWindow()
								.findViewById(R.id.dialog_content))
								.setText(object.optString("msg"));
						// confirmText only controls whether a listener is attached. Its text is
						// not applied to the button here.
						if (object.has("confirmText")) {
							View confirmBtn = dialog.getWindow()
									.findViewById(R.id.ok_text);
							confirmBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (object.has("btnFunc")) {
										String func = object.optString("btnFunc");
										// When btnFunc is present but empty, tapping confirm
										// neither runs script nor dismisses the dialog.
										if (!func.equals("")) {
											webView.loadUrl("javascript:" + func + "(true)");
											dialog.dismiss();

										}

									}

									else {
										dialog.dismiss();

									}
								}
							});
						}
						if (object.has("cancelText")) {
							View button = dialog.getWindow()
									.findViewById(R.id.cancle_text);
							button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (object.has("cancel_func")) {
										String func = object.optString("cancel_func");
										if (!func.equals("")) {
											// cancel_func runs exactly as given, with no argument
											// appended, unlike btnFunc, which gets (true).
											webView.loadUrl("javascript:" + func);
											Log.e("func", func);
										}
										dialog.dismiss();

									}

									else {
										dialog.dismiss();

									}
								}
							});
						} else {
							// Without cancelText, the cancel button and its view_line divider are
							// hidden, leaving only confirm.
							dialog.getWindow().findViewById(R.id.cancle_text).setVisibility(View.GONE);
							dialog.getWindow().findViewById(R.id.view_line).setVisibility(View.GONE);
						}

					} catch (JSONException e) {
						// Malformed JSON fails at parsing, before any dialog is created, so the
						// error is only logged.
						Log.d("TAG", "the message tools build json info error!", e);

					}
				}
			}
		});
	}

	@JavascriptInterface
	public void showToast(final String text) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Posted to the UI thread because JavaScript-interface calls arrive on a
				// background thread.
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@JavascriptInterface
	public void cleanLoginStatus() {
		try {
			// Finishes the hosting activity. Any exception is printed and not reported to the
			// page.
			activity.finish();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
