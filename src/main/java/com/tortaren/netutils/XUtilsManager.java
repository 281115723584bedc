/*
 * Lazily creates one shared HttpUtils_2 and one shared BitmapUtils, kept in public static fields
 * so every caller of the getters gets the same instance. Only the HTTP getter is synchronized.
 */
package com.tortaren.netutils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils_2;

//网络请求工具类，ruo你想使用XUtils请在此代码入口哟
public class XUtilsManager {
    public static BitmapUtils bitmapUtils = null;

    public static HttpUtils_2 httpUtils = null;

    /**
     * 单例获取httpUtils
     */
    public static synchronized HttpUtils_2 getHttpUtilsInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils_2();
        }
        return httpUtils;
    }

    /**
     * 获取BitmapUtils
     */
    public static BitmapUtils getBitmapUtilsInstance(Context context) {
        // 也可以直接new一个BitmapUtils，这样管理线程的就只有独自的。
        // 如果想要多个页面共享就需要单例了。
        if (bitmapUtils == null) {
            // Only the first call's context reaches the constructor; later calls return the
            // existing instance whatever context they pass.
            bitmapUtils = new BitmapUtils(context);
        }
        return bitmapUtils;
    }

}
