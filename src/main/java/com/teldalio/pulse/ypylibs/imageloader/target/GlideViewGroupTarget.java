package com.teldalio.pulse.ypylibs.imageloader.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target that shows a loaded bitmap as the background of a ViewGroup, and the placeholder
 * while it loads.
 */
public class GlideViewGroupTarget extends CustomViewTarget<ViewGroup, Bitmap> {

    private final Context context;

    public GlideViewGroupTarget(Context context, ViewGroup view) {
        super(view);
        this.context = context;
    }

    @Override
    protected void onResourceLoading(Drawable placeholder) {
        view.setBackground(placeholder);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // The transition is ignored, so the bitmap appears without animation.
        setResource(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // The placeholder stays unless the request names an error drawable.
        if (errorDrawable != null) {
            view.setBackground(errorDrawable);
        }
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        // The bitmap goes back to Glide's pool, so the view must not keep drawing it.
        view.setBackground(placeholder);
    }

    protected void setResource(Bitmap resource) {
        // Passing the resources gives the drawable the screen density, so the bitmap is not scaled
        // as if it were mdpi.
        view.setBackground(new BitmapDrawable(context.getResources(), resource));
    }
}
