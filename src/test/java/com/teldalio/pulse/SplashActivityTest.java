/*
 * Checks the launcher splash: which main screen it opens for the single and multi settings of
 * ui.json, that back does not leave during its check, and that a denied permission shows a toast
 * and finishes it. Each test starts the splash under Robolectric; tearDown releases the repository
 * and player singletons so no state carries into the next test.
 */
package com.teldalio.pulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.MediaRepository;
import unnamed.PlayerManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesHost.class, instrumentedPackages = "com.google.android.gms.common")
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        MediaRepository.getInstance(app).release();
        PlayerManager.getInstance().release();
    }

    /** Lays the given ui.json over the shipped assets, as an installed build with it would have. */
    static void useUiConfig(Application app, String ui) throws Exception {
        // The entry sits under assets/ so the asset manager finds it as ui.json; the temporary zip
        // is deleted when the JVM exits.
        File zip = File.createTempFile("assets", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/ui.json"));
            out.write(ui.getBytes(StandardCharsets.UTF_8));
        }
        app.getAssets().addAssetPath(zip.getPath());
    }

    /** Starts the launcher and returns the screen it opens. */
    static Intent launch(Application app) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls at most 500 times, with 10 ms of sleep plus 10 ms of looper time each, so about 5
        // s of wall time before the assert fails.
        for (int i = 0; i < 500 && !splash.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(splash.isFinishing());
        // The splash's next started activity intent, whose component names the screen chosen.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void opensTheSingleScreenInSingleModeAndTheMultiScreenOtherwise() throws Exception {
        assertEquals(XSingleRadioMainActivity.class.getName(), launch(app).getComponent().getClassName());

        // Releases the repository between launches so the second one starts without the first
        // one's state.
        MediaRepository.getInstance(app).release();
        String ui = new String(Files.readAllBytes(Paths.get("src/main/assets/ui.json")), StandardCharsets.UTF_8);
        // The replacement matches only that exact text and spacing of the shipped file; if it does
        // not match, ui.json is unchanged and the multi assertion fails.
        useUiConfig(app, ui.replace("\"is_multi_app\": false", "\"is_multi_app\": true"));
        assertEquals(XMultiRadioMainActivity.class.getName(), launch(app).getComponent().getClassName());
    }

    @Test
    public void backDuringTheCheckDoesNotLeave() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void aDeniedPermissionToastsAndLeaves() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // The result arrives under request code 1001 with RECORD_AUDIO denied; the latest toast
        // must be the permission-denied string and the splash must be finishing.
        splash.onRequestPermissionsResult(1001, new String[] {"android.permission.RECORD_AUDIO"},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
