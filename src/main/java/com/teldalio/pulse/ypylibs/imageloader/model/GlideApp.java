package com.teldalio.pulse.ypylibs.imageloader.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Static entry points that forward to Glide and cast the request managers to GlideRequests. The
 * casts hold only if Glide is configured to produce that type.
 */
public final class GlideApp {

    /**
     * This class cannot be instantiated.
     */
    private GlideApp() {
    }

    /**
     * Forwards to Glide.enableHardwareBitmaps, which is flagged as visible for tests, hence the lint suppression.
     */
    @SuppressLint("VisibleForTests")
    public static void enableHardwareBitmaps() {
        Glide.enableHardwareBitmaps();
    }

    /**
     * @see Glide#get(Context)
     */
    public static Glide get(Context context) {
        return Glide.get(context);
    }

    /**
     * Returns a request manager to be used to load resources via Glide.
     */
    public static GlideRequests with(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * Returns a request manager to be used to load resources via Glide.
     */
    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }

    /**
     * Returns a request manager to be used to load resources via Glide.
     */
    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * Returns a request manager to be used to load resources via Glide.
     */
    @Deprecated
    public static GlideRequests with(android.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * Returns a request manager to be used to load resources via Glide.
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    /**
     * Returns a request manager to be used to load resources via Glide.
     */
    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static File getPhotoCacheDir(Context context) {
        // Single-argument form forwards to Glide.getPhotoCacheDir. The two-argument form names the cache
        // subdirectory explicitly.
        return Glide.getPhotoCacheDir(context);
    }

    public static File getPhotoCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    @SuppressLint("VisibleForTests")
    public static void tearDown() {
        // Forwards to Glide.tearDown. It is marked test-visible like init, so it is meant for tests.
        Glide.tearDown();
    }

    @SuppressLint("VisibleForTests")
    public static void init(Context context, GlideBuilder builder) {
        Glide.init(context, builder);
    }

    @Deprecated
    @SuppressLint("VisibleForTests")
    public static void init(Glide glide) {
        Glide.init(glide);
    }
}
