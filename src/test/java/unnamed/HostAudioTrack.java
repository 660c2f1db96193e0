package unnamed;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's audio output (robolectric.properties registers it). Robolectric's own track reports
 * every frame as played the moment it is written, so a player that takes its clock from the track
 * never holds audio in it: between two reads from the network it finds nothing left to play and
 * waits, buffering, while the stream goes on arriving. As a phone's, this track plays its frames at
 * its sample rate by the device clock from play() until pause(), and waits at the end of the data
 * written when that runs out.
 */
@Implements(AudioTrack.class)
public class HostAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    // the head at the last play(), pause() or run-out; and the clock then, -1 while not playing
    private long startFrames;
    private long startMs = -1;

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        // The parent reports every frame written as played.
        long written = super.getPlaybackHeadPosition();
        if (startMs < 0) {
            // While paused, the head stays where it stopped, never past what was written.
            return (int) Math.min(startFrames, written);
        }
        long now = SystemClock.elapsedRealtime();
        // For example, 500 ms at 44100 Hz adds 22050 frames to the head at play().
        long played = startFrames + (now - startMs) * track.getSampleRate() / 1000;
        // Run-out: the clock restarts at the end of the data. Frames written later then play from
        // when they arrive instead of counting as already played.
        if (played >= written) {
            startFrames = written;
            startMs = now;
        }
        return (int) Math.min(played, written);
    }

    @Override
    @Implementation
    protected void play() {
        // Read before startMs is set, so the head is the one held at the pause.
        startFrames = getPlaybackHeadPosition();
        startMs = SystemClock.elapsedRealtime();
        super.play();
    }

    @Implementation
    protected void pause() {
        startFrames = getPlaybackHeadPosition();
        // -1 stops the clock, so the head holds at startFrames.
        startMs = -1;
        Shadow.directlyOn(track, AudioTrack.class, "pause");
    }
}
