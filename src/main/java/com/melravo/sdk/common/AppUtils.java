/*
 * Static helpers that post work to the main thread, check whether an activity is going away, and
 * read the app's package name and version from PackageManager, turning lookup failures into
 * default values.
 */
package com.melravo.sdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

@SuppressLint("ObsoleteSdkInt")
public class AppUtils {
    public static void runOnMainThread(Runnable runnable) {
        // A new main-looper Handler is created on every call. The runnable is always queued, even
        // when the caller is already on the main thread.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(runnable);
    }

    @SuppressLint("NewApi")
    public static boolean isActivityFinishedOrDestroyed(Activity activity) {
        // isDestroyed exists only from API 17. The version check short-circuits before that call,
        // so on older devices only isFinishing counts.
        return activity.isFinishing() || (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                        activity.isDestroyed());
    }

    public static int getVersionCode(Context context) {
        // getPackageManager is called outside the try, so an error there propagates to the caller.
        // A failed lookup yields version code 0.
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(context), 0);
            versionCode = packageInfo.versionCode;
        } catch (Throwable e) {
            // ignore
        }
        return versionCode;
    }

    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageName();
        } catch (Throwable e) {
            // ignore
        }
        return packageName;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(context), 0);
            versionName = packageInfo.versionName;
        } catch (Throwable e) {
            // ignore
        }
        return versionName;
    }

}
