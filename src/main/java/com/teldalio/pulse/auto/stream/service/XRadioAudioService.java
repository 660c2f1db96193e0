/*
 * Exposes radio stations to media browsing clients and plays them through a single
 * RadioPlaybackController bound to a MediaSessionCompat. Browse requests pass through onGetRoot,
 * onLoadChildren and onSearch into page objects kept in a PageRegistry. Playback commands arrive
 * either as session callbacks or as start-command intents with package-prefixed action strings,
 * and both paths end in the same controller. The controller reports back through PlaybackListener,
 * which updates the session state and foreground notification and sends ACTION_BROADCAST_PLAYER
 * broadcasts to the app. onCreate must run first because it builds the registry, session,
 * controller and notification builder that every other path uses.
 */
package com.teldalio.pulse.auto.stream.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.teldalio.pulse.model.GenreModel;
import com.teldalio.pulse.model.LastedSongModel;
import com.teldalio.pulse.model.RadioModel;
import com.teldalio.pulse.ypylibs.music.model.YPYMusicModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;
import com.teldalio.pulse.R;
import unnamed.DiscoverPage;
import unnamed.GenreDetailPage;
import unnamed.HistoryPage;
import unnamed.MediaRepository;
import unnamed.NetworkUtils;
import unnamed.NotificationBuilder;
import unnamed.PageRegistry;
import unnamed.PlaybackCallback;
import unnamed.PlayerManager;
import unnamed.PlayerService;
import unnamed.PreferenceStore;
import unnamed.RadioListPage;
import unnamed.RadioLoader;
import unnamed.RadioPlaybackController;
import unnamed.RadioStorage;
import unnamed.Sdk;
import unnamed.StreamPlayer;
import unnamed.TaskExecutors;

/**
 * Acts both as the browse endpoint and as the foreground host of playback. The session, controller
 * and notification builder stay null until initMediaSession succeeds, which is why nearly every
 * path checks player for null.
 */
public class XRadioAudioService extends MediaBrowserServiceCompat implements PlayerService {

    private static final String TAG = XRadioAudioService.class.getSimpleName();

    /**
     * Holds browse pages looked up by string keys such as "__DISCOVER__", "__DETAIL_GENRE__",
     * "__RADIOS__" and "__HISTORY__", or by the parent id itself; created in onCreate.
     */
    private PageRegistry repository;

    /**
     * Milliseconds left before the sleep timer stops playback. resetSleepTimer sets it and each
     * tick subtracts 1000, so 5 minutes gives 300000 and 300 ticks.
     */
    private int sleepTimerRemaining;

    private MediaSessionCompat mediaSession;

    /**
     * One controller shared by the session callback, start-command actions and the sleep timer; it
     * stays null if building the session threw.
     */
    private RadioPlaybackController player;

    /**
     * Fallback artwork decoded once and reused for every search result item; onDestroy recycles
     * it.
     */
    private Bitmap defaultBitmap;

    private WifiManager.WifiLock wifiLock;

    /**
     * Last browse parent requested; getCurrentRadios uses it later to find the list that a played
     * radio id belongs to.
     */
    private String currentParentId;

    private NotificationBuilder notificationBuilder;

    private NotificationManager notificationManager;

    /**
     * Handlers bound to the constructing thread's looper. Each timer has its own handler, so
     * removeCallbacksAndMessages(null) on one cancels only that timer; this one carries the sleep
     * countdown.
     */
    private final Handler sleepHandler = new Handler();

    /**
     * Carries the one-second position polling loop.
     */
    private final Handler positionHandler = new Handler();

    /**
     * Carries the deferred stopPlayback posted on STATE_STOPPED; STATE_CONNECTING clears it so a
     * pending stop can't tear down a newly starting stream.
     */
    private final Handler stopHandler = new Handler();

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(TAG, "onTaskRemoved: stopping playback");
        stopPlayback(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_STOPPED, 0, 0, 0)
                .build());
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        if (NetworkUtils.isTrustedPackage(this, clientPackageName)) {
            return repository.createAutoRoot(rootHints);
        } else if (TextUtils.equals(clientPackageName, getPackageName())) {
            Bundle extras = new Bundle();
            return new BrowserRoot(getString(R.string.app_name), extras);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadChildren(@NonNull String parentId,
                               @NonNull Result<List<MediaItem>> result) {

        if (!NetworkUtils.isOnline(this)) {
            result.sendResult(null);
            return;
        }

        // Stored before the lookup, so a later play request resolves against this parent even if
        // loading fails.
        currentParentId = parentId;

        if (parentId.startsWith("genre_")) {
            GenreDetailPage detailPage = repository != null ? (GenreDetailPage) repository.get("__DETAIL_GENRE__") : null;
            DiscoverPage discoverPage = repository != null ? (DiscoverPage) repository.get("__DISCOVER__") : null;
            if (detailPage != null && discoverPage != null) {
                GenreModel model = discoverPage.findGenre(parentId);
                if (model != null) {
                    // The single detail page is reused for every genre, so it is refreshed and
                    // given the new genre before it loads.
                    detailPage.refresh();
                    detailPage.setGenre(model);
                    detailPage.load(result);
                    return;
                }
            }
        } else {
            HistoryPage page = repository != null ? repository.get(parentId) : null;
            if (page != null) {
                page.load(result);
                return;
            }
        }
        result.sendResult(null);
    }

    @Override
    public void onSearch(@NonNull final String query,
                         final Bundle extras,
                         @NonNull final Result<List<MediaItem>> result) {
        // Without detach, returning before sendResult makes the framework throw, and here the
        // answer only comes later from onPostExecute.
        result.detach();

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            List<MediaItem> mediaItems;
            boolean loadSucceeded = false;

            @Override
            protected Void doInBackground(Void... voids) {
                mediaItems = new ArrayList<>();
                if (addRadioItems(query, extras, (ArrayList<MediaItem>) mediaItems)) {
                    loadSucceeded = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void objects) {
                // Show result on main thread.
                if (loadSucceeded) {
                    result.sendResult(mediaItems);
                } else {
                    result.sendResult(null);
                }
            }
        };
        task.execute();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        repository = new PageRegistry(this);

        initMediaSession();
        acquireWifiLock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseWifiLock();
        // Pending sleep and position ticks would run on the destroyed service.
        sleepHandler.removeCallbacksAndMessages(null);
        positionHandler.removeCallbacksAndMessages(null);

        // The cache is dropped after recycling; loadDefaultBitmap also tests isRecycled, so a
        // later call decodes a fresh bitmap.
        if (defaultBitmap != null) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
        if (player != null) player.stop();
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            String action = intent.getAction();
            if (action == null || TextUtils.isEmpty(action)) {
                return START_STICKY;
            }

            if (mediaSession != null
                    && action.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON)) {
                // The key is handed to the session, which routes it to
                // mediaSessionCallback.onMediaButtonEvent.
                startForegroundDefault();
                MediaButtonReceiver.handleIntent(mediaSession, intent);
                return super.onStartCommand(intent, flags, startId);
            }

            String packageName = getPackageName();

            if (action.equalsIgnoreCase(packageName + ".action.ACTION_TOGGLE_PLAYBACK")) {
                if (player != null) player.playPause();
            } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_PLAY")) {
                // From Oreo on, a service started with startForegroundService must call
                // startForeground soon, so transport actions do that first. Play and stop also
                // restart the sleep timer from the stored minutes.
                startForegroundDefault();
                resetSleepTimer();

                if (player != null)
                    player.play(PlayerManager.getInstance().getCurrentModel());
            } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_STOP")) {
                startForegroundDefault();
                resetSleepTimer();
                if (player != null) {
                    player.stop();
                }
            } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_NEXT")) {
                startForegroundDefault();
                if (player != null) {
                    player.skipToNext();
                }
            } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_PREVIOUS")) {
                startForegroundDefault();
                if (player != null) {
                    player.skipToPrevious();
                }
            } else if (action.equals(packageName + ".action.UPDATE_POS")) {
                // A missing extra gives -1, which reaches seekTo unchanged.
                int pos = intent.getIntExtra("value", -1);
                if (player != null)
                    player.seekTo(pos);
            } else if (action.equals(packageName + ".action.ACTION_UPDATE_FAST")) {
                // The value is a direction for seekBy: positive moves 15 s forward, negative 15 s
                // back, and zero is ignored.
                int dir = intent.getIntExtra("value", 0);
                seekBy(dir);
            } else if (action.equals(packageName + ".action.ACTION_UPDATE_FAST_SEEK")) {
                // Only the sign matters here; the controller's fastForward or rewind decides the
                // step size.
                int dir = intent.getIntExtra("value", 0);
                if (player != null && dir != 0) {
                    if (dir > 0) {
                        player.fastForward();
                    } else {
                        player.rewind();
                    }
                }
            } else if (action.equals(packageName + ".action.ACTION_UPDATE_SLEEP_MODE")) {
                resetSleepTimer();
            } else if (action.equals(packageName + ".action.ACTION_RELOAD_AUTO_HISTORY")) {
                reloadHistory();
            } else if (action.equals(packageName + ".action.ACTION_CONNECTION_LOST")) {
                // Only a playing stream is paused and announced; a lost connection while paused or
                // stopped sends nothing.
                if (player != null) {
                    boolean playing = player.isPlaying();
                    if (playing) {
                        player.playPause();
                        sendAction(".action.ACTION_CONNECTION_LOST");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If we get killed, after returning from here, restart.
        return START_STICKY;
    }

    private void initMediaSession() {

        try {
            if (mediaSession == null) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setClass(this, MediaButtonReceiver.class);
                int flags = Sdk.supportsImmutableFlag() ? PendingIntent.FLAG_IMMUTABLE : 0;
                PendingIntent mbrIntent = PendingIntent.getBroadcast(this, 0, intent, flags);

                ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
                mediaSession = new MediaSessionCompat(getApplicationContext(), "StreamingPulseAudioService",
                        mediaButtonReceiver, mbrIntent);
                mediaSession.setCallback(mediaSessionCallback);
                mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                        | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                // Publishing the token lets connected browsers build controllers for this session.
                setSessionToken(mediaSession.getSessionToken());

                mediaSession.setMediaButtonReceiver(mbrIntent);

                player = new RadioPlaybackController(this, mediaSession, new PlaybackListener());
                notificationBuilder = new NotificationBuilder(this, player);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap loadDefaultBitmap() {
        // Decodes lazily, and again after onDestroy has recycled the cache. On failure it drops
        // the cache and returns null, which callers pass on as is.
        try {
            if (defaultBitmap == null || defaultBitmap.isRecycled()) {
                defaultBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_auto_default_img);
            }
            return defaultBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            if (defaultBitmap != null) {
                defaultBitmap.recycle();
                defaultBitmap = null;
            }
            return null;
        }
    }

    private boolean addRadioItems(String parentId, Bundle options, ArrayList<MediaItem> items) {

        try {
            ArrayList<RadioModel> radios = RadioLoader.loadRadiosByParent(this, parentId);
            if (radios != null && radios.size() > 0) {
                for (RadioModel radio : radios) {
                    items.add(radio.buildAutoMediaItem(this, loadDefaultBitmap()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void recordHistorySong(final MediaRepository mediaRepository) {
        // Runs on a background executor. Configuration is loaded on first use, and a track is
        // recorded only when the UI config's history value is positive; a null UI config counts as
        // 0. Tracks with empty titles are skipped. After storing the song under key 13, it
        // refreshes the history page and broadcasts ACTION_UPDATE_HISTORY.
        try {
            if (mediaRepository.getConfigure() == null) {
                mediaRepository.loadConfiguration(this);
            }
            if ((mediaRepository.getUiConfig() == null
                    ? 0 : mediaRepository.getUiConfig().getUiHistory()) > 0) {
                if (PlayerManager.getInstance().hasPlaylist()) {
                    StreamPlayer.TrackInfo curTrack = PlayerManager.getInstance().getTrackInfo();
                    if (curTrack != null && !TextUtils.isEmpty(curTrack.title)) {
                        LastedSongModel song = new LastedSongModel(curTrack.title, curTrack.artworkUrl);
                        song.setArtist(curTrack.artist);
                        mediaRepository.put(13, song);
                        reloadHistory();
                        sendAction(".action.ACTION_UPDATE_HISTORY");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshHistory() {
        // The repository is fetched on the calling thread, while recording, including any
        // configuration load, runs on the shared executor.
        MediaRepository mediaRepository = MediaRepository.getInstance(this);
        TaskExecutors.getInstance().getExecutor().execute(
                () -> recordHistorySong(mediaRepository));
    }

    private ArrayList<RadioModel> getCurrentRadios() {
        // A genre parent returns that genre's auto children from the discover page, or null if the
        // genre isn't found, with no fallback. Any other parent, history included, and a genre
        // parent when the discover page is missing, resolve to the radios page list.
        try {
            if (currentParentId == null) {
                return null;
            }
            if (currentParentId.startsWith("genre_")) {
                DiscoverPage page = repository != null ? ((DiscoverPage) repository.get("__DISCOVER__")) : null;
                if (page != null) {
                    GenreModel genre = page.findGenre(currentParentId);
                    return genre != null ? genre.getListChildInAuto() : null;
                }
            }
            RadioListPage page = repository != null ? ((RadioListPage) repository.get("__RADIOS__")) : null;
            if (page != null) {
                return page.getRadios();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void onSleepTick() {
        // Runs once a second on sleepHandler. Starting from 2000, the first tick broadcasts 1000
        // and reschedules; the next broadcasts 0 and stops the player instead of rescheduling.
        sleepTimerRemaining -= 1000;
        sendActionWithLong(".action.ACTION_UPDATE_SLEEP_MODE", sleepTimerRemaining);
        if (sleepTimerRemaining <= 0) {
            if (player != null) {
                player.stop();
            }
        } else {
            scheduleSleepTick();
        }
    }

    private void loadGenreRadios(String genreId) {

        try {
            ArrayList<RadioModel> radios = RadioLoader.loadRadiosByParent(this, genreId);

            if (radios != null && radios.size() > 0) {
                // The player is used on the main looper only.
                TaskExecutors.getInstance().getPlaybackExecutor().execute(() -> playRadioList(radios, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pollPosition() {

        YPYMusicModel curSong = player != null ? player.getCurrentModel() : null;
        if (curSong != null) {
            try {
                long duration = player.getDuration();
                if (duration > 0) {
                    if (curSong.getDuration() == 0) {
                        curSong.setDuration(duration);
                    }
                    long position = player.getCurrentPosition();
                    sendActionWithLong(".action.UPDATE_POS", position);
                    if (position < duration) {
                        schedulePositionUpdate();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopPlayback(PlaybackStateCompat stat) {

        try {
            releaseWifiLock();
            startForegroundWith(stat, getSessionToken());
            stopHandler.removeCallbacksAndMessages(null);
            sleepHandler.removeCallbacksAndMessages(null);
            positionHandler.removeCallbacksAndMessages(null);
            stopForeground(true);
            stopSelf();
            PlayerManager.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playRadioById(String radioId) {

        try {
            if (!NetworkUtils.isOnline(this)) {
                return;
            }
            if (radioId == null || TextUtils.isEmpty(radioId) || !radioId.startsWith("radio_")) {
                return;
            }
            ArrayList<RadioModel> radios = getCurrentRadios();
            if (radios != null && radios.size() > 0) {
                ArrayList<RadioModel> cloneRadios = (ArrayList<RadioModel>) radios.clone();
                int i = 0;
                for (RadioModel radio : cloneRadios) {
                    if (("radio_" + radio.getId()).equalsIgnoreCase(radioId)) {
                        playRadioList(cloneRadios, i);
                        return;
                    }
                    i++;
                }
            }
            RadioModel radio = RadioStorage.loadLastRadio(this);
            if (radio != null) {
                ArrayList<RadioModel> radios2 = new ArrayList<>();
                radios2.add(radio);
                playRadioList(radios2, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseWifiLock() {
        try {
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reloadHistory() {

        try {
            if (NetworkUtils.isOnline(this)) {
                HistoryPage historyPage = repository != null
                        ? repository.get("__HISTORY__") : null;
                if (historyPage != null) {
                    historyPage.refresh();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void seekBy(int dir) {

        try {
            if (!PlayerManager.getInstance().isSeekable() || dir == 0) {
                return;
            }
            if (player == null) {
                return;
            }
            long currentPos = player.getCurrentPosition();
            long duration = player.getDuration();
            long seekTo = currentPos + dir * 15000L;
            if (seekTo <= 0) {
                seekTo = 0;
            }
            if (seekTo > duration) {
                seekTo = duration - 1000;
            }
            AppLogger.debug("DCM", "===>seek to=" + seekTo + "==>duration=" + duration);
            player.seekTo(seekTo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAction(String action) {
        sendActionWithLong(action, -1);
    }

    /**
     * Every player event goes out on one broadcast action, with the event name in KEY_ACTION and
     * an optional long in value. -1 marks "no value" and leaves the extra out, so -1 itself can't
     * be sent as a value.
     */
    private void sendActionWithLong(String actionName, long value) {
        Intent intent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        intent.putExtra("KEY_ACTION", actionName);
        if (value != -1) {
            intent.putExtra("value", value);
        }
        sendBroadcast(intent);
    }

    /**
     * Same channel with a String value; cover art uses it, sending an empty string for a missing
     * URL.
     */
    private void sendActionWithString(String actionName, String value) {
        try {
            Intent intent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
            intent.putExtra("KEY_ACTION", actionName);
            intent.putExtra("value", value);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called before transport actions, with no state and no session token for the notification.
     */
    private void startForegroundDefault() {
        startForegroundWith(null, null);
    }

    /**
     * Calls startForeground only on Oreo and later; Q and later also declare the media-playback
     * foreground type. Notification id 1000 is shared with the playing and paused notifications,
     * so each call replaces the same notification.
     */
    private void startForegroundWith(PlaybackStateCompat stat, MediaSessionCompat.Token mediaSessionToken) {
        try {
            if (Sdk.isAtLeastOreo()) {
                Notification buildNotification = notificationBuilder.build(stat, mediaSessionToken);
                if (Sdk.isAtLeastQ()) {
                    startForeground(1000, buildNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    startForeground(1000, buildNotification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void acquireWifiLock() {
        // Uses high-performance mode from Oreo and full mode before. The lock is only ever taken
        // in onCreate, and releaseWifiLock checks isHeld, so both stopPlayback and onDestroy can
        // release it.
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                int wifiMode = Sdk.isAtLeastOreo()
                        ? WifiManager.WIFI_MODE_FULL_HIGH_PERF
                        : WifiManager.WIFI_MODE_FULL;
                wifiLock = wifiManager.createWifiLock(wifiMode, TAG);
                if (wifiLock != null && !wifiLock.isHeld()) {
                    wifiLock.acquire();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadGenre(String genreId) {
        // Play-from-search passes its query here as a genre id; loading runs on the network
        // executor, off the calling thread.
        TaskExecutors.getInstance().getNetworkExecutor().execute(
                () -> loadGenreRadios(genreId));
    }

    private void resetSleepTimer() {
        // Cancels any running countdown, then starts over from the stored minutes: 15 minutes sets
        // 900000 ms, with the first tick one second later. Zero or negative minutes broadcast 0
        // remaining instead.
        try {
            int minutes = PreferenceStore.getSleepMinutes(this);
            sleepHandler.removeCallbacksAndMessages(null);
            if (minutes > 0) {
                sleepTimerRemaining = minutes * 60000;
                scheduleSleepTick();
            } else {
                sendActionWithLong(".action.ACTION_UPDATE_SLEEP_MODE", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleSleepTick() {
        // Posts at most one tick; with nothing remaining, it schedules nothing.
        try {
            if (sleepTimerRemaining > 0) {
                sleepHandler.postDelayed(XRadioAudioService.this::onSleepTick, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playRadioList(ArrayList<RadioModel> radios, int pos) {
        // The playlist and index are set on PlayerManager before playing. pos must be a valid
        // index into radios, or get throws; both callers pass 0 for a non-empty list or a matched
        // index.
        PlayerManager.getInstance().setPlaylist(radios);
        PlayerManager.getInstance().setIndex(pos);
        if (player != null) {
            player.play(radios.get(pos));
        }
    }

    private void schedulePositionUpdate() {
        // The loop is cancelled by pause, by connecting and by stopPlayback.
        positionHandler.postDelayed(XRadioAudioService.this::pollPosition, 1000);
    }

    private void showPlayingNotification(PlaybackStateCompat state) {
        // Used for playing, buffering and connecting. It keeps the service in the foreground and
        // does nothing until a session token exists.
        try {
            if (getSessionToken() != null) {
                Notification notification = notificationBuilder.build(state, getSessionToken());
                if (Sdk.isAtLeastQ()) {
                    startForeground(1000, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    startForeground(1000, notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePausedNotification(PlaybackStateCompat state) {
        // On pause, the notification is updated through NotificationManager instead of
        // startForeground, and position polling stops; stopForeground isn't called here.
        try {
            if (getSessionToken() != null) {
                positionHandler.removeCallbacksAndMessages(null);
                Notification notification = notificationBuilder.build(state, getSessionToken());
                notificationManager.notify(1000, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Session transport controls, including those from connected browsers, forwarded to the
     * controller; each handler checks player for null first.
     */
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            if (player != null) {
                player.skipToPrevious();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (player != null) {
                player.stop();
            }
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
            if (player != null) {
                player.fastForward();
            }
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            try {
                String intentAction = mediaButtonIntent.getAction();
                if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                    KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                if (player != null) {
                                    player.stop();
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                if (player != null) {
                                    player.pause();
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                if (player != null) {
                                    player.start();
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return super.onMediaButtonEvent(mediaButtonIntent);
        }

        @Override
        public void onPause() {
            super.onPause();
            if (player != null) {
                player.pause();
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();

            int mState = player != null ? player.getState() : -10;
            boolean isStopped = (mState == PlaybackStateCompat.STATE_STOPPED
                    || mState == PlaybackStateCompat.STATE_ERROR);
            boolean isHavingList = PlayerManager.getInstance().hasPlaylist();

            AppLogger.debug("sreamingpulse", "=========> onPlay in Auto isStopped=" + isStopped + "==>isHavingList="
                    + isHavingList + "==>state=" + mState);

            if (isStopped && !isHavingList) {
                String radioId = RadioStorage.loadLastRadioId(XRadioAudioService.this);
                playRadioById(radioId);
            } else {
                if (isHavingList) {
                    if (player != null) {
                        player.start();
                    }
                }
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            playRadioById(mediaId);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
            loadGenre(query);
        }

        @Override
        public void onPrepare() {
            super.onPrepare();
            String lastId = RadioStorage.loadLastRadioId(XRadioAudioService.this);
            playRadioById(lastId);
        }

        @Override
        public void onPrepareFromMediaId(String mediaId, Bundle extras) {
            super.onPrepareFromMediaId(mediaId, extras);
            playRadioById(mediaId);
        }

        @Override
        public void onRewind() {
            super.onRewind();
            if (player != null) {
                player.rewind();
            }
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            if (player != null) {
                player.seekTo(pos);
            }
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            if (player != null) {
                player.skipToNext();
            }
        }
    };

    /**
     * Turns controller events into session state, notifications and app broadcasts.
     */
    public class PlaybackListener implements PlaybackCallback {

        PlaybackListener() {
        }

        @Override
        public void onCoverArtChanged(String imgUrl) {
            sendActionWithString(".action.ACTION_UPDATE_COVER_ART",
                    TextUtils.isEmpty(imgUrl) ? "" : imgUrl);
            refreshHistory();
        }

        @Override
        public void onLoadingDiminished() {
            sendAction(".action.ACTION_DIMINISH_LOADING");
        }

        @Override
        public void onTrackInfoChanged(StreamPlayer.TrackInfo trackInfo) {
            // Null track info sends the reset event instead of the update event.
            sendAction(trackInfo != null ? ".action.ACTION_UPDATE_INFO" : ".action.ACTION_RESET_INFO");
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            try {

                if (mediaSession == null) return;

                mediaSession.setPlaybackState(playbackState);

                switch (playbackState.getState()) {
                    case PlaybackStateCompat.STATE_PLAYING:
                        XRadioAudioService.this.showPlayingNotification(playbackState);
                        sendAction(".action.ACTION_PLAY");
                        schedulePositionUpdate();
                        break;
                    case PlaybackStateCompat.STATE_BUFFERING:
                        XRadioAudioService.this.showPlayingNotification(playbackState);
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                        updatePausedNotification(playbackState);
                        sendAction(".action.ACTION_PAUSE");
                        break;
                    case PlaybackStateCompat.STATE_CONNECTING:
                        // A new connection cancels a pending stop and stale position polling left
                        // from the previous stream.
                        stopHandler.removeCallbacksAndMessages(null);
                        positionHandler.removeCallbacksAndMessages(null);
                        XRadioAudioService.this.showPlayingNotification(playbackState);
                        sendAction(".action.ACTION_LOADING");
                        break;
                    case PlaybackStateCompat.STATE_STOPPED:
                        sendAction(".action.ACTION_STOP");
                        // Posted rather than run inline, so teardown happens after this callback
                        // returns and a STATE_CONNECTING that comes first can cancel it.
                        stopHandler.post(() -> stopPlayback(playbackState));
                        break;
                    case PlaybackStateCompat.STATE_ERROR:
                        // Errors send the same diminish-loading event as onLoadingDiminished, then
                        // the error event.
                        sendAction(".action.ACTION_DIMINISH_LOADING");
                        sendAction(".action.ACTION_ERROR");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
