package app.main;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Holds VolumeService's notification builder.
 */
public final class p2 {

    /**
     * Short-named setters over {@link Notification.Builder}, in the form VolumeService calls them.
     */
    public static class b {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public b(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        public b f(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        public b o(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public b l(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public b e(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public b g(int color) {
            builder.setColor(color);
            return this;
        }

        public b n(boolean showWhen) {
            builder.setShowWhen(showWhen);
            return this;
        }

        public b h(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        @SuppressWarnings("deprecation")
        public b m(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public b j(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public b i(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
