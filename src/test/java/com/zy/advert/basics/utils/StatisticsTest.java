/*
 * Checks that AppsFlyerUtils ignores events and does not start tracking before init, and that
 * after init it uses the dev key and ANDROID_ID as the customer user id. StatisticsUtil.trackEvent
 * sends two AppsFlyerLib events for an interstitial click, one for the source and one for all
 * sources, but none for a banner load. Every trackEvent and trackByUm call reaches UmEventTracker,
 * joined with slashes. The test reads the recorded state straight from public fields.
 */
package com.zy.advert.basics.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.zy.utils.um.UmEventTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void appsFlyerTracksOnlyAfterInitAndUmengGetsEveryEvent() {
        Application app = RuntimeEnvironment.getApplication();
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        // An event sent before init is dropped, and onCreate before init does not turn tracking
        // on.
        AppsFlyerUtils.customAppsFlyEvent(app, "before_init");
        AppsFlyerUtils.onCreate(app);
        assertTrue(appsFlyer.trackedEvents.isEmpty());
        assertFalse(appsFlyer.tracking);

        // The ANDROID_ID set here becomes the customer user id once init runs.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "id9");
        AppsFlyerUtils.init(app, "af-key");
        AppsFlyerUtils.onCreate(app);
        assertEquals("af-key", appsFlyer.devKey);
        assertEquals("id9", appsFlyer.customerUserId);
        assertTrue(appsFlyer.tracking);
        AppsFlyerUtils.customAppsFlyEvent(app, "level_up");
        StatisticsUtil.trackEvent(app, "standin", "interstitial", "click", "home");
        StatisticsUtil.trackEvent(app, "standin", "banner", "load", "home");
        // The banner load adds nothing here, while the interstitial click becomes both an "inter"
        // event for the source and an "all_all" event.
        assertEquals(Arrays.asList("level_up", "af_standin_inter_ad_click", "af_all_all_ad_click"), appsFlyer.trackedEvents);

        StatisticsUtil.trackByUm(app, "start");
        assertEquals(Arrays.asList("standin/interstitial/click/home", "standin/banner/load/home", "start"),
                UmEventTracker.getInstance().events);
    }
}
