/*
 * Robolectric tests of AppUtils, run against the test application and Robolectric shadows. They
 * cover app and device facts, language codes per locale qualifier, screen metrics, view and toast
 * helpers, APK install intents, number parsing and ad sorting. Package, version and target SDK
 * values come from the test build's manifest. Several tests change shared state, such as secure
 * settings, the Build model, qualifiers and the LogUtils debug flag, before asserting.
 */
package com.zy.advert.basics.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zy.advert.basics.configs.adconfigbean.ZyAdBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appAndDeviceFacts() {
        assertEquals("ZyAdvert", AppUtils.getAppName(app));
        assertEquals("1.0.11", AppUtils.getVersionName(app));
        assertEquals(10011, AppUtils.getVersionCode(app));
        assertEquals("com.zy.advert", AppUtils.getPackageName(app));
        // ANDROID_ID is written into the shadowed settings so getAndroidId has a known value to
        // return.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", AppUtils.getAndroidId(app));
        // getModel removes every space, both surrounding and inner, from the Build model string.
        ShadowBuild.setModel(" Pixel 3 XL ");
        assertEquals("Pixel3XL", AppUtils.getModel());
        assertEquals("0", AppUtils.getChannel(app));
        // getPCode returns whatever Cache holds under P_CODE_KEY.
        Cache.getInstance(app).put(Constant.P_CODE_KEY, "p7");
        assertEquals("p7", AppUtils.getPCode(app));
        assertTrue(AppUtils.getUserAgent(app) != null);
        assertTrue(AppUtils.isMainProcess(app));
        assertTrue(AppUtils.isMainThread());
        // For the test app, the isTargetOver threshold falls between 28 and 29.
        assertTrue(AppUtils.isTargetOver(app, 28));
        assertFalse(AppUtils.isTargetOver(app, 29));
        assertTrue(AppUtils.checkApkExist(app, "com.zy.advert"));
        assertFalse(AppUtils.checkApkExist(app, "com.example.none"));
        assertTrue(AppUtils.hasClass("com.zy.advert.basics.BaseAgent"));
        assertFalse(AppUtils.hasClass("com.example.None"));
        assertTrue(AppUtils.checkHasUm());
    }

    @Test
    public void languageCodes() {
        // Each pair is a locale qualifier and its expected code; the last pair shows an unlisted
        // locale falling back to "EN".
        String[][] cases = {{"zh-rCN", "CN"}, {"zh-rTW", "CT"}, {"de-rDE", "GE"}, {"es-rES", "SP"}, {"pt-rBR", "EN"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            // The qualifier is used as the assertion message, so a failure names the locale.
            assertEquals(c[0], c[1], AppUtils.getLanguage(app));
        }
    }

    @Test
    public void screenAndViewHelpers() {
        // 360x640 dp at xhdpi, a density of 2, gives 720x1280 px; dip2px(10) = 20 and px2dip(20) =
        // 10 follow from the same factor.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-xhdpi");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(720, AppUtils.getScreenWidthPx(activity));
        assertEquals(1280, AppUtils.getScreenHeightPx(activity));
        assertEquals(20, AppUtils.dip2px(activity, 10));
        assertEquals(10, AppUtils.px2dip(activity, 20));
        assertFalse(AppUtils.isLandScapeScreen(activity));
        // "+land" adds to the current qualifiers, and a newly built activity picks up the
        // landscape configuration.
        RuntimeEnvironment.setQualifiers("+land");
        assertTrue(AppUtils.isLandScapeScreen(Robolectric.buildActivity(Activity.class).setup().get()));

        FrameLayout parent = new FrameLayout(activity);
        TextView child = new TextView(activity);
        parent.addView(child);
        parent.addView(new TextView(activity));
        // The parent ends with zero children although it had two, so removeParentView clears the
        // whole parent rather than detaching only this child.
        AppUtils.removeParentView(child);
        assertEquals(0, parent.getChildCount());

        // Toasts appear only in debug mode and are prefixed with "debug:". Debug is switched off
        // again so later tests start quiet.
        AppUtils.showToast(activity, "hidden");
        assertNull(ShadowToast.getTextOfLatestToast());
        LogUtils.setDebug(true);
        AppUtils.showToast(activity, "shown");
        assertEquals("debug:shown", ShadowToast.getTextOfLatestToast());
        LogUtils.setDebug(false);
    }

    @Test
    public void installApkAsksForUnknownSourcesThenOpensContentUri() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File apk = new File(app.getFilesDir(), "update.apk");
        // Without install permission, installApk opens the unknown-sources settings screen instead
        // of installing.
        AppUtils.installApk(activity, apk);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Intent view = AppUtils.getInstallApkIntent(app, apk);
        // Once installs are allowed, the intent points at a FileProvider content URI under the
        // files path, with read permission granted.
        assertEquals("content://com.zy.advert.fileprovider/files/update.apk", view.getData().toString());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The intent has to resolve before installApk will start it, so a resolve entry is
        // registered first.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
        AppUtils.installApk(activity, apk);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(view.getData(), started.getData());
    }

    @Test
    public void numbersAndOrder() {
        // stringToInteger returns 0 for non-integer text or null, and stringToFloat returns 0 for
        // text it cannot parse.
        assertEquals(12, AppUtils.stringToInteger("12"));
        assertEquals(0, AppUtils.stringToInteger("1.5"));
        assertEquals(0, AppUtils.stringToInteger(null));
        assertEquals(1.5f, AppUtils.stringToFloat("1.5"), 0f);
        assertEquals(0f, AppUtils.stringToFloat("x"), 0f);
        ArrayList<ZyAdBean> beans = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{\"subkey\":\"a\",\"order\":1},{\"subkey\":\"b\",\"order\":5},{\"subkey\":\"c\",\"order\":3}]",
                ZyAdBean[].class)));
        // Sorting happens in place. Orders 1, 5 and 3 come out 5, 3, 1, so subkeys run b, c, a; a
        // null list returns null.
        AppUtils.sortAdMaxToMin(beans);
        assertEquals("b", beans.get(0).getSubkey());
        assertEquals("c", beans.get(1).getSubkey());
        assertEquals("a", beans.get(2).getSubkey());
        assertNull(AppUtils.sortAdMaxToMin(null));
    }
}
