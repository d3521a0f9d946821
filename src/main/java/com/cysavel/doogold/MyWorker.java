/*
 * Runs as the background job that MyFirebaseMessagingService enqueues for data messages; it only
 * logs a debug line through Timber and reports success, so WorkManager never retries it.
 */
package com.cysavel.doogold;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import timber.log.Timber;

public class MyWorker extends Worker {

    private static final String TAG = "MyWorker";

    public MyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Timber.d("Performing long running task in scheduled job");
        return ListenableWorker.Result.success();
    }

}
