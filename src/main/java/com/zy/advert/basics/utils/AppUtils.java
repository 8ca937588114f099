/*
 * Static helpers for an Android ad SDK that read package, device, locale and screen data, convert
 * between dp and px, launch APK installs, show debug toasts, sort ad configs and parse numbers.
 * Several results are kept in static fields: appName, versionName, androidId and userAgent are
 * filled on the first successful lookup and returned from then on, and umState stores the result
 * of the class-presence probe. The user agent moves through getUserAgent, initUserAgent and
 * initWebViewUserAgent, and it is saved in Cache under "userAgent" so later launches can skip
 * building a WebView. The WebView is built directly on the main thread; from any other thread the
 * work is posted to BaseAgent.HANDLER.
 */
package com.zy.advert.basics.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.zy.advert.basics.BaseAgent;
import com.zy.advert.basics.configs.adconfigbean.ZyAdBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Android 工具类
 */

public class AppUtils {

    private static String appName;
    private static String versionName;
    private static String userAgent;
    /**
     * -1 means not yet probed, 0 means neither class was found, 1 means one was found; only
     * checkHasUm sets it.
     */
    private static int umState = -1;
    /**
     * Starts empty so the isEmpty check in getAndroidId triggers a lookup; while the system
     * returns null or empty, every call looks it up again.
     */
    private static String androidId = "";


    /**
     * 获取当前应用的 PackageInfo
     *
     * @return null 获取失败
     */
    @Nullable
    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) return null;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // Flags 0 requests only the basic fields (packageName, versionName, versionCode). A
            // NameNotFoundException is printed and null is returned, and every caller treats null
            // as failure.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * 通过 WebView 获取 userAgent 并缓存
     */
    private static void initWebViewUserAgent(Context context) {
        try {
            // From Android P, WebView data directories can't be shared between processes. A
            // secondary process, whose name differs from the package name, therefore sets a suffix
            // equal to its process name before any WebView is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String packageName = context.getPackageName();
                String processName = getRunningProcessName(context);
                if (!TextUtils.isEmpty(packageName)) {
                    if (!packageName.equals(processName)) {
                        WebView.setDataDirectorySuffix(processName);
                    }
                }
            }
            // A WebView is built only to read its default user agent. Any exception, for example
            // when no WebView is available, leaves userAgent unchanged and is logged only in debug
            // mode.
            WebView webView = new WebView(context);
            WebSettings settings = webView.getSettings();
            /*** 获取userAgent*/
            userAgent = settings.getUserAgentString();
            Cache.getInstance(context).put("userAgent", userAgent);
        } catch (Exception e) {
            if (LogUtils.isOpenDebug())
                LogUtils.e("zy_userAgent" + e.getMessage());
        }

    }

    /**
     * GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their data. A
     * null or empty name returns false without a lookup.
     */
    public static boolean checkApkExist(@NonNull Context context, @Nullable String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * 检测是否加入友盟统计
     */
    public static boolean checkHasUm() {
        // The first call probes two class names by reflection and stores 1 if either one loads,
        // otherwise 0; later calls only read umState.
        if (umState == -1) {
            if (hasClass("com.zy.utils.um.UmAgent")) {
                umState = 1;
            } else if (hasClass("com.umeng.message.PushAgent")) {
                umState = 1;
            } else {
                umState = 0;
            }
        }
        switch (umState) {
            case 0:
                return false;
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * 获取当前进程名
     */
    private static String getRunningProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        // 获取系统当前正在运行的进程集合
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        // Matches this process's pid against the system list. A missing ActivityManager, a missing
        // list or no match returns null, and isMainProcess then returns false.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.pid == android.os.Process.myPid() && processInfo.processName != null)
                return processInfo.processName;
        }
        return null;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 10 dp at
        // density 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * 返回当前程序名称
     *
     * @return null 获取失败
     */
    public static synchronized String getAppName(Context context) {
        // Synchronized on the class, so concurrent first calls resolve the label one at a time.
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // The label is resolved through its resource id. Any failure, such as a missing
            // resource, is printed and returns null without caching, so the next call tries again.
            int labelRes = pkgInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
            return appName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 返回渠道号
     */
    @NonNull
    public static String getChannel(@Nullable Context context) {
        // Concatenating with "" turns the int channel into its decimal string, so the default 0
        // gives "0"; the context argument is not read.
        return Constant.channel + "";
    }

    /**
     * 获取安装 apk 的 Intent
     */
    public static Intent getInstallApkIntent(Context context, File file) {
        if (context == null) return null;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            // Both the app's targetSdkVersion and the device must be at least 24 to use a content
            // URI from FileProvider with authority "<package>.fileprovider" plus a read grant.
            // Otherwise a file URI is used. An exception from getUriForFile is caught and null is
            // returned.
            if (isTargetOver(context, 24) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 安装新版本应用
     */
    public static void installApk(Context context, File file) {
        // On API 26 and up with target 26 or higher, installs need the unknown-sources permission.
        // Without it the user is sent to the settings screen and this call ends, so the caller has
        // to call installApk again after the permission is granted.
        if (isTargetOver(context, 26) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!context.getPackageManager().canRequestPackageInstalls()) {
                startInstallPermissionSettingActivity(context);
                return;
            }
        }
        try {
            Intent openFile = getInstallApkIntent(context, file);
            //判断是否有可以处理该 Intent 的应用
            List<ResolveInfo> list = context.getPackageManager()
                    .queryIntentActivities(openFile, 0);
            // Starts the installer only when at least one activity resolves the intent.
            if (list.size() > 0) {
                context.startActivity(openFile);
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 适配Android 8
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void startInstallPermissionSettingActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // NEW_TASK lets this start from a non-Activity context such as the Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取 language
     */
    @NonNull
    public static String getLanguage(@NonNull Context context) {
        try {
            Locale locale;
            // API 24 and up read the first entry of the ordered locale list; older versions read
            // the single deprecated locale field.
            if (Build.VERSION.SDK_INT >= 24) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                //noinspection deprecation
                locale = context.getResources().getConfiguration().locale;
            }
            // Builds "language-country" and maps it: "zh-CN" gives "CN", "zh-TW" gives "CT",
            // "de-AT" gives "GE". Anything unmatched, or any exception, falls through to "EN".
            String language = locale.getLanguage() + "-" + locale.getCountry();
            if (language.startsWith("zh-")) {
                if (language.startsWith("zh-CN")) {
                    return "CN";
                } else {
                    return "CT";
                }
            } else if (language.startsWith("fr-")) {
                return "FR";
            } else if (language.startsWith("de-")) {
                return "GE";
            } else if (language.startsWith("it-")) {
                return "IT";
            } else if (language.startsWith("ja-")) {
                return "JP";
            } else if (language.startsWith("ko-")) {
                return "KR";
            } else if (language.startsWith("ru-")) {
                return "RU";
            } else if (language.startsWith("es-")) {
                return "SP";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "EN";
    }

    /**
     * 获取机型
     *
     * @return String
     */
    @NonNull
    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            // The regex \s* strips all whitespace, not just the ends, so "Pixel 4 XL" becomes
            // "Pixel4XL".
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        return model;
    }

    /**
     * 获取PCode
     */
    public static String getPCode(Context context) {
        // Memory is checked first, then Cache under P_CODE_KEY. The cached read is stored back
        // into Constant.pCode even when it is null. A null context skips the cache and returns
        // whatever Constant holds.
        if (!TextUtils.isEmpty(Constant.pCode)) {
            return Constant.pCode;
        }
        // 从本地缓存中读取
        if (context != null) {
            Constant.pCode = Cache.getInstance(context).get(Constant.P_CODE_KEY);
        }
        return Constant.pCode;
    }

    /**
     * 返回当前程序包名
     *
     * @return null 获取失败
     */
    public static synchronized String getPackageName(Context context) {
        if (context == null)
            return null;
        PackageInfo pi = getPackageInfo(context);
        if (pi != null) {
            return pi.packageName;
        }
        return null;
    }

    /**
     * 获得屏幕高度
     */
    public static int getScreenHeightPx(Activity activity) {
        if (activity == null) {
            return 0;
        }
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics on the default display reports the app-usable area, which can leave out
        // system bars. A null activity returns 0.
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获得屏幕宽度
     */
    public static int getScreenWidthPx(Activity activity) {
        if (activity == null) {
            return 0;
        }
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取userAgent
     */
    public static String getUserAgent(Context context) {
        // Lookup order is memory, then Cache, then WebView. Off the main thread the WebView work
        // is posted, so null is returned and the value is only seen on a later call.
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        // An empty cached value counts as missing, the same as null.
        userAgent = Cache.getInstance(context).get("userAgent");
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        AppUtils.initUserAgent(context);

        return userAgent;
    }

    public static int getVersionCode(Context context) {
        // -1 signals that the package info could not be read.
        int versionCode = -1;
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }

    /**
     * 获取版本名
     */
    @NonNull
    public static String getVersionName(@NonNull Context context) {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        PackageInfo pi = AppUtils.getPackageInfo(context);
        if (pi != null) {
            // Cached once non-empty. A failed lookup leaves versionName unchanged and returns it
            // as is.
            versionName = pi.versionName;
        }

        return versionName;
    }

    /**
     * <p>检测当前系统是否有该类
     *
     * @return true 存在该类  false 不存在
     */
    public static boolean hasClass(String className) {
        String hasClass = "zy_hasClass";
        if (!TextUtils.isEmpty(className)) {
            try {
                // Class.forName also initializes the class, running its static initializers when
                // it is found. Only ClassNotFoundException is caught, and the log message records
                // which case failed.
                Class.forName(className);
                return true;
            } catch (ClassNotFoundException e) {
                hasClass = "zy_" + className + " not found";
            }
        } else {
            hasClass += " className is null";
        }
        LogUtils.d(hasClass);
        return false;
    }


    /**
     * 初始化UserAgent
     */
    public static void initUserAgent(final Context context) {
        if (!TextUtils.isEmpty(userAgent)) {
            return;
        }
        userAgent = Cache.getInstance(context).get("userAgent");
        if (!TextUtils.isEmpty(userAgent)) {
            return;
        }
        // WebView must be created on the main thread. From any other thread the work is posted and
        // this method returns before userAgent is set.
        if (isMainThread()) {
            AppUtils.initWebViewUserAgent(context);
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    AppUtils.initWebViewUserAgent(context);
                }
            };
            try {
                BaseAgent.HANDLER.post(runnable);
            } catch (Exception e) {
                if (LogUtils.isOpenDebug())
                    LogUtils.e("zy_" + e.getMessage());
            }
        }
    }

    public static boolean isLandScapeScreen(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        // Every orientation other than portrait, including undefined, counts as landscape. A null
        // or finishing activity returns false.
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 判断 是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        if (context == null)
            return false;
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            String processName = getRunningProcessName(context);
            // An app's default process is named after its package, so a match means the main
            // process. Components declared with their own process name run under other names.
            if (packageName.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为主线程
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /*
     * 判断targetSdkVersion 大于等于某个版本
     * */
    public static boolean isTargetOver(Context context, int targetOver) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int targetSdkVersion = applicationInfo.targetSdkVersion;
        // Compares the manifest targetSdkVersion, not the device API level: target 28 with
        // targetOver 26 returns true.
        return targetSdkVersion >= targetOver;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding as dip2px: 28 px at density 2.75 is 10.18 + 0.5, which truncates
        // to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 清空 view 的父容器
     */
    public static void removeParentView(View view) {
        if (view == null) {
            return;
        }
        // Removes every child of the parent, not just this view, so sibling views are detached as
        // well; the parent is cast to ViewGroup.
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeAllViews();
        }
    }

    /**
     * 弹出Toast
     */
    public static void showToast(final Activity activity, final String message) {
        if (activity == null) {
            return;
        }
        // Only shown when debug logging is on, with a "debug:" prefix. Off the main thread the
        // toast is run on the activity's UI thread, because Toast needs a Looper.
        if (LogUtils.isOpenDebug()) {
            // 如果在非主线程中弹出Toast 需要切换到主线程弹出
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Toast.makeText(activity, "debug:" + message, Toast.LENGTH_SHORT).show();
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "debug:" + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    public static void showToast(final String message) {
        if (LogUtils.isOpenDebug()) {
            // Targets the activity BaseAgent currently tracks; nothing is shown when there is
            // none.
            final Activity activity = BaseAgent.getCurrentActivity();
            if (activity == null)
                return;
            // 如果在非主线程中弹出Toast 需要切换到主线程弹出
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Toast.makeText(activity, "debug:" + message, Toast.LENGTH_SHORT).show();
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "debug:" + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * 按照优先级从大到小排序
     */
    public static ArrayList<ZyAdBean> sortAdMaxToMin(ArrayList<ZyAdBean> zyAdBeanList) {
        if (zyAdBeanList == null || zyAdBeanList.size() <= 0) {
            return zyAdBeanList;
        }

        Collections.sort(zyAdBeanList, new Comparator<ZyAdBean>() {
            @Override
            public int compare(ZyAdBean o1, ZyAdBean o2) {
                if (o1 == null || o2 == null)
                    return 0;
                // Comparing o2 to o1 reverses the natural order, so the highest getOrder comes
                // first: orders 1, 5, 3 become 5, 3, 1. A null element compares equal to anything.
                // Collections.sort is stable and sorts in place, and the same list reference is
                // returned.
                return o2.getOrder().compareTo(o1.getOrder());
            }
        });
        return zyAdBeanList;
    }

    /**
     * String 类型数据 转成 float 类型
     */
    public static float stringToFloat(String numberValue) {
        if (!TextUtils.isEmpty(numberValue)) {
            float tempValue = 0;
            try {
                // Text that can't be parsed is logged in debug mode and returns 0, the same as
                // null or empty input, so 0 can't tell failure apart from a real zero; "3.5" gives
                // 3.5f.
                tempValue = Float.parseFloat(numberValue);
            } catch (NumberFormatException e) {
                if (LogUtils.isOpenDebug())
                    LogUtils.e("zy_stringToInteger NumberFormatException:" + e.getMessage());
            }
            return tempValue;
        }
        return 0;
    }

    public static int stringToInteger(String numberValue) {
        if (!TextUtils.isEmpty(numberValue)) {
            int tempValue = 0;
            try {
                // Integer.parseInt rejects decimals and out-of-range values, so both "3.5" and
                // "3000000000" return 0.
                tempValue = Integer.parseInt(numberValue);
            } catch (NumberFormatException e) {
                if (LogUtils.isOpenDebug())
                    LogUtils.e("zy_stringToInteger NumberFormatException:" + e.getMessage());
            }
            return tempValue;
        }
        return 0;
    }
}
