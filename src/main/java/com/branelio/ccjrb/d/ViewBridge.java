package com.branelio.ccjrb.d;

/**
 * 视图操作接口
 */
public interface ViewBridge {
	/**
	 * 注销
	 */
	void logOut();

	/**
	 * 更新标题栏
	 */
	void updateTitleBar(String json);

	/**
	 * 版本更新，下载安装包
	 */
	void updateVersionAuto(String version, String appUrl, String forceUpdate, String showLatest);

	/**
	 * 页面加载完成
	 */
	void loadFinished();

	/**
	 * 跳转登录
	 */
	void toLogin(String msg);

	/**
	 * 获取会话信息
	 */
	void getSessionInfo(String msg);

	/**
	 * 获取联系人
	 */
	void getContact(String msg);

	/**
	 * 分享
	 */
	void getShare(String params);

	/**
	 * 版本更新，跳转应用市场
	 */
	void updateVersion(String version);

	/**
	 * 获取版本号
	 */
	int getAppVersionCode(String msg);

	/**
	 * 选择手势密码
	 */
	void selectGesturePassWord(String json);

	/**
	 * 拨打电话
	 */
	void callPhone(String phoneNumber);

	/**
	 * 比较密码
	 */
	void comparePass(String msg);

	/**
	 * 是否显示导航栏
	 */
	void showNavigationBar(String index);

	/**
	 * 清除缓存
	 */
	void clearCache(String msg);

	/**
	 * 获取用户信息
	 */
	void getUserInfo(String userInfo);

	/**
	 * 加密接口
	 */
	void getEncryption(String msg);

	/**
	 * 操作按钮
	 */
	void operBtn(String status);

	/**
	 * 隐藏键盘
	 */
	void hideKeyBoard(String msg);

}
