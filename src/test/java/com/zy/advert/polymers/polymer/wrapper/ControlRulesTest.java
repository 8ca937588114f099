/*
 * Drives the SDK against the server returned by serve(), with CONTROL as the control response, and
 * checks the rules AdControlChecker enforces. Setup initializes through a host activity and waits
 * until the control info has loaded, because handleConfig reports success before the control
 * request answers. isControlled without a context covers load rules (close_load). The overload
 * with a context covers show rules (ad_gap, ad_delay and frequency).
 */
package com.zy.advert.polymers.polymer.wrapper;

import static com.zy.advert.polymers.polymer.wrapper.StandInSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.zy.advert.basics.configs.ADOnlineConfig;
import com.zy.advert.basics.utils.Constant;
import com.zy.advert.polymers.polymer.AdPolymer;
import com.zy.advert.polymers.polymer.report.AdReporter;
import com.zy.advert.standin.StandInAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest {

    /**
     * close_load blocks banner everywhere and interstitial only on page "quiet". There is a
     * 60-second gap for interstitial on "home" and a 60-second delay for rewarded_video. Frequency
     * for fullscreen_video on "p1" uses start 2 and len 3.
     */
    private static final String CONTROL = "{\"code\":\"200\",\"data\":{\"ad_ctrl\":{"
            + "\"close_load\":[{\"adtype\":\"banner\"},{\"condition\":{\"adtype\":\"interstitial\",\"page\":\"quiet\"}}],"
            + "\"ad_gap\":[{\"condition\":{\"adtype\":\"interstitial\",\"page\":\"home\"},\"time\":60}],"
            + "\"ad_delay\":[{\"condition\":{\"adtype\":\"rewarded_video\"},\"time\":60}],"
            + "\"frequency\":[{\"condition\":{\"adtype\":\"fullscreen_video\",\"page\":\"p1\"},\"start\":\"2\",\"len\":\"3\"}]}}}";

    private StandInAdServer server;
    private Activity activity;
    private Application app;
    private final AdControlChecker checker = AdControlChecker.getInstance();

    @Before
    public void loadControl() throws Exception {
        server = serve(sampleWith("control.json", CONTROL));
        activity = hostActivity(true);
        app = activity.getApplication();
        assertEquals("success", initAndWait(activity));
        // Polling is needed because ControlLoader.requestControl is only started by handleConfig
        // and is not awaited before initSuccess.
        waitFor(() -> ControlLoader.getInstance().getAdControlInfo() != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ADOnlineConfig page(String page) {
        ADOnlineConfig config = new ADOnlineConfig();
        config.setPage(page);
        return config;
    }

    @Test
    public void closeLoadSwitchesOffLoadingOfItsTypeOnly() {
        // A type-wide close_load applies on any page and even with a null config, while the
        // page-scoped interstitial rule does not match "any".
        assertTrue(checker.isControlled(page("any"), "banner"));
        assertTrue(checker.isControlled(null, "banner"));
        assertFalse(checker.isControlled(page("any"), "interstitial"));
    }

    @Test
    public void closeLoadOfThePageStopsTheLoadThatAShowStarts() throws Exception {
        // The interstitial models come from the ad-list dispatch, which can finish after init
        // success, so the test waits for both.
        waitFor(() -> AdListManager.getInterstitials().size() == 2);
        AdPolymer.getInstance().getAdManager().showInterstitial(activity, page("quiet"));
        // Idling the main looper runs any posted work before checking that close_load on "quiet"
        // left the first interstitial neither ready nor loading.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdListManager.getInterstitials().get(0).isReady() || AdListManager.getInterstitials().get(0).isLoading);
    }

    @Test
    public void gapDelayAndFrequencyRefuseShows() {
        assertFalse(checker.isControlled(app, page("home"), "interstitial"));
        // Reporting a show on "home" starts the 60-second interstitial gap; a banner on the same
        // page is unaffected.
        AdReporter.getInstance().report(app, "interstitial", "show", "k", "s", "home", "standin", "m");
        assertTrue(checker.isControlled(app, page("home"), "interstitial"));
        assertFalse(checker.isControlled(app, page("home"), "banner"));

        // rewarded_video is refused within 60 seconds of startAppTime, and moving the start back
        // 61 seconds lifts the delay.
        assertTrue(checker.isControlled(app, page("home"), "rewarded_video"));
        Constant.startAppTime -= 61000;
        assertFalse(checker.isControlled(app, page("home"), "rewarded_video"));

        List<Boolean> controlled = new ArrayList<>();
        for (int request = 1; request <= 6; request++) {
            controlled.add(checker.isControlled(app, page("p1"), "fullscreen_video"));
        }
        // With start 2 and len 3, requests 2 and 5 pass and the rest are refused, so every third
        // request from the second is allowed. "p2" has no rule and is never controlled.
        assertEquals(Arrays.asList(true, false, true, true, false, true), controlled);
        assertFalse(checker.isControlled(app, page("p2"), "fullscreen_video"));
    }
}
