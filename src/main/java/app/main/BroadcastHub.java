/*
 * Keeps one process-wide list of receivers with their action filters and delivers intents to the
 * matching receivers on the main thread. Receivers and filters sit in two lists kept at the same
 * indexes, and only synchronized methods change them. The hub holds the application context and
 * hands it to each receiver in onReceive, so it keeps no screen alive.
 */
package app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside this process: VolumeService tells the main screen that it has stopped.
 */
public final class BroadcastHub {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static BroadcastHub instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private BroadcastHub(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized BroadcastHub getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastHub(context);
        }
        return instance;
    }

    public synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregister(BroadcastReceiver receiver) {
        int i;
        // Loops so that a receiver registered more than once loses every entry, with its filter
        // removed at the same index each time.
        while ((i = receivers.indexOf(receiver)) >= 0) {
            receivers.remove(i);
            filters.remove(i);
        }
    }

    /**
     * Delivers on the main thread to each receiver whose filter matches the action.
     */
    public synchronized void sendBroadcast(final Intent intent) {
        for (int i = 0; i < receivers.size(); i++) {
            if (filters.get(i).matchAction(intent.getAction())) {
                final BroadcastReceiver receiver = receivers.get(i);
                // Posting makes delivery asynchronous even when called from the main thread, so
                // the receiver runs after sendBroadcast returns.
                mainHandler.post(new Runnable() {
                    public void run() {
                        receiver.onReceive(appContext, intent);
                    }
                });
            }
        }
    }
}
