/*
 * Holds one lazily created set of executors shared by the whole process; callers pick one by the
 * kind of work.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared executors: background work, network requests, and playback (the main looper).
 */
public final class TaskExecutors {

    private static TaskExecutors instance;

    /**
     * One thread, so tasks given here run one after another in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ExecutorService networkExecutor = Executors.newFixedThreadPool(3);
    private final Executor playbackExecutor;

    private TaskExecutors() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each task is posted to the main looper's queue, so playback work runs on the main thread
        // in posting order.
        playbackExecutor = mainHandler::post;
    }

    public static synchronized TaskExecutors getInstance() {
        if (instance == null) {
            instance = new TaskExecutors();
        }
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }

    public Executor getNetworkExecutor() {
        return networkExecutor;
    }

    public Executor getPlaybackExecutor() {
        return playbackExecutor;
    }
}
