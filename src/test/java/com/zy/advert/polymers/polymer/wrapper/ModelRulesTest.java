package com.zy.advert.polymers.polymer.wrapper;

import static com.zy.advert.polymers.polymer.wrapper.StandInSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.zy.advert.basics.configs.ADOnlineConfig;
import com.zy.advert.basics.configs.adconfigbean.ZyAdBean;
import com.zy.advert.basics.models.ADBaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private ADBaseModel model(String subKey, List<String> calls) {
        AdListManager.clearAll();
        AdDispatcher.getInstance().dispatch(new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{\"adname\":\"standin\",\"subkey\":\"" + subKey + "\",\"media\":\"m\"}]", ZyAdBean[].class))), "interstitial");
        ADBaseModel model = AdListManager.getInterstitials().get(0);
        ADOnlineConfig config = new ADOnlineConfig();
        config.setPage("p");
        model.setConfig(config);
        model.setAdListener(recorder(calls));
        return model;
    }

    @Test
    public void loadWithoutAnswerTimesOutAfterTenSeconds() {
        hostActivity(true);
        List<String> calls = new ArrayList<>();
        ADBaseModel model = model("slow", calls);
        assertFalse(model.isValidLoading());
        model.onAdStartLoad();
        assertTrue(model.isValidLoading());
        assertEquals("onAdStartLoad[standin, null, slow, m, p]", calls.get(0));
        // After 9999 ms only the start is recorded. One more millisecond reaches 10000 ms and
        // produces the error (-1, "outTime"), so the timeout fires at exactly 10 s and not
        // earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertEquals(1, calls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("onAdError[standin, null, slow, -1, outTime, m, p]", calls.get(1));
        assertFalse(model.isLoading);
    }

    @Test
    public void answeredLoadCancelsTimeoutAndShowClearsReady() {
        hostActivity(true);
        List<String> calls = new ArrayList<>();
        ADBaseModel model = model("fast", calls);
        model.loadAd(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Arrays.asList("onAdStartLoad[standin, null, fast, m, p]", "onAdLoad[standin, null, fast, m, p]"), calls);
        assertTrue(model.isReady());
        model.onAdShow();
        assertFalse(model.isReady());

        List<String> failCalls = new ArrayList<>();
        // "fail-1" starts with "fail", so the answer is onAdLoadFail(-1, "no fill"). A size of 2
        // shows that no timeout error follows the failure.
        ADBaseModel failing = model("fail-1", failCalls);
        failing.loadAd(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("onAdLoadFail[standin, null, fail-1, -1, no fill, m, p]", failCalls.get(1));
        assertEquals(2, failCalls.size());
        assertFalse(failing.isReady());
    }
}
