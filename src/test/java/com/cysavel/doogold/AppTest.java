/*
 * Robolectric tests of the application object's start-up work, run against the App that
 * Robolectric creates for each test, so each test begins after one start-up has already run. They
 * check the prices seeded into three preference files, the raw resources copied into the files
 * directory, the random chat name and color, the manifest's cleartext flag, that
 * "PREF_FIRST_RUN_26" alone decides whether seeding runs again, that config keys keep values
 * already set, and the launch counter used by the rating prompt.
 */
package com.cysavel.doogold;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.view.View;

import com.cysavel.doogold.app.App;
import com.cysavel.doogold.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private String gold1Buy() {
        return app.getSharedPreferences("goldUpdate", 0).getString("gold1Buy", "");
    }

    @Test
    public void firstStartSeedsPricesFilesAndChatUser() throws Exception {
        assertEquals("18,300.00", gold1Buy());
        assertEquals("18300", app.getSharedPreferences("ncUpdate", 0).getString("ncGoldBuy", ""));
        assertEquals("18250", app.getSharedPreferences("gfUpdate", 0).getString("gfGoldBuy", ""));
        int[] raws = {R.raw.gold_history_1, R.raw.gold_history_2, R.raw.gold_news, R.raw.gold_research};
        // Resource and file names do not match one to one: gold_history_1 is copied as
        // gold_history_0.txt and gold_history_2 as gold_history_1.txt, so the two arrays pair only
        // by index.
        String[] files = {"gold_history_0.txt", "gold_history_1.txt", "gold_news.txt", "gold_research.txt"};
        for (int i = 0; i < raws.length; i++) {
            try (InputStream in = app.getResources().openRawResource(raws[i])) {
                byte[] bundled = in.readAllBytes();
                // Requiring a non-empty resource keeps the byte comparison from passing on two
                // empty files.
                assertTrue(bundled.length > 0);
                assertArrayEquals(files[i], bundled, Files.readAllBytes(new File(app.getFilesDir(), files[i]).toPath()));
            }
        }
        // The seeded name is "User" followed by one to three digits, and the color must be one of
        // the entries of the randomcolor array.
        assertTrue(prefs.getString("loginUser", "").matches("User\\d{1,3}"));
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.randomcolor))
                .contains(prefs.getString("loginColor", "")));
    }

    @Test
    public void manifestAllowsCleartextFeeds() {
        assertTrue((app.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
    }

    @Test
    public void firstRunFlagSeedsOnlyOnce() {
        // The start-up run has already cleared the flag, so a second onCreate must leave the
        // changed price and the deleted file alone; only after the flag is set back to true does
        // onCreate seed again and restore both.
        assertFalse(prefs.getBoolean("PREF_FIRST_RUN_26", true));
        app.getSharedPreferences("goldUpdate", 0).edit().putString("gold1Buy", "28,000.00").commit();
        new File(app.getFilesDir(), "gold_news.txt").delete();
        app.onCreate();
        assertEquals("28,000.00", gold1Buy());
        assertFalse(new File(app.getFilesDir(), "gold_news.txt").exists());
        prefs.edit().putBoolean("PREF_FIRST_RUN_26", true).commit();
        app.onCreate();
        assertEquals("18,300.00", gold1Buy());
        assertTrue(new File(app.getFilesDir(), "gold_news.txt").exists());
    }

    @Test
    public void setAppConfigKeyKeepsAValueAlreadySet() {
        // Values already present survive onCreate, while a stored "0" counts as unset and is
        // replaced by the default "th".
        prefs.edit().putString("lang", "en").putString("admobLast24h", "5").commit();
        app.onCreate();
        assertEquals("en", prefs.getString("lang", ""));
        assertEquals("5", prefs.getString("admobLast24h", ""));
        prefs.edit().putString("lang", "0").commit();
        app.onCreate();
        assertEquals("th", prefs.getString("lang", ""));
    }

    @Test
    public void launchesAreCountedForRatingPrompt() throws Exception {
        Feeds.serve();
        for (int i = 0; i < 2; i++) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View bar = activity.findViewById(R.id.progressBar);
            // Each launch is awaited until its progress bar is gone, so both setups have finished
            // before the count is read; two launches give a launch_count of 2 in the "apprater"
            // preferences.
            Feeds.waitUntil(() -> bar.getVisibility() == View.GONE);
        }
        assertEquals(2, app.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }
}
