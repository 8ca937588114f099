/*
 * Applies the control rules that ControlLoader holds. The three-argument isControlled gates a
 * show, and the two-argument one gates a load. recordShow, called by AdReporter on "show" events,
 * stores the last show time that the gap rule reads. With no rules loaded, both checks return
 * false and everything is allowed. Per-type counters and times are kept in Cache under keys ending
 * in the ad type, so they are shared by every page of that type.
 */
package com.zy.advert.polymers.polymer.wrapper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zy.advert.basics.configs.ADOnlineConfig;
import com.zy.advert.basics.configs.adconfigbean.Condition;
import com.zy.advert.basics.configs.adconfigbean.ZyControlAdDelay;
import com.zy.advert.basics.configs.adconfigbean.ZyControlAdGap;
import com.zy.advert.basics.configs.adconfigbean.ZyControlCloseLoad;
import com.zy.advert.basics.configs.adconfigbean.ZyControlDataBean;
import com.zy.advert.basics.configs.adconfigbean.ZyControlFrequency;
import com.zy.advert.basics.utils.AppUtils;
import com.zy.advert.basics.utils.Cache;
import com.zy.advert.basics.utils.Constant;
import com.zy.advert.basics.utils.LogUtils;

/**
 * 广告控制策略检查：展示前检查延迟、间隔、频次，加载前检查是否关闭加载。时间单位为秒
 */
public class AdControlChecker {

    private static final String SHOW_TIME_KEY = "zy_show_time_";
    private static final String REQUEST_COUNT_KEY = "zy_request_count_";
    private static final AdControlChecker instance = new AdControlChecker();

    public static AdControlChecker getInstance() {
        return instance;
    }

    /**
     * 展示控制，每次调用都计为该类型的一次展示请求
     */
    boolean isControlled(Application application, ADOnlineConfig config, String adType) {
        final ZyControlDataBean.ZyAdControlInfo info = ControlLoader.getInstance().getAdControlInfo();
        if (info == null || application == null) {
            return false;
        }
        final String page = getPage(config);
        final long now = System.currentTimeMillis();
        final Cache cache = Cache.getInstance(application);
        // The count is bumped and saved before any rule is tested, so a blocked request still
        // counts toward frequency.
        final int requestCount = AppUtils.stringToInteger(cache.get(REQUEST_COUNT_KEY + adType)) + 1;
        cache.put(REQUEST_COUNT_KEY + adType, String.valueOf(requestCount));
        if (info.getAd_delay() != null) {
            for (ZyControlAdDelay delay : info.getAd_delay()) {
                // Example: with time 30, a request 12 s after Constant.startAppTime gives 12 < 30
                // and is blocked; from 30 s on it passes.
                if (matches(delay.getCondition(), adType, page) && (now - Constant.startAppTime) / 1000 < delay.getTime()) {
                    LogUtils.d("zy_control " + adType + " ad_delay " + delay.getTime());
                    return true;
                }
            }
        }
        if (info.getAd_gap() != null) {
            final int lastShowSeconds = AppUtils.stringToInteger(cache.get(SHOW_TIME_KEY + adType));
            for (ZyControlAdGap gap : info.getAd_gap()) {
                // A lastShowSeconds of 0 means no show has been recorded, so the gap is skipped.
                // Example: gap 60, last show at 1000 s, now 1045 s gives 45 < 60, so the show is
                // blocked.
                if (matches(gap.getCondition(), adType, page) && lastShowSeconds > 0 && now / 1000 - lastShowSeconds < gap.getTime()) {
                    LogUtils.d("zy_control " + adType + " ad_gap " + gap.getTime());
                    return true;
                }
            }
        }
        if (info.getFrequency() != null) {
            for (ZyControlFrequency frequency : info.getFrequency()) {
                if (!matches(frequency.getCondition(), adType, page)) {
                    continue;
                }
                final int start = AppUtils.stringToInteger(frequency.getStart());
                final int len = AppUtils.stringToInteger(frequency.getLen());
                // Example: start 3 and len 2 allow requests 3, 5 and 7 and block 1, 2, 4 and 6; a
                // len of 0 or less allows every request from start on.
                if (requestCount < start || (len > 0 && (requestCount - start) % len != 0)) {
                    LogUtils.d("zy_control " + adType + " frequency request:" + requestCount);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 加载控制：close_load 关闭该类型的加载
     */
    boolean isControlled(ADOnlineConfig config, String adType) {
        final ZyControlDataBean.ZyAdControlInfo info = ControlLoader.getInstance().getAdControlInfo();
        if (info == null || info.getClose_load() == null) {
            return false;
        }
        for (ZyControlCloseLoad closeLoad : info.getClose_load()) {
            // close_load has its own adtype field as well as a condition, and both must match;
            // empty fields match all, so a rule with neither blocks every load.
            if (matches(closeLoad.getAdtype(), adType) && matches(closeLoad.getCondition(), adType, getPage(config))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 记录该类型最近一次展示的时间（秒），供 ad_gap 使用
     */
    public void recordShow(Context context, String adType) {
        // Seconds since the epoch, the same unit as now / 1000 in the gap check.
        Cache.getInstance(context).put(SHOW_TIME_KEY + adType, String.valueOf(System.currentTimeMillis() / 1000));
    }

    private boolean matches(Condition condition, String adType, String page) {
        // A rule without a condition applies to every type and page.
        if (condition == null) {
            return true;
        }
        return matches(condition.getAdtype(), adType) && matches(condition.getPage(), page);
    }

    /**
     * 规则字段为空时匹配全部
     */
    private boolean matches(String ruleValue, String value) {
        return TextUtils.isEmpty(ruleValue) || ruleValue.equals(value);
    }

    private String getPage(ADOnlineConfig config) {
        // A null config gives a null page, which matches only rules whose page field is empty.
        return config != null ? config.getPage() : null;
    }
}
