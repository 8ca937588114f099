package com.zy.advert.polymers.polymer.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.zy.advert.basics.listener.OnAdListener;
import com.zy.advert.basics.utils.Constant;
import com.zy.advert.polymers.polymer.AdPolymer;
import com.zy.advert.polymers.polymer.callback.InitCallBack;
import com.zy.advert.standin.StandInAdServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's side for tests: the stand-in ad server, an activity, init, and waiting on the main looper.
 */
final class StandInSupport {

    static final File SAMPLE = new File("stubs/server");

    /** Starts a server on the folder and points the SDK's four addresses at it. */
    static StandInAdServer serve(File dir) throws Exception {
        StandInAdServer server = new StandInAdServer(dir);
        server.start(0);
        Constant.CONFIG_URL = server.baseUrl() + "/ad/initad";
        Constant.AD_LIST_URL = server.baseUrl() + "/ad/getAdList";
        Constant.CONTROL_URL = server.baseUrl() + "/ad/getControl";
        Constant.TRACK_DATA_URL = server.baseUrl() + "/data/log";
        return server;
    }

    /** A copy of the sample folder with some files replaced: name, json, name, json... */
    static File sampleWith(String... files) throws Exception {
        File dir = Files.createTempDirectory("standin").toFile();
        for (String name : new String[]{"config.json", "adlist.json", "control.json"}) {
            Files.copy(new File(SAMPLE, name).toPath(), new File(dir, name).toPath());
        }
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    static Activity hostActivity(boolean grantPermissions) {
        if (grantPermissions) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Calls init as the host does; the list gets "success" or "fail:reason" for each callback. */
    static List<String> init(Activity activity) {
        final List<String> results = new CopyOnWriteArrayList<>();
        AdPolymer.getInstance().getAdManager().init(activity, "test-app", new InitCallBack() {
            @Override
            public void initSuccess() {
                results.add("success");
            }

            @Override
            public void initFail(String reason) {
                results.add("fail:" + reason);
            }
        });
        return results;
    }

    static String initAndWait(Activity activity) throws Exception {
        final List<String> results = init(activity);
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    /** A listener that records each callback as its name and arguments. */
    static OnAdListener recorder(final List<String> calls) {
        return (OnAdListener) Proxy.newProxyInstance(OnAdListener.class.getClassLoader(), new Class<?>[]{OnAdListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.asList(args));
                    return null;
                });
    }

    /** Waits for a line of the server that starts with the prefix. */
    static void waitForLine(StandInAdServer server, String prefix) throws Exception {
        waitFor(() -> {
            synchronized (server.lines) {
                for (String line : server.lines) {
                    if (line.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
