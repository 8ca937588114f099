/*
 * Fetches the ad configuration and passes the result to ConfigHandler together with the caller's
 * InitCallBack. init guards on Constant.configInitIng, shows the permission dialog, schedules a
 * 3000 ms splash timeout, then sends a POST to Constant.CONFIG_URL on a new thread with parameters
 * from RequestParamsBuilder. On success the response is handled with the flag true; on failure the
 * cached JSON under Constant.CONFIG_KEY is handled instead with the flag false. Both paths first
 * reset the in-progress flag so init can run again.
 */
package com.zy.advert.polymers.polymer.wrapper;

import android.app.Activity;
import android.content.Context;

import com.zy.advert.basics.BaseAgent;
import com.zy.advert.basics.listener.OnAdCallback;
import com.zy.advert.basics.utils.AppUtils;
import com.zy.advert.basics.utils.Cache;
import com.zy.advert.basics.utils.Constant;
import com.zy.advert.basics.utils.LogUtils;
import com.zy.advert.polymers.polymer.AdPolymer;
import com.zy.advert.polymers.polymer.callback.InitCallBack;
import com.zy.advert.polymers.polymer.gdpr.GdprManager;
import com.zy.advert.polymers.polymer.util.PermissionHelper;
import com.zy.advert.polymers.polymer.util.http.AdRequestHelper;

import java.util.HashMap;

/**
 * 配置加载器。
 * <p>
 * 负责从云端拉取广告配置信息，并在配置拉取完成后交由 ConfigHandler 处理。
 * <p>
 * 配置请求在独立线程中执行，请求失败时使用本地缓存的配置。
 * <p>
 * 同一时刻仅允许一次配置请求进行中（通过 {@code Constant.configInitIng} 标志防重入）。
 */
public class ConfigLoader implements AdRequestHelper.RequestCallback {

    private static ConfigLoader instance;
    private InitCallBack initCallBack;
    private Thread loadThread;

    public static ConfigLoader getInstance() {
        if (instance == null) {
            synchronized (ConfigLoader.class) {
                if (instance == null) {
                    instance = new ConfigLoader();
                }
            }
        }
        return instance;
    }

    void init(Context context, InitCallBack initCallBack) {
        // A second init while a request is in flight returns at once and its callback is dropped;
        // the first callback stays in use.
        if (Constant.configInitIng) {
            return;
        }
        Constant.configInitIng = true;
        // configInitState is reset to false here, and this class never sets it back to true.
        Constant.configInitState = false;
        this.initCallBack = initCallBack;
        showPermissionDialog();
        requestConfig(context);
    }

    /**
     * 向云端发起广告配置请求。
     * <p>
     * 先启动开屏超时检测，再通过独立线程执行网络请求（避免阻塞主线程）。
     *
     * @param context 应用上下文
     */
    private void requestConfig(final Context context) {
        // The timeout is scheduled before the thread starts, so it fires 3000 ms after init
        // whatever the request does.
        scheduleSplashTimeout();
        final StringBuilder url = new StringBuilder(Constant.CONFIG_URL);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The channel is read on the worker thread and sent with the request parameters.
                String channel = AppUtils.getChannel(context);
                postConfig(context, url, channel);
                loadThread = null;
            }
        };
        try {
            loadThread = new Thread(runnable);
            loadThread.start();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建请求参数并发起 POST 请求，获取云端广告配置 JSON。
     */
    private void postConfig(Context context, StringBuilder url, String channel) {
        final HashMap<String, Object> params = RequestParamsBuilder.getInstance().buildConfigParams(context, channel);
        // Passing this object as the callback routes the response to onComplete or onFault below.
        AdRequestHelper.request(url.toString(), params, AdRequestHelper.RequestMethod.POST, null, this);
    }

    @Override
    public void onComplete(String result, Object tag) {
        LogUtils.d("zy_config onComplete");
        // Resetting first means the in-progress flag is already false while ConfigHandler runs.
        resetInitState();
        ConfigHandler.getInstance().handleConfig(result, true, initCallBack);
    }

    @Override
    public void onFault(Object error) {
        LogUtils.d("zy_config onFault");
        resetInitState();
        // The cache may hold nothing; whatever get returns, including null, goes to ConfigHandler
        // with false as the second argument, where onComplete passes true.
        final String json = Cache.getInstance(BaseAgent.getApplication()).get(Constant.CONFIG_KEY);
        ConfigHandler.getInstance().handleConfig(json, false, initCallBack);
    }

    /**
     * 显示权限对话框。
     * <p>
     * 若用户关闭了对话框且开屏广告未在展示，通知初始化失败。
     * 开屏广告是否在展示由 {@code Constant.showIngSplash} 标志位表示。
     */
    private void showPermissionDialog() {
        final Activity activity = BaseAgent.getCurrentActivity();
        if (activity == null) {
            return;
        }
        PermissionHelper.show(activity, new OnAdCallback() {
            @Override
            public void onClose() {
                // 仅当开屏广告未展示时，通知初始化失败
                if (!Constant.showIngSplash && initCallBack != null) {
                    initCallBack.initFail("close permission dialog");
                }
            }
        });
    }

    /**
     * 开屏广告超时兜底：3000 ms 后若权限对话框、开屏广告和 GDPR 均未在展示，
     * 关闭开屏并触发 initFail（{@link #isPermissionClear} 判断是否均未在展示）。
     */
    private void scheduleSplashTimeout() {
        Runnable showTimeout = new Runnable() {
            @Override
            public void run() {
                // When the check fails, the Runnable does nothing and is not rescheduled, so the
                // fallback fires at most once per init.
                if (isPermissionClear()) {
                    AdPolymer.getInstance().getAdManager().getSplashManager().closeSplash();
                    if (initCallBack != null) {
                        initCallBack.initFail("show splash fail");
                    }
                }
            }
        };
        try {
            BaseAgent.HANDLER.postDelayed(showTimeout, 3000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测权限对话框、开屏广告、GDPR 是否均未在展示。
     *
     * @return 均未在展示，可安全触发超时兜底时返回 {@code true}
     */
    private boolean isPermissionClear() {
        final boolean isPermissionShow = Constant.showPermission;
        final boolean isSplashShow = Constant.showIngSplash;
        final boolean isGDPRShow = GdprManager.getInstance().isShowing();
        LogUtils.d("zy_permission:" + isPermissionShow + " splash:" + isSplashShow + " gdpr:" + isGDPRShow);
        return !Constant.showPermission && !Constant.showIngSplash && !GdprManager.getInstance().isShowing();
    }

    /**
     * 重置配置初始化状态
     * <p>
     * 在请求完成（成功或失败）后调用，清理线程引用并重置初始化中标志，
     * 使下次调用 {@link #requestConfig(Context)} 可以重新发起。
     */
    private void resetInitState() {
        if (loadThread != null) {
            loadThread = null;
        }
        if (Constant.configInitIng) {
            Constant.configInitIng = false;
        }
    }

}
