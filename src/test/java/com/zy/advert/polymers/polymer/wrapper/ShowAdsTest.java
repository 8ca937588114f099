/*
 * Exercises AdManager's show paths end to end against a local StandInAdServer that serves the
 * sample folder. Before each test an activity is created, AppsFlyerUtils is set up, init must
 * succeed, and the test waits until the server has logged the ad-list request and one banner model
 * exists. Each test expects the first show request of a type to only start loading, so it waits
 * for isReady and asks again. Interstitial, rewarded and full-screen ads appear as dialogs whose
 * text is "platform subkey", while banners and splashes appear as views. Host callbacks collect in
 * host, and server tracking lines are matched by prefix.
 */
package com.zy.advert.polymers.polymer.wrapper;

import static com.zy.advert.polymers.polymer.wrapper.StandInSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.zy.advert.basics.configs.ADOnlineConfig;
import com.zy.advert.basics.configs.ZyBannerSize;
import com.zy.advert.basics.configs.adconfigbean.ZyAdBean;
import com.zy.advert.basics.listener.OnRewardsVideoListener;
import com.zy.advert.basics.utils.AppUtils;
import com.zy.advert.basics.utils.AppsFlyerUtils;
import com.zy.advert.basics.utils.Constant;
import com.zy.advert.polymers.polymer.AdPolymer;
import com.zy.advert.polymers.standin.StandinBanner;
import com.zy.advert.polymers.standin.StandinInterstitial;
import com.zy.advert.standin.StandInAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowAdsTest {

    /**
     * Taken from the AdPolymer singleton, so every test drives the same manager that init
     * configured.
     */
    private final AdManager adManager = AdPolymer.getInstance().getAdManager();
    /**
     * Host-visible callbacks in the order they arrive: "<page> close" from a config's ad callback,
     * the rewarded listener's "rewards" and "rewarded close", and "splash close".
     */
    private final List<String> host = new ArrayList<>();
    private StandInAdServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = serve(SAMPLE);
        activity = hostActivity(true);
        AppsFlyerUtils.init(activity.getApplication(), "af-key");
        assertEquals("success", initAndWait(activity));
        // The wait on the banner list makes the models exist before a test asks to show. Otherwise
        // a test could race the ad-list response.
        waitForLine(server, "adlist");
        waitFor(() -> AdListManager.getBanners().size() == 1);
    }

    @After
    public void stopServer() {
        // serve starts each server with start(0), so every test gets a fresh server. Stopping this
        // one keeps servers from piling up across tests.
        server.stop();
    }

    private ADOnlineConfig config(String page) {
        ADOnlineConfig config = new ADOnlineConfig();
        config.setPage(page);
        // The config's ad callback records "<page> close". The full-screen test expects it, and
        // the rewarded test shows it is not called when a rewards listener is set.
        config.setAdCallback(() -> host.add(page + " close"));
        return config;
    }

    private TextView shownDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // StandinAds.showDialog sets the TextView as the dialog's content view, so it is the
        // single child of android.R.id.content.
        return (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void dismissDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        // Dialog delivers its dismiss listener through the main looper. Idling runs it, and with
        // it the model's onAdCompleted/onAdClosed, before the test checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialLoadsFirstThenShowsHighestOrderAndReloadsAfterClose() throws Exception {
        ADOnlineConfig config = config("level_end");
        adManager.showInterstitial(activity, config);
        assertNull(ShadowDialog.getLatestDialog());
        // Both interstitials must be ready so that the next request can choose between them. The
        // expected text shows that index 0, inter-high, wins.
        waitFor(() -> AdListManager.getInterstitials().get(0).isReady() && AdListManager.getInterstitials().get(1).isReady());
        adManager.showInterstitial(activity, config);
        TextView text = shownDialogText();
        assertEquals("standin inter-high", text.getText().toString());
        text.performClick();
        // past the 30 s repeat-load window, the close's reload loads the shown model again
        Thread.sleep(30000);
        // Dismissing closes the ad, which tracks "close" and starts the reload that the count
        // below waits for.
        dismissDialog();
        // Each event of the shown ad is expected with its type, platform, subkey and the config's
        // page, for example "track adtype=interstitial event=click platform=standin
        // subkey=inter-high page=level_end".
        for (String event : new String[]{"load", "fetch", "show", "click", "close"}) {
            waitForLine(server, "track adtype=interstitial event=" + event + " platform=standin subkey=inter-high page=level_end");
        }
        waitFor(() -> AdListManager.getInterstitials().get(0).isReady());
        // Exactly two load lines for inter-high: the first load and the reload after the close.
        // Without the 30 s sleep the second would not be expected.
        waitFor(() -> {
            synchronized (server.lines) {
                return server.lines.stream().filter(line -> line.startsWith(
                        "track adtype=interstitial event=load platform=standin subkey=inter-high")).count() == 2;
            }
        });
        // The AppsFlyer stub records event names, and both a per-platform and an all-platform
        // event are expected for impression and click.
        assertTrue(AppsFlyerLib.getInstance().trackedEvents.containsAll(Arrays.asList(
                "af_standin_inter_ad_imp", "af_all_all_ad_imp", "af_standin_inter_ad_click", "af_all_all_ad_click")));

        adManager.showInterstitial(activity, config);
        assertEquals("standin inter-high", shownDialogText().getText().toString());
        // Index 0 is the model just shown. Its lifecycle field holds the last lifecycle call that
        // AdManager passed on.
        StandinInterstitial shown = (StandinInterstitial) AdListManager.getInterstitials().get(0);
        adManager.onPause();
        assertEquals("pause", shown.lifecycle);
        adManager.onResume();
        assertEquals("resume", shown.lifecycle);
        adManager.onDestroy();
        assertEquals("destroy", shown.lifecycle);
    }

    @Test
    public void rewardedVideoRewardsThenClosesAndFullScreenVideoCloses() throws Exception {
        ADOnlineConfig rewarded = config("extra_life");
        // With this listener set, the host list later shows "rewards" then "rewarded close" and no
        // "extra_life close" from the config's ad callback.
        rewarded.setRewardsVideoListener(new OnRewardsVideoListener() {
            @Override
            public void onRewards() {
                host.add("rewards");
            }

            @Override
            public void onClose() {
                host.add("rewarded close");
            }
        });
        adManager.showRewardVideo(activity, rewarded);
        waitFor(() -> AdListManager.getRewardVideos().get(0).isReady());
        adManager.showRewardVideo(activity, rewarded);
        assertEquals("standin reward-1", shownDialogText().getText().toString());
        dismissDialog();
        // Both callbacks have run by the time dismissDialog returns, because it idles the looper
        // that delivers the dismiss.
        assertEquals(Arrays.asList("rewards", "rewarded close"), host);
        // The rewarded close also reports completion to the server as event=complete.
        waitForLine(server, "track adtype=rewarded_video event=complete");

        adManager.showFullScreenVideo(activity, config("level_start"));
        waitFor(() -> AdListManager.getFullScreenInterstitials().get(0).isReady());
        adManager.showFullScreenVideo(activity, config("level_start"));
        assertEquals("standin full-1", shownDialogText().getText().toString());
        dismissDialog();
        // A full-screen video has no rewards listener, so its close reaches the config's ad
        // callback as "level_start close".
        assertEquals(Arrays.asList("rewards", "rewarded close", "level_start close"), host);
    }

    /**
     * Shows a banner with the load-then-show pattern and checks the container, which is the last
     * child added to android.R.id.content: it is centred at the bottom and spans the full screen
     * width.
     */
    private FrameLayout showBanner(ZyBannerSize size) throws Exception {
        adManager.showBanner(activity, config("home"), size);
        waitFor(() -> AdListManager.getBanners().get(0).isReady());
        adManager.showBanner(activity, config("home"), size);
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout container = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals("standin banner-1", ((TextView) container.getChildAt(0)).getText().toString());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(AppUtils.getScreenWidthPx(activity), container.getLayoutParams().width);
        return container;
    }

    @Test
    public void bannerSitsAtBottomOneSixthOfWidthHighAndCloses() throws Exception {
        FrameLayout container = showBanner(ZyBannerSize.BANNER_320_50);
        // BANNER_320_50 gives a height of one sixth of the width; a 1080 px wide screen gives 180
        // px.
        assertEquals(AppUtils.getScreenWidthPx(activity) / 6, container.getLayoutParams().height);
        StandinBanner banner = (StandinBanner) AdListManager.getBanners().get(0);
        adManager.onPause();
        assertEquals("pause", banner.lifecycle);
        adManager.onResume();
        assertEquals("resume", banner.lifecycle);
        // Closing hides the container with GONE rather than removing it from the content view.
        adManager.closeBanner();
        assertEquals(View.GONE, container.getVisibility());
        waitForLine(server, "track adtype=banner event=show");
    }

    @Test
    public void largeBannerIsOneThirdOfWidthHigh() throws Exception {
        FrameLayout container = showBanner(ZyBannerSize.BANNER_320_100);
        // BANNER_320_100 gives one third of the width; 1080 px gives 360 px.
        assertEquals(AppUtils.getScreenWidthPx(activity) / 3, container.getLayoutParams().height);
    }

    @Test
    public void bannerShownAfterAFailedShowTakesThePlaceOfItsContainer() throws Exception {
        // Dispatching one more banner bean adds banner-2 after banner-1, as the wait on get(1)
        // below requires.
        AdDispatcher.getInstance().dispatch(new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{\"adname\":\"standin\",\"subkey\":\"banner-2\",\"media\":\"m1\"}]", ZyAdBean[].class))), "banner");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child count before any banner container exists, so index before is where the first
        // container lands.
        int before = content.getChildCount();
        adManager.showBanner(activity, config("home"), ZyBannerSize.BANNER_320_50);
        waitFor(() -> AdListManager.getBanners().get(0).isReady() && AdListManager.getBanners().get(1).isReady());
        adManager.showBanner(activity, config("home"), ZyBannerSize.BANNER_320_50);
        // Reporting a show failure on banner-1 makes banner-2 show instead. The test expects only
        // one container in total, holding banner-2's text.
        AdListManager.getBanners().get(0).onAdShowFail(-1, "render fail");
        assertEquals(before + 1, content.getChildCount());
        FrameLayout container = (FrameLayout) content.getChildAt(before);
        assertEquals("standin banner-2", ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void splashRequestedBeforeConfigShowsInHostContainerAndCloseTellsHost() throws Exception {
        // With no models, the splash request is made before any splash exists. The init below
        // supplies splash-1, and the test expects it to show in the host's container.
        AdListManager.clearAll();
        FrameLayout container = new FrameLayout(activity);
        adManager.getSplashManager().showSplash(activity, container, () -> host.add("splash close"));
        assertEquals("success", initAndWait(activity));
        waitFor(() -> container.getChildCount() == 1);
        assertTrue(Constant.showIngSplash);
        container.getChildAt(0).performClick();
        assertEquals(Arrays.asList("splash close"), host);
        assertFalse(Constant.showIngSplash);
        // Closing removes the splash view from the host's container and runs the host's close
        // runnable once.
        assertEquals(0, container.getChildCount());
        waitForLine(server, "track adtype=splash event=close platform=standin subkey=splash-1");
    }

    @Test
    public void typeWithoutPlacementReportsNoad() throws Exception {
        // With the lists cleared no rewarded model exists, so the request can only report
        // event=noad to the server.
        AdListManager.clearAll();
        adManager.showRewardVideo(activity, config("extra_life"));
        waitForLine(server, "track adtype=rewarded_video event=noad");
    }
}
