/*
 * Notification style for media playback that collects a content intent, a session token and
 * compact-view action indices through chained setters. When the builder applies the style, it
 * delegates to MediaNotificationHelper to build and attach the media style.
 */
package unnamed;

import android.app.PendingIntent;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;

public class MediaNotificationStyle extends NotificationCompat.Style {

    PendingIntent contentIntent;
    MediaSessionCompat.Token mediaSession;
    /**
     * Stays null until setCompactActionIndices is called, and is passed on as is.
     */
    int[] compactActionIndices = null;

    public MediaNotificationStyle setContentIntent(PendingIntent intent) {
        this.contentIntent = intent;
        return this;
    }

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor notificationBuilderWithBuilderAccessor) {
        // contentIntent is not read here; only the compact indices and the session token reach the
        // helper.
        MediaNotificationHelper.applyTo(notificationBuilderWithBuilderAccessor.getBuilder(),
                MediaNotificationHelper.buildMediaStyle(MediaNotificationHelper.createMediaStyle(), compactActionIndices, mediaSession));
    }

    @Override
    public RemoteViews makeBigContentView(NotificationBuilderWithBuilderAccessor notificationBuilderWithBuilderAccessor) {
        // Returning null means this style supplies no custom expanded view.
        return null;
    }

    @Override
    public RemoteViews makeContentView(NotificationBuilderWithBuilderAccessor notificationBuilderWithBuilderAccessor) {
        return null;
    }

    public MediaNotificationStyle setMediaSession(MediaSessionCompat.Token mediaSession) {
        this.mediaSession = mediaSession;
        return this;
    }

    public MediaNotificationStyle setCompactActionIndices(int... actionIndices) {
        this.compactActionIndices = actionIndices;
        return this;
    }

    /**
     * The flag is ignored; the method only keeps the setter chain intact.
     */
    public MediaNotificationStyle setShowCancelButton(boolean showCancelButton) {
        // do nothing;
        return this;
    }
}
