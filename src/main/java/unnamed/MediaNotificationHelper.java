package unnamed;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * Builds the platform media style that MediaNotificationStyle applies (API 21+).
 */
class MediaNotificationHelper {

    static Notification.MediaStyle createMediaStyle() {
        return new Notification.MediaStyle();
    }

    /**
     * Sets the compact-view actions and the session token on the style; a null argument is left unset.
     */
    static Notification.MediaStyle buildMediaStyle(Notification.MediaStyle style, int[] compactActionIndices,
                                                   MediaSessionCompat.Token token) {
        // Indices point into the builder's actions, in the order they were added.
        if (compactActionIndices != null) {
            style.setShowActionsInCompactView(compactActionIndices);
        }
        if (token != null) {
            // The compat token wraps the platform token that MediaStyle needs.
            style.setMediaSession((MediaSession.Token) token.getToken());
        }
        return style;
    }

    static void applyTo(Notification.Builder builder, Notification.MediaStyle style) {
        builder.setStyle(style);
    }
}
