package com.zy.advert.polymers.polymer.wrapper;

import static com.zy.advert.polymers.polymer.wrapper.StandInSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.zy.advert.basics.configs.adconfigbean.ZyAdBean;
import com.zy.advert.basics.models.ADInterstitialModels;
import com.zy.advert.basics.utils.Cache;
import com.zy.advert.basics.utils.Constant;
import com.zy.advert.basics.utils.GDPRState;
import com.zy.advert.polymers.polymer.AdPolymer;
import com.zy.advert.polymers.polymer.gdpr.GdprManager;
import com.zy.advert.standin.StandInAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAndConfigTest {

    /**
     * Stays null in tests that never serve, such as unknownPlatformIsSkipped, which is why
     * stopServer checks it.
     */
    private StandInAdServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void initFetchesConfigThenAdListAndControl() throws Exception {
        server = serve(SAMPLE);
        Activity activity = hostActivity(true);
        assertEquals("success", initAndWait(activity));
        assertEquals("test-app", Constant.appKey);
        assertTrue(Constant.startAppTime > 0);
        assertTrue(Constant.configInitState);
        assertFalse(Constant.isEuropeanUnion);
        assertTrue(Constant.CONFIG_URL.startsWith(server.baseUrl()));
        // The raw config is cached under CONFIG_KEY; the sample's app key "standin-app-1" shows it
        // is the served one.
        assertTrue(Cache.getInstance(activity).get(Constant.CONFIG_KEY).contains("standin-app-1"));

        // The ad list and control arrive after init reports success, so the test waits for both
        // rather than asserting at once.
        waitFor(() -> AdListManager.getInterstitials().size() == 2 && ControlLoader.getInstance().getAdControlInfo() != null);
        ADInterstitialModels first = AdListManager.getInterstitials().get(0);
        // Interstitials keep the ad list's order: inter-high, then inter-low.
        assertEquals("inter-high", first.getSubKey());
        assertEquals("standin", first.getPlatformName());
        assertEquals("standin-app-1", first.getAppKey());
        assertEquals("m1", first.getAdMedia());
        assertEquals("interstitial", first.getAdType());
        assertEquals("inter-low", AdListManager.getInterstitials().get(1).getSubKey());
        assertEquals(1, AdListManager.getRewardVideos().size());
        assertEquals("rewarded_video", AdListManager.getRewardVideos().get(0).getAdType());
        assertEquals(1, AdListManager.getFullScreenInterstitials().size());
        assertEquals(1, AdListManager.getBanners().size());
        assertEquals(1, AdListManager.getSplashes().size());
        assertNotNull(Cache.getInstance(activity).get("controlKey"));

        // a config handled again replaces the models instead of adding to them
        assertEquals("success", initAndWait(activity));
        // Sizes equal to the first run (2 interstitials, 1 reward, 1 splash), not doubled, show
        // that the lists were replaced.
        waitFor(() -> AdListManager.getRewardVideos().size() == 1);
        assertEquals(2, AdListManager.getInterstitials().size());
        assertEquals(1, AdListManager.getSplashes().size());
    }

    @Test
    public void unknownPlatformIsSkipped() {
        hostActivity(true);
        ArrayList<ZyAdBean> beans = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{\"adname\":\"nosuch\",\"subkey\":\"n\"},{\"adname\":\"standin\",\"subkey\":\"s\"}]", ZyAdBean[].class)));
        // The bean with the unknown adname "nosuch" is dropped without an exception, and only the
        // "standin" bean becomes a banner.
        AdDispatcher.getInstance().dispatch(beans, "banner");
        assertEquals(1, AdListManager.getBanners().size());
        assertEquals("s", AdListManager.getBanners().get(0).getSubKey());
    }

    @Test
    public void networkFaultUsesCachedConfigAndNoConfigFails() throws Exception {
        server = serve(SAMPLE);
        Activity activity = hostActivity(true);
        assertEquals("success", initAndWait(activity));
        // With the server stopped, init still succeeds from the config cached by the first run.
        server.stop();
        assertEquals("success", initAndWait(activity));
        // With no cached config and no server, init fails with "config is empty".
        Cache.getInstance(activity).put(Constant.CONFIG_KEY, (String) null);
        assertEquals("fail:config is empty", initAndWait(activity));
    }

    @Test
    public void configWithErrorCodeFails() throws Exception {
        // A response with code "500" fails with "config code error".
        server = serve(sampleWith("config.json", "{\"code\":\"500\",\"msg\":\"error\"}"));
        assertEquals("fail:config code error", initAndWait(hostActivity(true)));
        server.stop();
        // A body that is not JSON fails with a reason that starts with "config parse fail",
        // followed by details the test does not check.
        server = serve(sampleWith("config.json", "not json"));
        assertTrue(initAndWait(hostActivity(true)).startsWith("fail:config parse fail"));
    }

    @Test
    public void splashTimeoutTellsHostWhenNoSplashShows() throws Exception {
        // This config has only the ad_ip part, and the lists are cleared, so the test expects no
        // splash to be able to show.
        server = serve(sampleWith("config.json", "{\"code\":\"200\",\"data\":{\"ad_ip\":{\"eu\":\"0\"}}}"));
        Activity activity = hostActivity(true);
        AdListManager.clearAll();
        List<String> results = init(activity);
        final List<String> closed = new ArrayList<>();
        AdPolymer.getInstance().getAdManager().getSplashManager().showSplash(activity, new FrameLayout(activity), () -> closed.add("close"));
        waitFor(() -> !results.isEmpty());
        assertTrue(closed.isEmpty());
        // After 3 s of looper time the init callback gets a second result, "fail:show splash
        // fail", after "success", and the host's close runnable runs once. Before the idle, closed
        // was still empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("success", "fail:show splash fail"), results);
        assertEquals(Arrays.asList("close"), closed);
    }

    @Test
    public void euUserIsAskedForConsentOnce() throws Exception {
        // eu "1" sets isEuropeanUnion, and init shows the consent dialog.
        server = serve(sampleWith("config.json", "{\"code\":\"200\",\"data\":{\"ad_ip\":{\"eu\":\"1\"}}}"));
        Activity activity = hostActivity(true);
        assertEquals("success", initAndWait(activity));
        assertTrue(Constant.isEuropeanUnion);
        assertTrue(GdprManager.getInstance().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button gives AGREE, kept both in Constant.gdprState and in Cache as
        // "AGREE".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GdprManager.getInstance().isShowing());
        assertEquals(GDPRState.AGREE, Constant.gdprState);
        assertEquals("AGREE", Cache.getInstance(activity).get(Constant.GDPR_STATE_KEY));

        // Resetting only the in-memory state leaves the cached "AGREE", so the second init must
        // not show the dialog again and restores AGREE.
        Constant.gdprState = GDPRState.UNINT;
        assertEquals("success", initAndWait(activity));
        assertFalse(GdprManager.getInstance().isShowing());
        assertEquals(GDPRState.AGREE, Constant.gdprState);
    }

    @Test
    public void permissionDialogAsksAndClosingTellsHost() throws Exception {
        server = serve(SAMPLE);
        // No permissions granted, so init shows the permission dialog and sets showPermission.
        Activity activity = hostActivity(false);
        List<String> results = init(activity);
        assertTrue(Constant.showPermission);
        // Dismissing reports "fail:close permission dialog" and requests two permissions. Init
        // still goes on and later reports "success", so this callback is called twice.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Constant.showPermission);
        assertTrue(results.contains("fail:close permission dialog"));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        waitFor(() -> results.contains("success"));
    }
}
