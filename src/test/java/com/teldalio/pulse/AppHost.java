package com.teldalio.pulse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teldalio.pulse.auto.stream.service.XRadioAudioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.StreamTestHost;

/**
 * The host's part when the app runs under Robolectric as on a phone: an MP3 decoder, the user
 * allows the app's notifications when asked, the main looper runs in step with real time, and the
 * audio service is run with the intents the app starts it with.
 */
final class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<XRadioAudioService> service;
    private int startId;

    AppHost() {
        // Installed before anything plays, so the service can decode MP3 streams.
        StreamTestHost.installMp3Decoder();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Opens the app from its launcher: the splash, then the screen built from the Intent it starts, shown with the window focus. */
    ActivityController<? extends Activity> launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash finishes once it has started the next screen. 30 s leaves room for its
        // checks.
        run(splash::isFinishing, 30000);
        Intent next = shadowOf(app).getNextStartedActivity();
        // The screen is whatever the splash started, so both single and multi mode work.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() and window focus make the views lay out and take input as they would on a
        // phone.
        return Robolectric.buildActivity(screen, next).setup().visible().windowFocusChanged(true);
    }

    /** Runs the main looper and hands the service its start intents until done or the time is up; true if done. */
    boolean run(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            // Sleeping and idling by the same 10 ms keeps looper delays in step with real-time
            // work on other threads.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Robolectric only records startService calls. This loop delivers each one and builds
            // the service on the first.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (service == null) {
                    service = Robolectric.buildService(XRadioAudioService.class, intent).create();
                }
                // Each start gets a new id, as the system would give it.
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
        return true;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper a second at a time until the condition holds (about 6 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, each a 20 ms real sleep plus 1 s of looper time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static RecyclerView list(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.recycler_view);
    }

    /** The list's item view at the position, after laying the list out. */
    static View item(Fragment fragment, int position) {
        RecyclerView list = list(fragment);
        // A 480 x 4000 px layout gives view holders to the first items. A position not laid out
        // has no holder and throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
