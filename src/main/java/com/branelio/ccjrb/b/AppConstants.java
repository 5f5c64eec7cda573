/*
 * Keeps app-wide settings as public static non-final fields. Some hold fixed string keys and
 * codes, while others hold session and device state that any code can overwrite at run time. The
 * values are shared by the whole process and start from the literals below until reassigned.
 */
package com.branelio.ccjrb.b;

import java.security.PublicKey;

public class AppConstants {


	// 调试模式
	public static boolean debugEnabled = true;
	// 项目代码
	public static String appId = "SUJRBPERNEW";
	// 文件名
	public static String spName = "SZ_JRB_INf";
	// 引导页
	public static String isFirstRunKey = "isFristRun";

	public static String sessionInfoKey = "sessioninfo";

	public static String usernameKey = "username";

	public static String nameCnKey = "nameCN";

	public static String roleTypeKey = "roleType";

	public static String passwordKey = "password";

	public static String tokenKey = "token";

	public static String isOpenKey = "isOpen";

	public static String versionKey = "Version";

	public static String isFirstSetKey = "isFristSet";

	public static String isFirstUserKey = "isFristUser";

	public static String clickForgetGestureKey = "ClickForgetGesture";

	public static String firstRunFlagKey = "APP_FIRST";

	/**
	 * Holds the same value as SettingConstants.channel, but the two fields are separate, so
	 * changing one leaves the other as it is.
	 */
	public static String channelCode = "01";

	public static boolean autoLogin = true;

	public static String packageName = "cn.com.hzb.mobilebank.per";

	public static int retryCount = 0;

	public static int errorCount = 0;

	public static String userName = "";

	public static String userId = "";

	public static String userPhone = "";

	public static String userEmail = "";

	public static boolean isLogin = false;

	public static String gesture = "";

	public static String gestureCode = "";

	public static String accountNo = "";

	public static String deviceId = "";

	public static String deviceToken = "";

	/**
	 * Null until some code assigns a key, so readers must handle null.
	 */
	public static PublicKey publicKey = null;

	public static String sessionKey = "";
	// 未读消息数
	public static String unreadCount = "0";

	public static String bankCode = "";
	// 用户是否实名认证
	public static boolean isRealName = false;
	// 绑定设备
	public static boolean isBound = false;

	/**
	 * 1000 * 60 = 60,000 milliseconds, which is one minute.
	 */
	public static long timeoutMillis = 1000 * 60;

	public static boolean isUpgrading = false;

}
