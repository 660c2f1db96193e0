/*
 * Robolectric tests of the single-station main screen, launched through AppHost against a local
 * station socket from StreamTestHost. That socket streams two titles in turn. open writes
 * config.json and radios.json overlays that point the end point at the station and give station 1
 * a generated PNG as its image, then relaunch starts the screen and caches its player views. Tests
 * poll conditions with await, press keys as down/up pairs, read the last started intent with
 * opened, and draw the window so the drawer can move. tearDown destroys the service when one
 * exists, closes the station and releases the repository and player manager instances.
 */
package com.teldalio.pulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import unnamed.MediaRepository;
import unnamed.PlayerManager;
import unnamed.SingleRadioMainBinding;
import unnamed.StreamTestHost;

/** The single-station screen, opened from the launcher with the shipped data and the stub station. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesHost.class, instrumentedPackages = "com.google.android.gms.common")
public class XSingleRadioMainActivityTest {
    private final AppHost host = new AppHost();
    private ServerSocket station;
    private XSingleRadioMainActivity screen;
    private SingleRadioMainBinding.Player player;

    @After
    public void tearDown() throws Exception {
        // host.service is checked for null before destroy is called on it.
        if (host.service != null) {
            host.service.destroy();
        }
        // Each test calls open, which sets station, so it is non-null here.
        station.close();
        MediaRepository.getInstance(host.app).release();
        PlayerManager.getInstance().release();
    }

    /** Opens the app with config.json's end point at the stub station (path "" or "404/"), the station with an image. */
    private void open(String path) throws Exception {
        // The two titles are what the tests later see replacing the station's name and info.
        station = StreamTestHost.startStation(1, "Artist A - Song A", "Artist B - Song B");
        // The path is appended to the end point, so "404/" points the app at a station path that
        // fails.
        String config = "{\"status\": 200, \"data\": [{\"url_end_point\": \"http://127.0.0.1:" + station.getLocalPort()
                + "/" + path + "\", \"api_key\": \"\", \"cache_expiration\": 0, \"is_online_app\": false}]}";
        // A blank 40×40 PNG in the app's files directory serves as the station's artwork.
        File art = new File(host.app.getFilesDir(), "art.png");
        try (FileOutputStream out = new FileOutputStream(art)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // String.replace inserts an img field into every entry whose text contains "id": 1,
        // exactly as written. If the shipped file is formatted differently, nothing changes and
        // the artwork check times out.
        String radios = new String(Files.readAllBytes(Paths.get("src/main/assets/radios.json")), StandardCharsets.UTF_8)
                .replace("\"id\": 1,", "\"id\": 1, \"img\": \"file://" + art + "\",");
        StreamTestHost.overlayAssets(Map.of("config.json", config.getBytes(StandardCharsets.UTF_8),
                "radios.json", radios.getBytes(StandardCharsets.UTF_8)));
        relaunch();
    }

    private void relaunch() throws Exception {
        screen = (XSingleRadioMainActivity) host.launch().get();
        player = screen.binding.layoutContent.layoutPlayer;
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // host.run reports whether the condition turned true within 30 000 ms.
        assertTrue("timed out", host.run(condition, 30000));
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private int icon() {
        // getCreatedFromResId gives the resource a drawable was loaded from, or -1 for one not
        // loaded from a resource.
        return shadowOf(player.fbPlay.getDrawable()).getCreatedFromResId();
    }

    private void press(int keyCode) {
        // Sends a down and then an up event, as a real key press does.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The link, screen or shared text of the activity the app started last. */
    private String opened() {
        // Three cases: a VIEW intent returns its data link, an explicit intent returns its class
        // name, and otherwise the intent is treated as a chooser wrapping EXTRA_INTENT, whose
        // shared text is returned. Each call consumes the intent it reads.
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        return Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getDataString()
                : intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Draws the screen as the phone does on each frame (the drawer slides as it is drawn). */
    private boolean drawn(boolean result) {
        View root = screen.getWindow().getDecorView();
        // Draws onto a bitmap the size of the decor view. The result is passed through, so await
        // can draw on every poll while checking the drawer.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return result;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Depth-first: the loop only runs for ViewGroups and stops at the first descendant
        // TextView whose text matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playsTheStationWithItsStatesTitlesAndArtworkAndTheTvButtonStopsIt() throws Exception {
        open("");
        assertEquals("Pulse Jazz", player.tvRadioName.getText().toString());
        assertEquals("jazz, smooth", player.tvRadioInfo.getText().toString());
        // Loading comes first, with the progress showing and the button hidden, then playback with
        // the reverse.
        await(() -> shown(player.progressLoading) && !shown(player.fbPlay));
        await(() -> PlayerManager.getInstance().isPlaying() && shown(player.fbPlay) && !shown(player.progressLoading));
        assertEquals(R.drawable.ic_pause_white_36dp, icon());
        // the stream's title in place of the station's: "Artist A - Song A", then "Artist B - Song B"
        await(() -> player.tvRadioName.getText().toString().startsWith("Song "));
        // While "Song A" is the name, the info must read "Artist A".
        assertEquals(player.tvRadioName.getText().toString().replace("Song", "Artist"), player.tvRadioInfo.getText().toString());
        // the station's artwork, not the placeholder, on the cover and blurred behind it (bg_mode 1)
        await(() -> shadowOf(player.imgCover.getDrawable()).getCreatedFromResId() == -1);
        assertTrue(shown(screen.binding.layoutContent.backgroundOverlay));

        // Each tap toggles between paused, with the play icon, and playing, with the pause icon.
        player.fbPlay.performClick();
        await(() -> !PlayerManager.getInstance().isPlaying() && icon() == R.drawable.ic_play_arrow_white_36dp);
        player.fbPlay.performClick();
        await(() -> PlayerManager.getInstance().isPlaying() && icon() == R.drawable.ic_pause_white_36dp);

        // The TV button opens the multi-radio screen and stops playback.
        player.btnTv.performClick();
        assertEquals(XMultiRadioFromSingleMainActivity.class.getName(), opened());
        await(() -> !PlayerManager.getInstance().isPlaying() && icon() == R.drawable.ic_play_arrow_white_36dp);
    }

    @Test
    public void aStationThatFailsToastsTheError() throws Exception {
        open("404/");
        await(() -> screen.getString(R.string.info_play_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon());
    }

    @Test
    public void volumeSleepTimerAndBackTwiceExits() throws Exception {
        open("");
        AudioManager audio = screen.getSystemService(AudioManager.class);
        // The volume starts at 5: up gives 6, and the seek bar follows; down gives 5 again.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, player.seekBarVolume.getProgress());
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        long now = SystemClock.uptimeMillis();
        // A touch down and up at x = 0 on the seek bar moves its progress to 0, which sets the
        // stream volume to 0.
        player.seekBarVolume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 1, 0));
        player.seekBarVolume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 1, 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        await(() -> PlayerManager.getInstance().isPlaying());
        shadowOf(screen).clickMenuItem(R.id.action_top_sleep_mode);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 5 minutes
        // A countdown starting with 04:5 shows the five-minute timer has begun running.
        await(() -> shown(player.tvSleepTimer) && player.tvSleepTimer.getText().toString().startsWith("04:5"));

        // The first back only shows a toast and the second finishes the screen, which stops
        // playback.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(screen.getString(R.string.info_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(screen.isFinishing());
        await(() -> !PlayerManager.getInstance().isPlaying());

        // the next start plays without the last one's timer
        relaunch();
        await(() -> PlayerManager.getInstance().isPlaying());
        // The condition is never true, so this just lets 1.5 s pass to show that no timer comes
        // back.
        host.run(() -> false, 1500);
        assertFalse(shown(player.tvSleepTimer));
    }

    @Test
    public void historyLinksAndDrawer() throws Exception {
        open("");
        await(() -> player.tvRadioName.getText().toString().startsWith("Song "));
        player.btnHistory.performClick();
        ViewGroup history = screen.binding.layoutContent.historyContainer;
        // The history lists past titles, so the first song appears once it has played.
        await(() -> hasText(history, "Song A"));
        assertTrue(shown(history));
        assertEquals(screen.getString(R.string.title_tab_history), screen.getSupportActionBar().getTitle());
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(shown(history));
        assertEquals(screen.getString(R.string.title_home_screen), screen.getSupportActionBar().getTitle());

        // the station has a website, Facebook and a WhatsApp number, no Twitter or Instagram
        assertTrue(shown(player.layoutWebsite) && shown(player.layoutFacebook) && shown(player.layoutWhatsApp));
        assertFalse(shown(player.layoutTwitter) || shown(player.layoutInstagram));
        player.btnFacebook.performClick();
        assertEquals("https://facebook.com/example", opened());
        player.btnWebsite.performClick();
        assertEquals("https://example.org/jazz", opened());
        player.btnWhatsApp.performClick();
        assertEquals("https://api.whatsapp.com/send?phone=+10000000000", opened());
        player.btnShare.performClick();
        assertEquals("Pulse Jazz https://example.org/jazz", opened());

        ViewGroup toolbar = screen.findViewById(R.id.my_toolbar);
        // Every ImageButton in the toolbar is clicked, which includes the button that opens the
        // drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        await(() -> drawn(screen.binding.drawerLayout.isDrawerOpen(GravityCompat.START)));
        // Choosing a drawer item opens its link and closes the drawer again.
        screen.binding.navigationView.getMenu().performIdentifierAction(R.id.action_facebook, 0);
        assertEquals(screen.getString(R.string.url_facebook), opened());
        await(() -> drawn(!screen.binding.drawerLayout.isDrawerOpen(GravityCompat.START)));
    }
}
