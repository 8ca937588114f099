/*
 * Global mutable state and fixed keys shared across the SDK. It holds runtime flags and values set
 * during startup, the keys used with Cache, and endpoints for config, ad list, control and
 * tracking in overseas, domestic and test variants. CONFIG_URL, AD_LIST_URL and CONTROL_URL are
 * non-final and start null; none of these fields is assigned here.
 */
package com.zy.advert.basics.utils;

import com.zy.advert.basics.models.ADBaseModel;

import java.util.ArrayList;
import java.util.HashMap;

public class Constant {
    public static String TRACK_DATA_URL, USER_ID;
    public static long startAppTime;
    public static boolean isInitAdPlatform, configInitState, isDomestic, showIngSplash, isEuropeanUnion, configInitIng, trackLaunchState, showPermission;
    /**
     * Starts at GDPRState.UNINT until something assigns a real state.
     */
    public static GDPRState gdprState = GDPRState.UNINT;
    public static String appKey, ip, pCode, adMobTestDeviceId, facebookTestDeviceId; //会为空的数据
    /**
     * Defaults to 0; AppUtils.getChannel returns it as a decimal string.
     */
    public static int channel;
    public static long startSplashTime;
    public static HashMap<String, ArrayList<ADBaseModel>> unityPlacementIdList;

    public static final String SDK_VERSION = "10011";
    public static final String CONFIG_KEY = "configKey";
    public static final String GDPR_STATE_KEY = "gdprShowKey";
    /**
     * Key under which AppUtils.getPCode reads the cached pCode from Cache.
     */
    public static final String P_CODE_KEY = "pCodeKey";
    /**
     * Kept as a string, so it has to be compared as text, not as a number.
     */
    public static final String RESPOND_OK_CODE = "200";

    // 正式线上地址
    public static final String CONFIG_OVERSEAS_URL = "https://ad.overseas.example/ad/initad";
    public static final String AD_LIST_OVERSEAS_URL = "https://ad.overseas.example/ad/getAdList";
    public static final String CONTROL_OVERSEAS_URL = "https://ad.overseas.example/ad/getControl";

    public static final String CONFIG_DOMESTIC_URL = "https://ad.domestic.example/ad/initad";
    public static final String AD_LIST_DOMESTIC_URL = "https://ad.domestic.example/ad/getAdList";
    public static final String CONTROL_DOMESTIC_URL = "https://ad.domestic.example/ad/getControl";

    // 测试地址
    public static final String CONFIG_TEST_URL = "http://test.example:8088/ad/initad";
    public static final String AD_LIST_TEST_URL = "http://test.example:8088/ad/getAdList";
    public static final String CONTROL_TEST_URL = "http://test.example:8088/ad/getControl";

    public static final String TRACK_FORMAL_URL = "https://ad.domestic.example/data/log"; // 正式统计地址

    public static final String TRACK_TEST_URL = "http://test.example:8088/data/log"; // 测试统计地址

    public static final int VERTICAL = 1; // 竖屏
    public static final int HORIZONTAL = 0; // 横屏

    public static String CONFIG_URL;
    public static String AD_LIST_URL;
    public static String CONTROL_URL;

}
