/*
 * Checks that Cache keeps strings and booleans in the SharedPreferences file "zy_info" and reads
 * them back, and that an empty key gives null.
 */
package com.zy.advert.basics.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void keepsStringsAndBooleansInSharedPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        Cache.getInstance(app).put("k", "v");
        Cache.getInstance(app).put("flag", true);
        // Reading the preferences directly ties Cache to that file name with mode 0.
        assertEquals("v", app.getSharedPreferences("zy_info", 0).getString("k", null));
        assertEquals("v", Cache.getInstance(app).get("k"));
        assertTrue(Cache.getInstance(app).get("flag", false));
        assertNull(Cache.getInstance(app).get(""));
    }
}
