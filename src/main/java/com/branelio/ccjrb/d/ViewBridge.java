package com.branelio.ccjrb.d;

/**
 * 视图操作接口
 */
public interface ViewBridge {
	/**
	 * 显示进度
	 */
	void showLoading();

	/**
	 * 显示消息
	 */
	void showToast(String msg);

	/**
	 * 显示对话框
	 */
	void showDialog(String title, String msg, String posName, String negName);

	/**
	 * 隐藏进度
	 */
	void hideLoading();

	/**
	 * 显示错误信息
	 */
	void showError(String msg);

	/**
	 * 设置标题
	 */
	void setTitle(String title);

	/**
	 * 设置副标题
	 */
	void setSubtitle(String subTitle);

	/**
	 * 显示图片
	 */
	void showImage(String url);

	void showProgress(String button);

	/**
	 * 解析响应状态码
	 */
	int parseCode(String responseText);

	/**
	 * 页面跳转
	 */
	void navigateTo(String activity);

	/**
	 * 打开外部链接地址
	 */
	void openUrl(String url);

	/**
	 * 保存用户输入数据
	 */
	void saveValue(String responseText);

	/**
	 * 删除用户输入的数据
	 */
	void removeValue(String fileName);

	/**
	 * 加载用户输入数据
	 */
	void loadData(String fileName);

	/**
	 * 切换显示
	 */
	void refreshView(String responseText);

	/**
	 * 更新状态
	 */
	void updateStatus(String status);

	/**
	 * 保存凭证
	 */
	void saveToken(String responseText);

	/**
	 * 清除缓存
	 */
	void clearCache(String responseText);

}
