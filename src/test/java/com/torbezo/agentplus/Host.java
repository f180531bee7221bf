package com.torbezo.agentplus;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part: it starts the activities and runs the services that the app starts, and
 * lets the main looper and background loads settle. Async tasks run on the calling thread.
 */
final class Host {

    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    Host() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the launcher activity, then each activity that a finished one started. */
    Activity launch() {
        Activity activity = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        while (activity.isFinishing()) {
            activity = startNext();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the app started last. */
    Activity startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new IllegalStateException("The app started no activity");
        }
        return start(intent);
    }

    /** Runs the started services and idles the main looper until nothing more happens; fails on endless requests. */
    @SuppressWarnings("unchecked")
    void settle() {
        for (int quiet = 0, services = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                quiet = 0;
                if (++services > 100) {
                    throw new IllegalStateException("The app keeps starting services: " + service);
                }
                try {
                    Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(service.getComponent().getClassName());
                    Robolectric.buildIntentService(type, service).create().handleIntent().destroy();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
