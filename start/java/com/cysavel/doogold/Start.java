package com.cysavel.doogold;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.cysavel.doogold.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedstub.FeedServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device does: the feed stand-in serves the sample folder, Robolectric creates
 * App, WorkManager is initialized as a device's startup would, then MainActivity opens. It waits
 * for the first screen's download and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        FeedServer.start();
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progressBar = activity.findViewById(R.id.progressBar);
        for (int i = 0; i < 200 && progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int[] ids = {R.id.tvPrice1buy, R.id.tvPrice1sell, R.id.tvPrice2buy, R.id.tvPrice2sell,
                R.id.tvPriceChange, R.id.tvPriceUpdate};
        String[] names = {"gold bar, buy", "gold bar, sell", "ornament, buy", "ornament, sell",
                "change", "update"};
        for (int i = 0; i < ids.length; i++) {
            TextView view = activity.findViewById(ids[i]);
            System.out.println(names[i] + ": " + view.getText());
        }
    }
}
