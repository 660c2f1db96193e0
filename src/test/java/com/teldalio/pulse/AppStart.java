/*
 * Runs the app once under Robolectric on a 360×720 dp screen, optionally over replacement asset
 * files, then prints the visible screen's texts and, in native graphics mode, saves a picture.
 * AppHost launches the app and drives the looper and service; this method reads the properties,
 * waits and reports.
 */
package com.teldalio.pulse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import unnamed.StreamTestHost;

/**
 * Starts the app under Robolectric from its launcher, as opening it on a phone would (not a test;
 * README: "Start the app"). -Dassets=DIR lays the asset files of DIR over the shipped ones for the
 * run; -Dseconds=N lets the screen run N seconds (5) before it is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesHost.class, instrumentedPackages = "com.google.android.gms.common", qualifiers = "w360dp-h720dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        String dir = System.getProperty("assets");
        // The directory must exist, since listFiles gives null otherwise and the loop throws; each
        // entry must be a plain file, keyed by its bare name.
        if (dir != null && !dir.isEmpty()) {
            Map<String, byte[]> files = new HashMap<>();
            for (File file : new File(dir).listFiles()) {
                files.put(file.getName(), Files.readAllBytes(file.toPath()));
            }
            StreamTestHost.overlayAssets(files);
        }
        Activity screen = host.launch().get();
        long seconds = Long.parseLong(System.getProperty("seconds", "5"));
        long end = System.currentTimeMillis() + seconds * 1000;
        // The timeout is one second past the wait, so the time condition ends the run first; with
        // the default 5 s, the run ends at 5000 ms and the timeout would be 6000 ms.
        host.run(() -> System.currentTimeMillis() >= end, seconds * 1000 + 1000);

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // Drawing to a bitmap gives real pixels only in native graphics mode, so the picture is
        // skipped otherwise; the path is relative to the working directory.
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

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole; texts print depth-first in child order.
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
