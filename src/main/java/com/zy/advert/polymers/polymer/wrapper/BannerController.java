/*
 * Drives one banner slot on top of the current Activity, using the shared banner list from
 * AdListManager. prepareBanner resets state, injects the online config into every banner model,
 * closes any previous banner and reports whether a ready model or an existing container is
 * available. showBanner then walks the list from showIndex + 1, attaches a new FrameLayout to the
 * content view and lets the first ready model with both keys draw into it. loadBanner starts
 * loading through AdListManager.showBanner with a listener from createListener, whose callbacks
 * feed back into loadBanner, showBanner and retryBannerLoad. containerRef and bannerSize are
 * static and shared by all instances, while showIndex, currentModel, visible and adShowing belong
 * to one instance.
 */
package com.zy.advert.polymers.polymer.wrapper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zy.advert.basics.BaseAgent;
import com.zy.advert.basics.configs.ADOnlineConfig;
import com.zy.advert.basics.configs.ZyBannerSize;
import com.zy.advert.basics.listener.OnAdCallback;
import com.zy.advert.basics.listener.OnAdListener;
import com.zy.advert.basics.models.ADBannerModels;
import com.zy.advert.basics.utils.AppUtils;
import com.zy.advert.basics.utils.LogUtils;
import com.zy.advert.polymers.polymer.report.AdReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 横幅广告控制器
 * 负责横幅广告的加载、显示、关闭和防重复请求控制
 * - 按顺序依次展示多个广告
 */
class BannerController {

    // 当前显示的广告索引，-1表示未开始
    private int showIndex = -1;
    // 当前正在显示的广告模型
    private ADBannerModels currentModel;
    // 横幅容器视图（使用弱引用避免内存泄漏）
    private static WeakReference<FrameLayout> containerRef;
    // 日志前缀
    private final String logPrefix = "zy_banner ";
    private final String logTag = "zy_";
    // Activity是否在前台（影响横幅可见性）
    private boolean visible;
    /**
     * Set true only in onAdShow; prepareBanner, closeBanner and the onAdShowFail, onAdClicked and
     * onAdClosed callbacks set it false, and loadBanner does nothing while it is true.
     */
    private boolean adShowing = false; // 当前有广告正在展示中，禁止重复请求

    // 横幅尺寸
    private static ZyBannerSize bannerSize = ZyBannerSize.BANNER_320_50;

    /**
     * A new instance starts with visible false, so showBanner does nothing until prepareBanner or
     * onResume sets it true.
     */
    BannerController() {
    }

    /**
     * 准备横幅广告（不立即显示）
     * 1. 检查广告列表和控制策略
     * 2. 初始化广告配置和监听器
     * 3. 没有已准备好的广告时开始加载，并检查是否已有横幅容器
     */
    boolean prepareBanner(Activity activity, ADOnlineConfig config) {
        // Each prepare restarts the search at the first model (showIndex -1) and clears adShowing,
        // so a banner already on screen no longer blocks loading.
        showIndex = -1;
        adShowing = false;
        visible = true;
        // visible has already been set true even when this returns false for a null argument.
        if (config == null || activity == null) {
            LogUtils.d(logPrefix + "config or activity is null");
            return false;
        }
        final ArrayList<ADBannerModels> adList = AdListManager.getBanners();
        if (adList == null || adList.size() <= 0) {
            // 没有可用的横幅广告
            LogUtils.d(logPrefix + "no ad");
            // Only the empty-list case is reported as missing; the control check below returns
            // false without reporting.
            MissingAdReporter.getInstance().report("banner");
            return false;
        }
        // 检查广告控制策略
        if (AdControlChecker.getInstance().isControlled(activity.getApplication(), config, "banner")) {
            LogUtils.d(logPrefix + "control");
            return false;
        }
        // 注入广告配置
        for (ADBannerModels model : adList) {
            // Every model gets the same config object, which later supplies the page, the close
            // callback in onBannerClosed and, through getCurrentConfig, the control check in
            // loadBanner.
            model.setConfig(config);
        }
        // 关闭上一个横幅（如有）
        closeBanner();

        // 检查是否有已准备好的广告
        for (ADBannerModels model : adList) {
            // 确保有监听器
            if (model.getAdListener() == null) {
                // A listener is attached only when missing, so models keep any listener set
                // earlier; each missing one gets its own new listener bound to this controller.
                model.setAdListener(createListener());
            }
            // 检查广告是否已加载完成
            if (model.isReady()) {
                visible = true;
                LogUtils.d(logTag + model.getPlatformName() + " banner has ad true");
                return true;
            }
        }
        LogUtils.d(logPrefix + "has ad false");
        // 没有已准备好的广告，开始预加载
        loadBanner("start");
        // 检查是否已有横幅视图
        if (getContainer() != null) {
            // closeBanner above only hides the container when no model is ready, so the reference
            // can survive; it counts as success because showBanner can make that old view visible
            // again.
            LogUtils.d(logPrefix + "check last banner view");
            return true;
        }
        LogUtils.d(logPrefix + "check last banner view is null");
        return false;
    }

    /**
     * 显示横幅广告
     * 从上次展示的索引之后依次查找，显示第一个已准备好的广告
     */
    void showBanner(final ZyBannerSize requestedSize) {
        LogUtils.d(logPrefix + "start show");
        // The requested size goes into the shared static so listener callbacks and
        // retryBannerLoad, which call showBanner(bannerSize), reuse it later.
        bannerSize = requestedSize;
        final Activity activity = BaseAgent.getCurrentActivity();
        // visible is false after onPause or destroyBanner and before the first prepareBanner, so
        // nothing is shown in those states.
        if (activity == null || !visible) {
            LogUtils.d(logPrefix + "activity is null:" + visible);
            return;
        }
        final ArrayList<ADBannerModels> adList = AdListManager.getBanners();
        final int adListSize = adList.size();
        if (adListSize <= 0) {
            LogUtils.d(logPrefix + "adListSize <= 0");
            return;
        }
        LogUtils.d(logTag + "showBanner,showIndex:" + showIndex + " adSize:" + adListSize);
        final ViewGroup container = getContainer();
        if (container != null) {
            // 横幅视图已存在
            LogUtils.d(logPrefix + "set banner view visibility");
            // An existing container is reused only when no model is ready: it is made visible
            // again and no new ad is shown; if any model is ready, the code falls through and
            // replaces the container.
            if (!hasReadyAd()) {
                // 如果没有已准备好的广告，直接显示已有容器
                if (AppUtils.isMainThread()) {
                    container.setVisibility(View.VISIBLE);
                } else {
                    // Visibility must change on the main thread, so off-main callers post the
                    // change to the shared handler.
                    BaseAgent.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            container.setVisibility(View.VISIBLE);
                        }
                    });
                }
                LogUtils.d(logPrefix + "show last banner");
                return;
            }
        } else {
            LogUtils.d(logPrefix + "view is null");
        }
        // 展示新的广告
        if (showIndex < adListSize) {
            // 查找下一个已准备好的广告
            LogUtils.d(logPrefix + "start show new view");
            // showIndex advances once per visited model, ready or not, so each call resumes after
            // the last model tried. Example: with 3 models and showIndex -1, if only the second is
            // ready with both keys, the loop visits index 0 and 1, leaves showIndex at 1 and shows
            // model 1; the next call starts at index 2. Once showIndex reaches the last index,
            // nothing more is shown until prepareBanner resets it.
            for (int i = showIndex + 1; i < adListSize; i++) {
                showIndex++;
                final ADBannerModels model = adList.get(i);
                if (model.isReady()) {
                    final String appKey = model.getAppKey();
                    final String subKey = model.getSubKey();
                    final String platformName = model.getPlatformName();
                    // A ready model with an empty app key or sub key is passed over, and showIndex
                    // still moves past it.
                    if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(subKey)) {
                        currentModel = model;
                        LogUtils.d("zy_banner" + platformName + " ready show, appKey:" + appKey + " subKey:" + subKey);
                        // Off the main thread, currentModel is read again inside the Runnable, so
                        // if it changes before the Runnable runs, the newer model is the one
                        // shown.
                        if (!AppUtils.isMainThread()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentModel != null) {
                                        // The old container is detached, so banners do not stack.
                                        if (container != null && container.getParent() != null) {
                                            ((ViewGroup) container.getParent()).removeView(container);
                                        }
                                        // 创建容器并显示广告
                                        final FrameLayout bannerView = createContainer(activity);
                                        // createContainer has already stored the new view in
                                        // containerRef, which is why getContainer() on the next
                                        // line returns bannerView rather than the old container.
                                        applyBannerSize(activity, bannerView, requestedSize);
                                        currentModel.showAd(getContainer());
                                    }
                                }
                            });
                        } else {
                            if (container != null && container.getParent() != null) {
                                ((ViewGroup) container.getParent()).removeView(container);
                            }
                            // 创建容器并显示广告
                            applyBannerSize(activity, createContainer(activity), requestedSize);
                            // Same order as the posted branch: detach the old view, create and
                            // size the new one, then show into it.
                            currentModel.showAd(getContainer());
                        }
                        // Stops at the first model shown, leaving showIndex on its index.
                        break;
                    }
                }
            }
        }

    }

    /**
     * 广告关闭回调
     * 调用外部监听器并移除横幅视图
     */
    private void onBannerClosed() {
        // The external onClose comes from the current model's config, so it fires only after
        // showBanner has chosen a model whose config carries an OnAdCallback.
        if (currentModel != null) {
            // 获取在线配置
            ADOnlineConfig config = currentModel.getConfig();
            if (config != null) {
                // 调用外部监听器
                OnAdCallback callback = config.getAdCallback();
                if (callback != null) {
                    callback.onClose();
                }
            }
        }
        // 移除横幅视图
        removeBannerView();
    }

    /**
     * 创建横幅容器
     * 添加到Activity的根视图底部
     */
    private FrameLayout createContainer(Activity activity) {
        // Each call makes a new view and overwrites the static containerRef, so only the latest
        // container is tracked and an older view still attached cannot be reached through
        // getContainer.
        final FrameLayout bannerView = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // These WRAP_CONTENT params are later overwritten by setBannerLayoutSize with a computed
        // size, except for the platforms listed in isExcludedPlatform.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER; // 底部居中
        containerRef = new WeakReference<>(bannerView);
        // addContentView puts the view in the Activity's content frame, the same parent
        // removeBannerView looks up by android.R.id.content.
        activity.addContentView(bannerView, layoutParams);
        return bannerView;
    }

    /**
     * 关闭横幅广告
     * 在主线程移除横幅视图，然后重新加载广告
     */
    void closeBanner() {
        // Clearing adShowing first lets the loadBanner call below pass its first check.
        adShowing = false;
        // On the main thread, removal and reload run at once; otherwise they are posted to
        // BaseAgent.HANDLER, and the caller carries on before the old view is removed.
        if (AppUtils.isMainThread()) {
            removeBannerView();
            LogUtils.d("zy_AdManager close banner1");
            loadBanner("close");
            return;
        }
        Runnable closeRunnable = new Runnable() {
            @Override
            public void run() {
                removeBannerView();
                LogUtils.d("zy_AdManager close banner2");
                loadBanner("close");
            }
        };
        try {
            BaseAgent.HANDLER.post(closeRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载横幅广告
     * 有广告正在展示或被控制策略关闭时不加载
     */
    void loadBanner(String page) {
        // loadBanner is reached from closeBanner, prepareBanner and several listener callbacks,
        // and this flag stops all of them from requesting while a banner is on screen.
        if (adShowing) {
            LogUtils.d("zy_AdManager banner showing");
            return;
        }
        // Before showBanner has picked a model, getCurrentConfig returns null, and that null is
        // passed to the control check.
        final ADOnlineConfig config = getCurrentConfig();
        // 检查广告控制策略
        if (AdControlChecker.getInstance().isControlled(config, "banner")) {
            LogUtils.d(logPrefix + "close load");
            return;
        }
        final Activity activity = BaseAgent.getCurrentActivity();
        if (activity == null) {
            LogUtils.d("zy_AdManager load banner ad is fail ,activity is null");
            return;
        }
        // Each load hands the banner list to AdListManager.showBanner with a fresh listener; the
        // page argument names the trigger, such as "start", "close" or "fail".
        AdListManager.showBanner(activity, createListener(), page);
    }

    /**
     * 创建横幅广告监听器
     * 处理横幅广告的加载、展示、关闭等事件
     */
    private OnAdListener createListener() {
        // The listener closes over this controller, so its callbacks act on this instance's
        // adShowing, showIndex and currentModel.
        return new OnAdListener() {

            /**
             * 广告开始加载
             */
            @Override
            public void onAdStartLoad(String platformName, String appKey, String subKey, String media, String page) {
                AdReporter.getInstance().report(BaseAgent.getApplication(), "banner", "load", appKey, subKey, page, platformName, media);
            }

            @Override
            public void onAdLoad(String platformName, String appKey, String subKey, String media, String page) {
                AppUtils.showToast("load banner ok!");
                LogUtils.d(logTag + platformName + " banner onAdLoad");
                // A successful load reports "fetch" and then calls loadBanner again; it never
                // calls showBanner itself.
                AdReporter.getInstance().report(BaseAgent.getApplication(), "banner", "fetch", appKey, subKey, page, platformName, media);
                // 广告加载成功，可以开始展示
                loadBanner("success");
            }

            @Override
            public void onAdLoadFail(String platformName, String appKey, String subKey, final int errorCode, String errorMsg, String media, String page) {
                // On failure the controller first retries when the failing keys match
                // currentModel, then reports "fail", then asks for another load.
                LogUtils.d(logTag + platformName + " banner onAdLoadFail,code:" + errorCode + " msg:" + errorMsg);
                // 当前展示的广告加载失败时重新准备
                retryBannerLoad(appKey, subKey);
                AdReporter.getInstance().report(BaseAgent.getApplication(), "banner", "fail", appKey, subKey, page, platformName, media);
                // 加载失败，尝试展示其他广告
                loadBanner("fail");
            }

            @Override
            public void onAdShow(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " banner onAdShow");
                // 广告展示中，禁止重复请求
                adShowing = true;
                AppUtils.showToast(platformName + " show");
                AdReporter.getInstance().report(BaseAgent.getApplication(), "banner", "show", appKey, subKey, page, platformName, media);
            }

            @Override
            public void onAdShowFail(String platformName, String appKey, String subKey, final int errorCode, String errorMsg, String media, String page) {
                LogUtils.d(logTag + platformName + " banner onAdShowFail,code:" + errorCode + " msg:" + errorMsg);
                // 展示失败，切换到下一个广告
                adShowing = false;
                // showBanner moves on from showIndex, so the failed model is not picked again
                // until prepareBanner resets the index.
                showBanner(bannerSize);
            }

            @Override
            public void onAdClicked(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " banner onAdClicked");
                // A click clears adShowing, so the next loadBanner call is no longer blocked.
                adShowing = false;
                AdReporter.getInstance().report(BaseAgent.getApplication(), "banner", "click", appKey, subKey, page, platformName, media);
            }

            @Override
            public void onAdClosed(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " banner onAdClosed");
                // 广告已关闭，重置展示状态
                adShowing = false;
                // loadBanner runs before onBannerClosed removes the view, and with adShowing
                // already false it is not blocked.
                loadBanner("close");
                AdReporter.getInstance().report(BaseAgent.getApplication(), "banner", "close", appKey, subKey, page, platformName, media);
                // 通知关闭并移除横幅视图
                onBannerClosed();
            }

            @Override
            public void onAdCompleted(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " banner onAdCompleted");
            }

            @Override
            public void onAdError(String platformName, String appKey, String subKey, final int errorCode, String errorMsg, String media, String page) {
                LogUtils.d(logTag + platformName + " banner onAdError,code:" + errorCode + " msg:" + errorMsg);
                // 超时错误时重新加载
                if ("outTime".equals(errorMsg)) {
                    // Only the exact message "outTime" triggers a reload; every other error is
                    // just logged.
                    loadBanner("outTime");
                }
            }

            @Override
            public void onTick(String platformName, String appKey, String subKey, long tick, String media, String page) {
                // 横幅广告不需要倒计时
            }

            @Override
            public void onAdShouldLaunch(String platformName, String appKey, String subKey, String media, String page) {
                // 横幅广告不需要启动信号
            }
        };
    }

    /**
     * 设置横幅容器尺寸
     * 根据平台和屏幕宽度自适应设置尺寸
     * - 如果平台为gdt、facebook、admob、toutiao，不主动设置尺寸（使用广告SDK默认尺寸）
     * - 否则根据屏幕宽度自动计算比例尺寸
     */
    private void applyBannerSize(Activity activity, ViewGroup bannerView, ZyBannerSize bannerSize) {
        // Returns without sizing when either argument is null or the current model's platform
        // sizes itself; setBannerLayoutSize then repeats both checks before computing the size.
        if (activity == null || bannerView == null) {
            return;
        }
        // 特殊平台使用默认尺寸
        if (isExcludedPlatform()) {
            return;
        }
        setBannerLayoutSize(activity, bannerView, bannerSize);
    }

    /**
     * 设置横幅容器尺寸
     * 根据屏幕宽度自动计算宽高比例
     */
    private void setBannerLayoutSize(Activity activity, ViewGroup bannerView, ZyBannerSize bannerSize) {
        if (activity == null || bannerView == null) {
            return;
        }
        // 这些平台自己处理尺寸，不主动设置
        if (isExcludedPlatform()) {
            return;
        }
        // 获取屏幕宽度（像素）
        final int width = AppUtils.getScreenWidthPx(activity);
        // 计算高度（宽度的1/6）
        int height = width / 6;// 背景宽高比是6:1
        // The view's existing LayoutParams are edited in place, so sizing must run after
        // createContainer has attached the view with its FrameLayout.LayoutParams.
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        if (ZyBannerSize.BANNER_320_100.equals(bannerSize)) {
            height = width / 3;
        }
        // 应用计算后的尺寸
        layoutParams.width = width;
        layoutParams.height = height;
        bannerView.setLayoutParams(layoutParams);
    }

    /**
     * 检查是否是排除的平台
     * 这些平台自己处理尺寸
     */
    private boolean isExcludedPlatform() {
        // Uses currentModel, which showBanner assigns before sizing, so the size follows the model
        // about to show; with no current model, nothing is excluded.
        if (currentModel != null) {
            final String platformName = currentModel.getPlatformName();
            // gdt、facebook、admob、toutiao 使用自己的尺寸
            String[] exPlatform = new String[]{"gdt", "facebook", "admob", "toutiao"};
            for (String ptName : exPlatform) {
                if (ptName.equals(platformName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 获取当前横幅容器
     */
    private ViewGroup getContainer() {
        // The reference is weak and static, so this returns null before the first createContainer,
        // after destroyBanner, or once the view has been garbage collected.
        if (containerRef != null) {
            return containerRef.get();
        }
        return null;
    }

    /**
     * 当前展示的广告加载失败时重新准备横幅
     * 准备成功则重新展示，否则移除横幅视图
     */
    private void retryBannerLoad(String appKey, String subKey) {
        // Only a failure for the same app key and sub key as currentModel triggers a retry;
        // failures of other models in the list are ignored here.
        if (currentModel != null) {
            final String currentAppKey = currentModel.getAppKey();
            final String currentSubKey = currentModel.getSubKey();
            if (!TextUtils.isEmpty(currentAppKey) && !TextUtils.isEmpty(currentSubKey)
                    && currentAppKey.equals(appKey) && currentSubKey.equals(subKey)) {
                // prepareBanner resets showIndex to -1 and calls closeBanner, so the retry rescans
                // the whole list from the first model.
                if (prepareBanner(BaseAgent.getCurrentActivity(), currentModel.getConfig())) {
                    showBanner(bannerSize);
                } else {
                    removeBannerView();
                }
            }
        }
    }

    /**
     * 移除横幅视图
     * 如果没有广告则隐藏容器，否则直接移除
     */
    private void removeBannerView() {
        final Activity activity = BaseAgent.getCurrentActivity();
        if (activity == null) {
            LogUtils.d(logPrefix + "remove banner fail,activity is null");
            return;
        }
        final ViewGroup container = getContainer();
        if (container == null) {
            LogUtils.d(logPrefix + "remove banner fail,container is null");
            return;
        }
        // 如果没有已准备好的广告，则隐藏视图
        if (!hasReadyAd()) {
            LogUtils.d(logPrefix + "hide banner");
            // With no ready model, the container is only hidden and its reference kept, so
            // showBanner and prepareBanner can still find and reuse it.
            container.setVisibility(View.GONE);
            return;
        }
        // When a model is ready, the old view is fully detached from android.R.id.content and its
        // reference dropped, so showBanner will create a fresh container.
        container.setVisibility(View.VISIBLE);
        try {
            final ViewGroup bannerRootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (bannerRootView == null) {
                LogUtils.d(logPrefix + "remove banner fail,bannerRootView is null");
                return;
            }
            LogUtils.d(logPrefix + "remove banner view");
            container.removeAllViews();
            bannerRootView.removeView(container);
        } catch (Exception e) {
            e.printStackTrace();
            if (LogUtils.isOpenDebug()) {
                LogUtils.d(logPrefix + "remove banner fail:" + e.getMessage());
            }
        }
        // destroyBanner also sets visible false and calls onDestroy on currentModel, so showBanner
        // stays inert until visible is set again; prepareBanner does this on its ready path after
        // its own closeBanner call.
        destroyBanner();
    }

    /**
     * 检查是否有已准备好的广告
     */
    private boolean hasReadyAd() {
        // Scans every banner, not just those after showIndex, so a model already shown counts if
        // it still reports ready.
        final ArrayList<ADBannerModels> adList = AdListManager.getBanners();
        if (adList != null && adList.size() > 0) {
            for (ADBannerModels model : adList) {
                if (model.isReady()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取当前广告配置
     */
    private ADOnlineConfig getCurrentConfig() {
        if (currentModel != null) {
            return currentModel.getConfig();
        }
        return null;
    }

    /**
     * 恢复横幅广告
     */
    void onResume() {
        // Sets visible even without a current model, which re-enables showBanner after onPause or
        // destroyBanner.
        visible = true;
        if (currentModel != null) {
            currentModel.onResume();
        }
    }

    /**
     * 暂停横幅广告
     */
    void onPause() {
        // Pausing blocks showBanner through visible but leaves adShowing and the container as they
        // are.
        visible = false;
        if (currentModel != null) {
            currentModel.onPause();
        }
    }

    /**
     * 释放横幅广告
     */
    void release() {
        // release only destroys; it neither detaches the view from the Activity nor clears
        // currentModel.
        destroyBanner();
    }

    /**
     * 销毁横幅广告
     * 销毁当前广告模型并清除容器引用
     */
    private void destroyBanner() {
        visible = false;
        if (currentModel != null) {
            // currentModel is destroyed but stays assigned, so getCurrentConfig,
            // isExcludedPlatform and onResume still use it afterwards.
            currentModel.onDestroy();
        }
        if (containerRef != null) {
            // 清除容器
            LogUtils.d(logPrefix + "clear banner view");
            // Clearing and nulling drop the weak reference, so getContainer returns null until
            // createContainer runs again.
            containerRef.clear();
            containerRef = null;
        }
    }
}
