/*
 * Fetches the ad control settings by POST to Constant.CONTROL_URL and keeps the decoded
 * ZyAdControlInfo in a singleton field. A response and the cached copy both go through
 * AesUtils.decrypt with a key derived from the app key and Constant.channel, then Gson parsing,
 * and data.getAd_ctrl() is stored. Until a value exists, getAdControlInfo falls back to the cache
 * under "controlKey". Only a fetched response whose code equals Constant.RESPOND_OK_CODE is
 * written back to that cache.
 */
package com.zy.advert.polymers.polymer.wrapper;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zy.advert.basics.BaseAgent;
import com.zy.advert.basics.configs.adconfigbean.ZyControlBean;
import com.zy.advert.basics.configs.adconfigbean.ZyControlDataBean;
import com.zy.advert.basics.utils.Cache;
import com.zy.advert.basics.utils.Constant;
import com.zy.advert.basics.utils.LogUtils;
import com.zy.advert.polymers.polymer.util.AesUtils;
import com.zy.advert.polymers.polymer.util.KeyGenerator;
import com.zy.advert.polymers.polymer.util.http.AdRequestHelper;

import java.util.HashMap;

/**
 * 广告控制信息加载器。
 * <p>
 * 负责从云端拉取广告控制策略，解密并缓存。
 * <p>
 * 采用单例模式，全局共享控制策略数据。
 */
public class ControlLoader implements AdRequestHelper.RequestCallback {

    private static final ControlLoader instance = new ControlLoader();
    private ZyControlDataBean.ZyAdControlInfo adControlInfo;

    public static ControlLoader getInstance() {
        return instance;
    }

    private ControlLoader() {
    }

    void requestControl() {
        final HashMap<String, Object> params = RequestParamsBuilder.getInstance().buildControlParams();
        AdRequestHelper.request(Constant.CONTROL_URL, params, AdRequestHelper.RequestMethod.POST, null, this);
    }

    @Override
    public void onComplete(String result, Object tag) {
        LogUtils.d("zy_control onComplete");
        loadControlInfo(result, true);
    }

    @Override
    public void onFault(Object error) {
        // A failed request leaves any earlier adControlInfo in place; the cache is read later
        // through getAdControlInfo.
        LogUtils.d("zy_control onFault");
    }

    ZyControlDataBean.ZyAdControlInfo getAdControlInfo() {
        // While no info is held, every call re-reads and decrypts the cache, and the result may
        // still be null.
        if (adControlInfo == null) {
            // 控制数据尚未加载时，尝试读取缓存的控制数据
            return loadControlInfo(null, false);
        }
        return adControlInfo;
    }

    private ZyControlDataBean.ZyAdControlInfo loadControlInfo(String result, boolean shouldCache) {
        final Application application = BaseAgent.getApplication();
        String cacheData = result;
        // An empty response, or the null passed by getAdControlInfo, falls back to the cached
        // text; with no application the cache is skipped.
        if (TextUtils.isEmpty(cacheData) && application != null) {
            cacheData = Cache.getInstance(application).get("controlKey");
        }
        if (!TextUtils.isEmpty(cacheData)) {
            final String appKey = RequestParamsBuilder.getInstance().getAppKey();
            final String aesKey = KeyGenerator.generate(appKey + Constant.channel);
            try {
                String controlDes = AesUtils.decrypt(aesKey, cacheData);
                Gson gson = new Gson();
                ZyControlBean controlResult = gson.fromJson(controlDes, ZyControlBean.class);
                // A null parse result or missing data returns null without touching adControlInfo;
                // a decrypt or parse exception is caught and the previous value is returned.
                if (controlResult == null) {
                    return null;
                }
                final String code = controlResult.getCode();
                final ZyControlDataBean data = controlResult.getData();
                if (data == null) {
                    return null;
                }
                // The field is replaced before the code check, so even a response with a non-OK
                // code becomes the active control info; only caching depends on the code.
                adControlInfo = data.getAd_ctrl();
                if (shouldCache) {
                    // 请求成功时缓存控制数据
                    if (Constant.RESPOND_OK_CODE.equals(code)) {
                        // The encrypted text is cached rather than the decrypted JSON, so each
                        // later read decrypts it again with the same key.
                        Cache.getInstance(application).put("controlKey", cacheData);
                    }
                }
                final String msg = controlResult.getMsg();
                LogUtils.d("zy_control:" + code + " msg:" + msg + " result:");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adControlInfo;
    }

}
