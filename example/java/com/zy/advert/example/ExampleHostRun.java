/*
 * Drives ExampleActivity under Robolectric against a StandInAdServer that reads its data folder
 * from the example.data property, stubs/server by default. run points the SDK's Constant URLs at
 * that server and grants the two permissions PermissionHelper checks. It then walks splash,
 * interstitial, rewarded video, full-screen video and banner, and finally the lifecycle. Progress
 * is judged by two signals: host callbacks collected in activity.heard and lines the server
 * records in server.lines. Every wait goes through waitFor, which idles the main looper between
 * polls so work posted to the main thread (such as AdRequestHelper results) gets to run, and fails
 * after 10 s.
 */
package com.zy.advert.example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zy.advert.basics.utils.Constant;
import com.zy.advert.standin.StandInAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * Starts the example host against the stand-in ad server and walks each ad type as a user would:
 * mvn -q -Pexample test [-Dexample.data=folder]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostRun {

    /**
     * Kept in a field so the checks built in waitForServer can read its lines.
     */
    private StandInAdServer server;
    private ExampleActivity activity;

    @Test
    public void hostWalksEveryAdType() throws Exception {
        // A relative path, resolved against the working directory the test runs in.
        File data = new File(System.getProperty("example.data", "stubs/server"));
        server = new StandInAdServer(data);
        server.start(0);
        try {
            step("stand-in ad server at " + server.baseUrl() + ", data " + data.getPath());
            run(server.baseUrl());
        } finally {
            server.stop();
        }
    }

    private void run(String base) throws Exception {
        // The SDK's endpoints are static fields on Constant; they are set before the activity is
        // built so the first requests from init already go to this server.
        Constant.CONFIG_URL = base + "/ad/initad";
        Constant.AD_LIST_URL = base + "/ad/getAdList";
        Constant.CONTROL_URL = base + "/ad/getControl";
        Constant.TRACK_DATA_URL = base + "/data/log";
        // With both granted, PermissionHelper.show finds nothing missing and opens no dialog that
        // closeDialog could take for an ad dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        step("start the activity");
        // create runs onCreate, so SDK init and the splash request begin here.
        ActivityController<ExampleActivity> controller =
                Robolectric.buildActivity(ExampleActivity.class).create().start().resume();
        activity = controller.get();
        waitForHost("initSuccess");

        waitFor("the splash in the host's container", new Check() {
            @Override
            public boolean holds() {
                return activity.splashContainer.getChildCount() > 0;
            }
        });
        step("splash: shown in the host's container; the user watches it 3 s, then clicks it");
        // idleFor advances the looper clock by 3 s, so timed work scheduled by the splash runs
        // before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.splashContainer.getChildAt(0).performClick();
        waitForHost("splash onClose");
        waitForServer("splash", "close");
        // The ad list's answer gives the host no callback: wait for its request, then a moment.
        waitForServer("adlist", null);
        settle(500);

        step("interstitial: the first call starts the loads");
        activity.showInterstitial();
        waitForServer("interstitial", "fetch");
        step("interstitial: the next call shows it; the user closes it");
        activity.showInterstitial();
        // The returned dialog is passed to the next closeDialog so it can demand that the next ad
        // opens a dialog of its own.
        Dialog shown = closeDialog(null);
        waitForServer("interstitial", "close");

        step("rewarded video");
        activity.showRewardVideo();
        waitForServer("rewarded_video", "fetch");
        activity.showRewardVideo();
        shown = closeDialog(shown);
        waitForHost("rewarded onClose");
        // indexOf returns -1 for a callback that never came, so the first clause stops a missing
        // onRewards from passing the order check.
        assertTrue("onRewards before onClose", activity.heard.indexOf("rewarded onRewards") >= 0
                && activity.heard.indexOf("rewarded onRewards") < activity.heard.indexOf("rewarded onClose"));

        step("full-screen video");
        activity.showFullScreenVideo();
        waitForServer("fullscreen_video", "fetch");
        activity.showFullScreenVideo();
        closeDialog(shown);
        waitForHost("fullscreen onClose");

        step("banner");
        activity.showBanner();
        waitForServer("banner", "fetch");
        // The second call shows the banner, which the server sees as a track line with event=show.
        activity.showBanner();
        waitForServer("banner", "show");
        assertTrue("banner on screen", bannerShown());
        step("banner close");
        activity.closeBanner();
        // Idles the looper for 100 ms so the close takes effect before the check.
        settle(100);
        assertFalse("banner gone", bannerShown());

        step("pause and resume");
        controller.pause();
        controller.resume();
        step("destroy");
        // The earlier resume left the activity running, so a full pause, stop and destroy is
        // needed; the settle lets requests made during teardown come back before the summary.
        controller.pause().stop().destroy();
        settle(300);
        step("done: " + activity.heard.size() + " host callbacks, " + server.lines.size() + " server lines");
    }

    private interface Check {
        boolean holds();
    }

    /** Runs the main looper until the check holds, for at most 10 s. */
    private static void waitFor(String what, Check check) throws InterruptedException {
        // The deadline is wall-clock time, so a check whose work never arrives still ends in a
        // failed assertion after about 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs every task already due on the main looper; without it, work posted there
            // from request threads would not run while this thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.holds()) {
                return;
            }
            // The check runs before the deadline test, so a check that first holds right at the
            // deadline still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private void waitForHost(final String callback) throws InterruptedException {
        waitFor("host: " + callback, new Check() {
            @Override
            public boolean holds() {
                return activity.heard.contains(callback);
            }
        });
    }

    /** Waits for the server's line of that ad type and event (event null: a request line). */
    private void waitForServer(String adType, String event) throws InterruptedException {
        // For ("banner", "show") the prefix is "track adtype=banner event=show "; for ("adlist",
        // null) it is "adlist ". The trailing space stops a type from matching a longer type name
        // that starts with it.
        final String start = event == null ? adType + " " : "track adtype=" + adType + " event=" + event + " ";
        waitFor("server: " + start, new Check() {
            @Override
            public boolean holds() {
                // Iterated while holding the list's monitor, so an append made under that same
                // monitor cannot interleave with the loop.
                synchronized (server.lines) {
                    for (String line : server.lines) {
                        if (line.startsWith(start)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Waits by idling the looper rather than sleeping outright, so posted work keeps running
     * during the pause.
     */
    private static void settle(long millis) throws InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        waitFor("settle", new Check() {
            @Override
            public boolean holds() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /** The user closes the ad's dialog, a new one since the last. */
    private static Dialog closeDialog(Dialog last) {
        // Idle first so a dialog whose show was posted is already on screen.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("an ad dialog is showing", dialog != null && dialog.isShowing());
        // getLatestDialog keeps returning the previous dialog if nothing new opened, so this
        // catches an ad type that showed no dialog.
        assertNotSame("a new ad dialog", last, dialog);
        dialog.dismiss();
        return dialog;
    }

    /** A non-empty, visible view beside the splash container in the activity's content. */
    private boolean bannerShown() {
        // Looks only at the content frame's direct children; the splash container is skipped, so
        // any other visible, non-empty ViewGroup counts as the banner.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child != activity.splashContainer && child.getVisibility() == View.VISIBLE
                    && child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                return true;
            }
        }
        return false;
    }

    private static void step(String text) {
        System.out.println("step: " + text);
    }
}
