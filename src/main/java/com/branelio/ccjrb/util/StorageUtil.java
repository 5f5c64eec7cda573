/*
 * Builds a cache directory path, using the external storage root when it is mounted and the app's
 * internal cache directory otherwise.
 */
package com.branelio.ccjrb.util;

import android.content.Context;
import android.os.Environment;

/**
 * 存储路径工具类
 *
 */
public class StorageUtil {

    /**
     * 获取缓存文件路径
     */
    public static String getCachePath(Context context) {

        String path;

        //判断手机是否加载所需的存储空间
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString();
        } else {
            path = context.getCacheDir().toString();
        }

        //缓存目录拼接
        path = (path + "/HZ_MOBILE_BANK_CACHE/FINACIAL/");

        return path;
    }

}
