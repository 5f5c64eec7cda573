/*
 * Holds a second set of process-wide mutable static fields: fixed keys and codes next to run-time
 * flags for login, update, device and sharing state. Several values repeat literals from
 * AppConstants, such as appCode, packageNameValue, firstRunKey and channel. Nothing links the
 * fields, so an edit in one class does not carry over to the other.
 */
package com.branelio.ccjrb.b;

import java.security.PublicKey;
import java.util.ArrayList;

public class SettingConstants {

	public static String appCode = "SUJRBPERNEW";

	public static String settingInfosKey = "HZBank_NEW_SETTING_INFOS";

	public static String splashFlagKey = "HZBAK_SPLASH_FALG";

	public static String userAccountKey = "userAccount";

	public static String packageNameValue = "cn.com.hzb.mobilebank.per";

	// 密码多次错误次数
	public static int loginFailCount = 0;

	// 锁定次数
	public static int lockCount = 0;

	// 测试账户
	public static String tempToken = "";

	public static String tempUser = "";

	public static boolean isNetworkOk = false;

	public static String lastError = "";

	public static String lastMessage = "";

	public static String serverUrl = "";

	public static String imageUrl = "";

	public static String apkUrl = "";

	public static PublicKey rsaPublicKey = null;

	/**
	 * Kept as a String, so it is compared as text, with "0" as the starting value.
	 */
	public static String updateFlag = "0";

	public static String latestVersion = "";

	public static boolean isUpdateRequired = false;

	public static boolean isForceUpdate = false;

	/**
	 * 60 * 1000L = 60,000 milliseconds; the L suffix makes the product a long.
	 */
	public static long requestTimeout = 60 * 1000L;

	public static String firstRunKey = "APP_FIRST";

	public static String channel = "01";

	public static boolean isAppRunning = false;

	public static String rememberUserKey = "REMEMBERUSER";

	public static String financialUserNameKey = "HZFINANCIALUSERNAME";

	public static String ignoreUpdateVersionKey = "FINANCIALIGNORUPDATEVERSION";

	public static String qrCode = "";

	public static String bankName = "";

	// 因安全问题锁屏
	public static boolean isScreenLocked = false;

	/**
	 * These codes are non-final, so any code can change them at run time, and comparisons made
	 * afterwards see the new value.
	 */
	public static int codeOk = 100;

	public static int codeCreated = 200;

	public static int codeBadRequest = 400;

	public static int codeRedirect = 300;

	public static boolean showGuide = true;

	public static boolean isDebugMode = false;

	public static boolean isSplashShown = false;

	public static boolean isLoggedOut = false;

	public static String lastPage = "";

	public static String platformId = "1";

	public static String appVersion = "2.0.2";

	public static String deviceModel = "";

	public static String osVersion = "";

	public static String deviceName = "";

	public static boolean isRooted = false;

	public static String simSerial = "";

	/**
	 * One list is shared by the whole process, and ArrayList is not synchronized, so use from
	 * several threads needs outside locking.
	 */
	public static ArrayList<String> historyList = new ArrayList<String>();

	public static String qqAppId = "YOUR_QQ_APP_ID";

	public static String wechatId = "";

	public static String weiboId = "";

	public static String shareUrl = "";

	public static boolean isShareEnabled = true;

	public static boolean isPushEnabled = true;

	public static boolean isLocationEnabled = false;

	public static boolean isCameraEnabled = false;
}
