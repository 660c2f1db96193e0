/*
 * Robolectric tests for GlideImageLoader and the generated GlideApp, loading images from a local
 * HTTP server, a temporary file and a theme's stored image. Each test first checks that the
 * placeholder is shown, then the decoded result. redPng builds a 40×20 red PNG with ImageIO, and
 * await pumps the main looper until Glide puts a bitmap in place of the placeholder.
 * GlideApp.tearDown runs after each test.
 */
package com.teldalio.pulse.ypylibs.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.teldalio.pulse.R;
import com.teldalio.pulse.model.ThemeModel;
import com.teldalio.pulse.ypylibs.activity.YPYFragmentActivity;
import com.teldalio.pulse.ypylibs.imageloader.model.GlideApp;
import com.teldalio.pulse.ypylibs.imageloader.model.GlideRequests;
import com.teldalio.pulse.ypylibs.imageloader.target.GlideViewGroupTarget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class GlideImageLoaderTest {

    private FragmentActivity activity;
    private ImageView imageView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        imageView = new ImageView(activity);
        // The 40×20 layout params give Glide the target size to load at.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(40, 20));
    }

    @After
    public void tearDown() {
        GlideApp.tearDown();
    }

    /** A 40x20 red PNG. */
    private static byte[] redPng() throws Exception {
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                // 0xFFFF0000 is opaque red in ARGB.
                image.setRGB(x, y, 0xFFFF0000);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Glide decodes on its own threads and delivers on the main looper: run that until done. */
    private static Bitmap await(Supplier<Drawable> drawable) throws InterruptedException {
        // The placeholder is captured first. The loop then runs up to 1000 rounds of
        // idle-check-sleep, about 10 s of real time, until the drawable changes to a
        // BitmapDrawable.
        Drawable placeholder = drawable.get();
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (drawable.get() != placeholder && drawable.get() instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable.get()).getBitmap();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no bitmap: " + drawable.get());
    }

    @Test
    public void displayImageLoadsUrlWithTransformation() throws Exception {
        byte[] png = redPng();
        // Port 0 takes any free port, and a backlog of 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/art.png", exchange -> {
            // The content length is the exact PNG size, so the body is sent in full.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/art.png";
            GlideImageLoader.displayImage(activity, imageView, url, new CropCircleTransformation(), R.drawable.ic_rect_img_default);
            // The placeholder is set at once, before any network work completes.
            assertEquals(R.drawable.ic_rect_img_default, shadowOf(imageView.getDrawable()).getCreatedFromResId());

            Bitmap bitmap = await(imageView::getDrawable);
            // the circle crop makes the 40x20 image a 20x20 disc (untransformed it would stay 40x20)
            assertEquals(20, bitmap.getWidth());
            assertEquals(20, bitmap.getHeight());
        } finally {
            // Stops at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void emptyUrlShowsPlaceholder() {
        // An empty link is never loaded; the placeholder is shown straight away.
        GlideImageLoader.displayImage(activity, imageView, "", R.drawable.ic_big_rect_img_default);
        assertEquals(R.drawable.ic_big_rect_img_default, shadowOf(imageView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void glideAppWithActivityGivesWorkingGlideRequests() throws Exception {
        File file = File.createTempFile("art", ".png");
        Files.write(file.toPath(), redPng());
        GlideRequests requests = GlideApp.with(activity);
        FrameLayout layout = new FrameLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(40, 20));
        // GlideViewGroupTarget shows the loaded bitmap as the layout's background, so the red
        // pixel is read from there.
        requests.asBitmap().load(file).placeholder(R.drawable.default_bg_app).into(new GlideViewGroupTarget(activity, layout));
        assertEquals(R.drawable.default_bg_app, shadowOf(layout.getBackground()).getCreatedFromResId());
        assertEquals(Color.RED, await(layout::getBackground).getPixel(5, 5));
    }

    @Test
    public void setBackgroundImageUsesStoredImageFirstAndGradientOtherwise() throws Exception {
        YPYFragmentActivity screen = Robolectric.buildActivity(YPYFragmentActivity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(screen);
        layout.setLayoutParams(new ViewGroup.LayoutParams(40, 20));
        File file = File.createTempFile("back", ".png");
        Files.write(file.toPath(), redPng());
        Gson gson = new Gson();
        // A theme prefix left unclosed, so it can be finished with or without an img field. Gson
        // parses it leniently, which accepts the single quotes.
        String theme = "{'id':1,'grad_start_color':'#102030','grad_end_color':'#405060','grad_orientation':90";

        PreferenceStore.saveTheme(screen, gson.fromJson(theme + ",'img':'" + "file://" + file.getAbsolutePath() + "'}", ThemeModel.class), null);
        // With a stored image, the default background is shown first, then the file's bitmap
        // replaces it.
        screen.setBackgroundImage(layout);
        assertEquals(R.drawable.default_bg_app, shadowOf(layout.getBackground()).getCreatedFromResId());
        await(layout::getBackground);

        PreferenceStore.saveTheme(screen, gson.fromJson(theme + "}", ThemeModel.class), null);
        // Without an image, the background is a GradientDrawable built from the theme's start and
        // end colours.
        screen.setBackgroundImage(layout);
        GradientDrawable gradient = (GradientDrawable) layout.getBackground();
        assertEquals(Color.parseColor("#102030"), gradient.getColors()[0]);
        assertEquals(Color.parseColor("#405060"), gradient.getColors()[1]);
    }
}
