package com.teldalio.pulse;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldalio.pulse.auto.stream.service.XRadioAudioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.StreamTestHost;

/**
 * Starts the app under Robolectric from its launcher, as opening it on a phone would (not a test;
 * README: "Start the app"). -Dassets=DIR lays the asset files of DIR over the shipped ones for the
 * run; -Dseconds=N lets the screen run N seconds (5) before it is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesHost.class, instrumentedPackages = "com.google.android.gms.common", qualifiers = "w360dp-h720dp")
public class AppStart {
    private static ServiceController<XRadioAudioService> service;
    private static int startId;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String dir = System.getProperty("assets");
        if (dir != null && !dir.isEmpty()) {
            File zip = File.createTempFile("assets", ".zip");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                for (File file : new File(dir).listFiles()) {
                    out.putNextEntry(new ZipEntry("assets/" + file.getName()));
                    out.write(Files.readAllBytes(file.toPath()));
                }
            }
            app.getAssets().addAssetPath(zip.getPath());
        }
        // the phone's parts: an MP3 decoder, and the user allows the app's notifications when asked
        StreamTestHost.installMp3Decoder();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        run(() -> splash.isFinishing(), 30000);
        Intent next = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().visible().get();
        long seconds = Long.parseLong(System.getProperty("seconds", "5"));
        long end = System.currentTimeMillis() + seconds * 1000;
        run(() -> System.currentTimeMillis() >= end, seconds * 1000 + 1000);

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        }
    }

    /** Runs the main looper, and hands the intents the app starts its audio service with to it. */
    private static void run(java.util.function.BooleanSupplier done, long timeoutMs) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (service == null) {
                    service = Robolectric.buildService(XRadioAudioService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
