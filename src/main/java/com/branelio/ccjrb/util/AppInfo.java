/*
 * Holds fixed client strings (home URL, app name, intro text) as private statics and reports the
 * default display's pixel size.
 */
package com.branelio.ccjrb.util;

import android.content.Context;
import android.view.WindowManager;

/**
 * 客户端相关信息类
 */
public class AppInfo {

	private static String homeUrl = "https://www.baidu.com/";

	private static String appName="综合金融服务平台";

	private static String introText = "本着为企业搭建涵盖丰富金融产品的一体化互联网+的综合金融服务平台的目标，支持符合创新驱动发展方向的企业融资发展，苏州市自主创新企业综合金融服务平台应时而生，通过平台实现";

	/**
	 * Returns {width, height} in that order, read from the default display of the window service
	 * reached through the given context.
	 */
	public static int[] getScreenSize(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		return new int[]{width,height};

	}

}
