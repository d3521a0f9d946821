/*
 * Runs process-wide setup before any screen opens. attachBaseContext installs MultiDex, then
 * onCreate sets up the Mobile Ads SDK and its test-device list, stored defaults, Firebase
 * Analytics, two Firebase Messaging topic subscriptions and a generated chat identity. The default
 * SharedPreferences file holds the first-run flag, the ad setting, config keys and the user
 * identity. Separate goldUpdate, ncUpdate and gfUpdate files are seeded with price values on first
 * run, and bundled raw resources are copied into the app's internal files directory at the same
 * time. Config and identity keys are written only while they are absent or still "0", so later
 * launches keep earlier values.
 */
package com.cysavel.doogold.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cysavel.doogold.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * App setup
 */
public class App extends Application {
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded once the application starts running.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this);

        // setup admob test device id
        List testDeviceIds = Arrays
                .asList("B3EEABB8EE11C2BE770B684D95219ECB", "D7959988F27F8EFB95D8B966C80A9712", "1B34B0FA7F2ADE0E72751E0803C564E6");
        // Devices whose ids are in this list are served test ads rather than live ones.
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // Defaults are seeded before the Firebase calls and before the chat identity is set, and
        // all of them use the default SharedPreferences.
        initConfigAndRawData();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // subscribe to all update notification topics
        FirebaseMessaging.getInstance().subscribeToTopic("doogold-all");
        FirebaseMessaging.getInstance().subscribeToTopic("doogold-android-all");

        // set chat user default
        setUserDefault();
    }

    private void initConfigAndRawData() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is read and then cleared straight away, so the seeding block runs only on the
        // launch that finds the key missing.
        boolean first_run = settings.getBoolean("PREF_FIRST_RUN_26", true);
        settings.edit().putBoolean("PREF_FIRST_RUN_26", false).apply();

        // set default adsInterstitial on every update
        SharedPreferences.Editor editor = settings.edit();
        // This runs on every launch, not only the first, so adsInterstitial is set back to 1 each
        // time the process starts.
        editor.putInt("adsInterstitial", 1);
        editor.apply();

        // Each seeded file is cleared before its values are written, so keys left over from
        // earlier runs are dropped.
        if (first_run) {
            // set default goldUpdate values
            SharedPreferences settings3 = getSharedPreferences("goldUpdate", MODE_PRIVATE);
            SharedPreferences.Editor editor3 = settings3.edit();
            editor3.clear();
            editor3.putString("gold1Buy", "18,300.00"); //ฝาก
            editor3.putString("gold1Sell", "18,400.00"); //ถอน
            editor3.putString("gold2Buy", "18,040.40"); //ฝาก
            editor3.putString("gold2Sell", "18,800.00"); //ถอน
            editor3.putString("goldChange", "0"); //0 or 1
            editor3.putString("goldUpdate", "26/12/2558 เวลา 09:12 น. (ครั้งที่ 1)");
            editor3.putString("goldSumPriceUpdate", "0"); //sum of how much price has changed
            editor3.putString("goldTotalPriceUpdate", "0"); //total price has changed
            editor3.putString("goldSummary", "0"); //gold summary
            editor3.apply();

            // set default ncUpdate values
            SharedPreferences settings4 = getSharedPreferences("ncUpdate", MODE_PRIVATE);
            SharedPreferences.Editor editor4 = settings4.edit();
            editor4.clear();
            editor4.putString("ncGoldBuy", "18300");
            editor4.putString("ncGoldSell", "18400");
            editor4.putString("ncGoldChange", "0"); //0 or 1
            editor4.putString("ncGoldSpot", "1076.5");
            editor4.putString("ncGoldSpotChange", "0.00");
            editor4.putString("ncCurrency", "36.07");
            editor4.putString("ncCurrencyChange", "0.00");
            editor4.putString("ncUpdate", "26/12/15 09:18");
            editor4.apply();

            // set default gfUpdate values
            SharedPreferences settings5 = getSharedPreferences("gfUpdate", MODE_PRIVATE);
            SharedPreferences.Editor editor5 = settings5.edit();
            editor5.clear();
            editor5.putString("gfGoldBuy", "18250");
            editor5.putString("gfGoldSell", "18350");
            editor5.putString("gfGoldSpot", "1076.45");
            editor5.putString("gfGoldSpotChange", "+-0.0");
            editor5.putString("gfCurrency", "35.8840");
            editor5.putString("gfCurrencyChange", "-0.2");
            editor5.putString("gfUpdate", "2015/12/26 17:05");
            editor5.apply();

            // copy bundle gold_history_1 to internal file
            InputStream inStream = this.getResources().openRawResource(R.raw.gold_history_1);
            // Each copy writes into getFilesDir() and replaces any file already there with the
            // same name.
            copyBundledFileToLocal(inStream, "gold_history_0.txt");

            // copy bundle gold_history_2 to internal file
            InputStream inStream2 = this.getResources().openRawResource(R.raw.gold_history_2);
            copyBundledFileToLocal(inStream2, "gold_history_1.txt");

            // copy bundle gold_news to internal file
            InputStream inStream3 = this.getResources().openRawResource(R.raw.gold_news);
            copyBundledFileToLocal(inStream3, "gold_news.txt");

            // copy bundle gold_research to internal file
            InputStream inStream4 = this.getResources().openRawResource(R.raw.gold_research);
            copyBundledFileToLocal(inStream4, "gold_research.txt");
        }

        // set config value
        setAppConfigKey("admobLast24h", String.valueOf(System.currentTimeMillis()));
        setAppConfigKey("lang", "th");
    }

    /**
     * Acts as a set-if-unset: value is written only when key is missing (read back as "0") or
     * holds "0", and any other stored value is left untouched.
     */
    private void setAppConfigKey(String key, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String getSettings = settings.getString(key, "0");
        if (Objects.equals(getSettings, "0")) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    private void copyBundledFileToLocal(InputStream inputStream, String outName) {
        File file = new File(getFilesDir(), outName);
        // Try-with-resources closes both the caller's input stream and the output stream, even
        // when a read or write throws.
        try (inputStream; FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. Each chunk is written with
            // its exact length, so a final partial chunk adds no leftover bytes from the buffer.
            while ((length = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // Logging exception
            e.printStackTrace();
        }
    }

    /**
     * Creates a chat identity once. If loginUser is missing or "0", it stores "User" plus a number
     * from 0 to 999 (nextInt giving 42 yields "User42") and a colour picked from the randomcolor
     * array.
     */
    private void setUserDefault() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String getSettings = settings.getString("loginUser", "0");
        if (Objects.equals(getSettings, "0")) {
            SharedPreferences.Editor editor = settings.edit();
            Random random = new Random();
            editor.putString("loginUser", "User" + random.nextInt(1000));
            editor.apply();

            // The randomcolor array must not be empty, because nextInt(0) throws
            // IllegalArgumentException.
            final String[] randomColors = this.getResources().getStringArray(R.array.randomcolor);
            final String randomColor = randomColors[random.nextInt(randomColors.length)];
            editor.putString("loginColor", randomColor);
            // The same editor is reused, so this second apply is what commits the colour.
            editor.apply();
        }
    }
}
