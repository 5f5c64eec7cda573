/*
 * Runs once at process start to set up the shared static instance, a global ImageLoader, the share
 * and analytics SDKs and a reset load flag. It then calls the framework onCreate and tries to stop
 * the platform's hidden-API warning dialog. All of this happens in onCreate, so later code may
 * rely on instance and ImageLoader being ready.
 */
package com.branelio.ccjrb.application;

import android.app.Activity;
import android.app.Application;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.branelio.ccjrb.util.PrefsHelper;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用入口
 */
public class BaseApplication extends Application {

	public static BaseApplication instance = null;
	private static boolean initialized = false;

	private Map<String, String> stringCache = null;
	private List<Activity> activities = new ArrayList<Activity>();
	private String label = "";
	private int launchCount = 0;

	@Override
	public void onCreate() {
		// Assigned first so that static access through instance works from here on; it is null
		// before onCreate.
		instance = this;
		// The memory cache is 2 * 1024 * 1024 = 2,097,152 bytes and the disc cache is 50 MB,
		// capped at 100 files named by MD5. Under LIFO the most recent request is loaded first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100) // 缓存一百张图片
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		// Reset to false on every launch, so any true value seen later was written during this
		// run.
		PrefsHelper.getInstance().putBoolean(this, "hasLoad", false);
		// 初始化ShareSDK资源
		ShareSDK.initSDK(this);

		TCAgent.init(this);
		TCAgent.setReportUncaughtExceptions(true);

		super.onCreate();
		disableHiddenApiWarning();
	}

	private void disableHiddenApiWarning() {
		try {
			Class<?> cls = Class.forName("android.content.pm.PackageParser$Package");
			Constructor<?> declaredConstructor =
					cls.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs in its own try so that a failure in the first reflective step does not skip this
		// one; any reflective failure is only printed.
		try {
			Class<?> cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
