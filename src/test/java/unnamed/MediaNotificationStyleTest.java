/*
 * Builds a notification with three actions and MediaNotificationStyle, then checks that the style
 * writes the compact action indices and the session token into the notification's extras.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaNotificationStyleTest {

    @Test
    public void notificationCarriesTheSessionAndTheCompactActions() {
        Context context = RuntimeEnvironment.getApplication();
        MediaSessionCompat session = new MediaSessionCompat(context, "test");
        Notification notification = new NotificationCompat.Builder(context, "playback")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .addAction(android.R.drawable.ic_media_previous, "Previous", null)
                .addAction(android.R.drawable.ic_media_pause, "Pause", null)
                .addAction(android.R.drawable.ic_media_next, "Next", null)
                .setStyle(new MediaNotificationStyle()
                        .setMediaSession(session.getSessionToken())
                        .setCompactActionIndices(0, 2))
                .build();

        // Indices 0 and 2 pick Previous and Next out of the three actions for the compact view.
        assertArrayEquals(new int[] {0, 2}, notification.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));
        // The extra holds the platform token inside the compat token, hence getToken().
        assertEquals(session.getSessionToken().getToken(),
                notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        // The session is released so that it does not outlive the test.
        session.release();
    }
}
