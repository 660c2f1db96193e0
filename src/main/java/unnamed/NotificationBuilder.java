/*
 * Builds one media notification per call from the shared player and a playback state. The state's
 * action bits decide which buttons exist. Each kept button becomes a PendingIntent that starts the
 * context's own class with a package-prefixed action, and the first three kept buttons form the
 * compact view. The large icon comes from the player's artwork bitmap, and a tap opens the app's
 * launch activity.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.teldalio.pulse.R;
import com.teldalio.pulse.ypylibs.music.model.YPYMusicModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the playback notification of the audio service: the player's current radio and song, its
 * artwork, and previous / play or pause / next / stop buttons that send the service its actions.
 */
public class NotificationBuilder {

    private static final String CHANNEL_ID = "pulse_playback";

    private final Context context;
    private final BasePlayer player;

    /** The context is the service the buttons are sent to. */
    public NotificationBuilder(Context context, BasePlayer player) {
        this.context = context;
        this.player = player;
    }

    /** With no state (before anything plays) every button is shown. */
    public Notification build(PlaybackStateCompat state, MediaSessionCompat.Token token) {
        // Channels exist only from Oreo on, and there the builder's channel ID must name an
        // existing channel.
        if (Sdk.isAtLeastOreo()) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        YPYMusicModel model = player.getCurrentModel();
        String title = model != null ? model.getName() : context.getString(R.string.app_name);
        String text = model != null && !TextUtils.isEmpty(model.getSongInfo())
                ? model.getSongInfo() : context.getString(R.string.title_unknown);
        // -1 sets every bit, so with no state each button passes the check in addAction.
        long actions = state != null ? state.getActions() : -1L;
        // Only a playing state shows Pause; paused, stopped, buffering or no state shows Play.
        boolean playing = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(player.artwork != null && !player.artwork.isRecycled() ? player.artwork : null)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getActivity(context, 0,
                        context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), flags()));

        List<Integer> compact = new ArrayList<>();
        addAction(builder, compact, actions, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS,
                R.drawable.ic_skip_previous_white_36dp, "Previous", ".action.ACTION_PREVIOUS");
        if (playing) {
            addAction(builder, compact, actions, PlaybackStateCompat.ACTION_PAUSE,
                    R.drawable.ic_pause_white_36dp, "Pause", ".action.ACTION_TOGGLE_PLAYBACK");
        } else {
            addAction(builder, compact, actions, PlaybackStateCompat.ACTION_PLAY,
                    R.drawable.ic_play_arrow_white_36dp, "Play", ".action.ACTION_TOGGLE_PLAYBACK");
        }
        addAction(builder, compact, actions, PlaybackStateCompat.ACTION_SKIP_TO_NEXT,
                R.drawable.ic_skip_next_white_36dp, "Next", ".action.ACTION_NEXT");
        addAction(builder, compact, actions, PlaybackStateCompat.ACTION_STOP,
                R.drawable.ic_close_white_24dp, "Stop", ".action.ACTION_STOP");

        // The compact view is capped at three buttons: with all four kept, the compact indices are
        // 0, 1, 2, and Stop shows only in the expanded view.
        int[] compactIndices = new int[Math.min(3, compact.size())];
        for (int i = 0; i < compactIndices.length; i++) {
            compactIndices[i] = compact.get(i);
        }
        return builder.setStyle(new MediaNotificationStyle().setCompactActionIndices(compactIndices)
                .setMediaSession(token)).build();
    }

    private void addAction(NotificationCompat.Builder builder, List<Integer> compact, long actions,
                           long action, int icon, String title, String serviceAction) {
        // A button whose action bit is clear in the state is not added and takes no index.
        if ((actions & action) == 0) return;
        // Targets the context's own class, so the context must be the service that handles these
        // actions.
        Intent intent = new Intent(context.getPackageName() + serviceAction).setClass(context, context.getClass());
        // The next index equals the count of buttons added so far, giving 0, 1, 2, 3 when all four
        // are kept.
        compact.add(compact.size());
        // Gives each button its own request code, 1 to 4.
        builder.addAction(icon, title, PendingIntent.getService(context, compact.size(), intent, flags()));
    }

    private static int flags() {
        // Uses the immutable flag where Sdk reports the platform supports it, and no flags
        // otherwise.
        return Sdk.supportsImmutableFlag() ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}
