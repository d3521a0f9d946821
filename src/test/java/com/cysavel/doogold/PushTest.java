package com.cysavel.doogold;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** A push data message schedules MyWorker, which succeeds (job 29); a notification alone schedules nothing. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static List<WorkInfo> work(Context context) throws Exception {
        return WorkManager.getInstance(context).getWorkInfosByTag(MyWorker.class.getName()).get();
    }

    @Test
    public void dataMessageRunsWorker() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As a device's startup does. Robolectric leaves the app's process name unset, where a
        // device has the package name, so the host names the default process.
        WorkManager.initialize(context, new Configuration.Builder().setDefaultProcessName(context.getPackageName()).build());
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("/topics/doogold-all", Collections.emptyMap(), "ราคาทองขึ้น"));
        assertTrue(work(context).isEmpty());

        service.onMessageReceived(new RemoteMessage("/topics/doogold-all", Collections.singletonMap("price", "28050"), null));
        Feeds.waitUntil(() -> {
            try {
                List<WorkInfo> infos = work(context);
                return infos.size() == 1 && infos.get(0).getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
