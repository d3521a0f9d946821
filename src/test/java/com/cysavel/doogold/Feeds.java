package com.cysavel.doogold;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cysavel.doogold.app.MainActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import feedstub.FeedServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed stand-in on a folder that a test writes, and waiting for the app's background work. */
public final class Feeds {
    private Feeds() {
    }

    /** Starts the feed stand-in (once a JVM) on a new empty folder, and returns the folder. */
    public static File serve() throws IOException {
        FeedServer.start();
        File folder = Files.createTempDirectory("feeds").toFile();
        System.setProperty("feed.folder", folder.getPath());
        return folder;
    }

    /** Writes a feed file that the stand-in serves for a URL's host and path, e.g. "namchiang.com/GoldPriceToday.xml". */
    public static void write(File folder, String hostAndPath, String text) throws IOException {
        File file = new File(folder, hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens MainActivity as a device does, and waits for the price screen's first download. */
    public static MainActivity startMain() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitDownload(activity, "GoldTradersFragment");
        return activity;
    }

    /** Waits until the screen under the tag has hidden its progress bar, if it has one. */
    public static Fragment awaitDownload(FragmentActivity activity, String tag) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        View bar = fragment.requireView().findViewById(R.id.progressBar);
        waitUntil(() -> bar == null || bar.getVisibility() != View.VISIBLE);
        return fragment;
    }

    /** Runs the main looper until the condition holds, for up to 10 seconds. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
