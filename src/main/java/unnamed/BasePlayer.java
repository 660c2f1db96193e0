/*
 * Wraps playback in audio focus handling. start asks for focus and plays only if it is granted,
 * registering a receiver that pauses on ACTION_AUDIO_BECOMING_NOISY; pause and stop unregister
 * that receiver and give up focus. Focus callbacks duck, pause or resume playback. Subclasses
 * supply the engine through the abstract methods, and rewind and fastForward seek 15 seconds
 * within a file.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.v4.media.MediaMetadataCompat;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import com.teldalio.pulse.ypylibs.music.model.YPYMusicModel;

/**
 * A player that holds audio focus while it plays, ducks or pauses when another app takes it, and
 * pauses when the audio output becomes noisy (headphones unplugged). Subclasses do the playing in
 * doPlay, doPause and doStop.
 */
public abstract class BasePlayer {

    protected YPYMusicModel currentModel;
    protected boolean loading;
    protected Bitmap artwork;
    protected int progress;
    protected MediaMetadataCompat metadata;

    private final Context appContext;
    private final AudioManager audioManager;
    private final AudioFocusRequestCompat focusRequest;
    /**
     * Set only when a transient focus loss paused playback. It tells the next focus gain to
     * restart playback and keeps pause from abandoning focus.
     */
    private boolean resumeOnFocusGain;
    /**
     * Tracks registration so the receiver is registered once and unregistered only while
     * registered; unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean noisyReceiverRegistered;

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && isPlaying()) {
                pause();
            }
        }
    };

    public BasePlayer(Context context) {
        appContext = context.getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        // One request object is kept, so requestAudioFocus and abandonAudioFocusRequest always
        // refer to the same request.
        focusRequest = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributesCompat.Builder()
                        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                        .build())
                .setOnAudioFocusChangeListener(this::onAudioFocusChange)
                .build();
    }

    private void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // A gain after a transient pause restarts playback. A gain while still playing
                // undoes a duck by restoring full volume.
                if (resumeOnFocusGain && !isPlaying()) {
                    start();
                } else if (isPlaying()) {
                    setVolume(1.0f);
                }
                resumeOnFocusGain = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                setVolume(0.2f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaying()) {
                    // The flag is set before pause so that pause keeps the focus request and a
                    // later gain can resume playback.
                    resumeOnFocusGain = true;
                    pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss clears the flag, so pause abandons focus and nothing resumes
                // later.
                resumeOnFocusGain = false;
                pause();
                break;
        }
    }

    public final void start() {
        // If focus is not granted, nothing plays and no receiver is registered.
        if (AudioManagerCompat.requestAudioFocus(audioManager, focusRequest)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (!noisyReceiverRegistered) {
                appContext.registerReceiver(noisyReceiver,
                        new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
                noisyReceiverRegistered = true;
            }
            doPlay();
        }
    }

    public final void pause() {
        if (!resumeOnFocusGain) {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest);
        }
        unregisterNoisyReceiver();
        doPause();
    }

    public final void stop() {
        resumeOnFocusGain = false;
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest);
        unregisterNoisyReceiver();
        doStop();
    }

    private void unregisterNoisyReceiver() {
        if (noisyReceiverRegistered) {
            appContext.unregisterReceiver(noisyReceiver);
            noisyReceiverRegistered = false;
        }
    }

    /** Seeks 15 s forward in a file; a live stream has nothing to seek. */
    public void fastForward() {
        seekBy(15000);
    }

    public void rewind() {
        seekBy(-15000);
    }

    private void seekBy(long delta) {
        long duration = getDuration();
        if (currentModel == null || currentModel.isLive() || duration <= 0) return;
        // Clamps to 0 and to one second before the end. At 50 s of a 60 s file, +15 s gives min(65
        // s, 59 s) = 59 s; at 10 s, -15 s gives 0.
        seekTo(Math.max(0, Math.min(getCurrentPosition() + delta, duration - 1000)));
    }

    public YPYMusicModel getCurrentModel() {
        return currentModel;
    }

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void seekTo(long pos);

    public abstract boolean isPlaying();

    public abstract void setVolume(float volume);

    protected abstract void doPlay();

    protected abstract void doPause();

    protected abstract void doStop();
}
