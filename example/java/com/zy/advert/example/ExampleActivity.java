/*
 * Hosts the ad SDK in one activity. onCreate sets up AppsFlyer, starts the shared AdManager with
 * the app key, and asks it for a splash inside a FrameLayout that fills the whole content view.
 * Each public show or close method builds a fresh ADOnlineConfig tagged with a page name and
 * passes it to AdManager, with close or reward listeners attached where the ad type takes them.
 * Every callback goes through hear, so the heard list keeps the order in which the host was
 * called. Lifecycle events are forwarded to AdManager: after super on resume, and before super on
 * pause and destroy.
 */
package com.zy.advert.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zy.advert.basics.configs.ADOnlineConfig;
import com.zy.advert.basics.configs.ZyBannerSize;
import com.zy.advert.basics.listener.OnAdCallback;
import com.zy.advert.basics.listener.OnRewardsVideoListener;
import com.zy.advert.basics.utils.AppsFlyerUtils;
import com.zy.advert.polymers.polymer.AdPolymer;
import com.zy.advert.polymers.polymer.callback.InitCallBack;
import com.zy.advert.polymers.polymer.wrapper.AdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An example host app: starts the SDK, asks for a splash, and offers the host's ad calls as its
 * buttons would. Every callback the host gets prints one line.
 */
public class ExampleActivity extends Activity {

    /**
     * Both keys are handed over in onCreate: the app key to AdManager.init, the other to
     * AppsFlyerUtils.init.
     */
    static final String APP_KEY = "example-app-key";
    static final String APPS_FLYER_KEY = "example-af-key";

    /** The callbacks heard, in order. */
    final List<String> heard = new ArrayList<>();
    /**
     * Package-visible so ExampleHostRun can count its children to see the splash, and skip it when
     * looking for the banner among the content children.
     */
    FrameLayout splashContainer;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashContainer = new FrameLayout(this);
        setContentView(splashContainer);
        AppsFlyerUtils.init(getApplication(), APPS_FLYER_KEY);
        AppsFlyerUtils.onCreate(getApplication());
        adManager = AdPolymer.getInstance().getAdManager();
        // showSplash is called right after init, without waiting for initSuccess.
        adManager.init(this, APP_KEY, new InitCallBack() {
            @Override
            public void initSuccess() {
                hear("initSuccess");
            }

            @Override
            public void initFail(String reason) {
                hear("initFail " + reason);
            }
        });
        adManager.getSplashManager().showSplash(this, splashContainer, new OnAdCallback() {
            @Override
            public void onClose() {
                hear("splash onClose");
            }
        });
    }

    /**
     * The run in ExampleHostRun calls this twice: the first call starts loading and the second
     * shows the ad.
     */
    public void showInterstitial() {
        adManager.showInterstitial(this, page("level_end"));
    }

    public void showRewardVideo() {
        // The reward listener travels inside the config; ExampleHostRun checks that onRewards is
        // heard before onClose.
        ADOnlineConfig config = page("extra_life");
        config.setRewardsVideoListener(new OnRewardsVideoListener() {
            @Override
            public void onRewards() {
                hear("rewarded onRewards");
            }

            @Override
            public void onClose() {
                hear("rewarded onClose");
            }
        });
        adManager.showRewardVideo(this, config);
    }

    public void showFullScreenVideo() {
        ADOnlineConfig config = page("level_start");
        config.setAdCallback(new OnAdCallback() {
            @Override
            public void onClose() {
                hear("fullscreen onClose");
            }
        });
        adManager.showFullScreenVideo(this, config);
    }

    public void showBanner() {
        adManager.showBanner(this, page("home"), ZyBannerSize.BANNER_320_50);
    }

    public void closeBanner() {
        adManager.closeBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.onResume();
    }

    @Override
    protected void onPause() {
        adManager.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adManager.onDestroy();
        super.onDestroy();
    }

    /**
     * A new config is built for every call, so listeners set for one show never carry over to the
     * next.
     */
    private static ADOnlineConfig page(String page) {
        ADOnlineConfig config = new ADOnlineConfig();
        config.setPage(page);
        return config;
    }

    /**
     * Appends before printing; the test polls heard between main-looper idles, so list order is
     * callback order.
     */
    private void hear(String callback) {
        heard.add(callback);
        System.out.println("host: " + callback);
    }
}
