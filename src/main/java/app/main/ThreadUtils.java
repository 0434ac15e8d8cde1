/*
 * A one-count latch, released by the posted task, blocks a background caller until the task is
 * done.
 */
package app.main;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/** Runs work on the main thread and waits until it is done. */
public final class ThreadUtils {
    public static void runOnMain(Runnable r) {
        // On the main thread the task runs inline, since posting and then waiting here would block
        // the very loop that must run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            r.run();
            done.countDown();
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and this returns, possibly before the task has
            // run.
            Thread.currentThread().interrupt();
        }
    }
}
