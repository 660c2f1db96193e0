package com.teldalio.pulse.ypylibs.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;

/**
 * Loads images from a URL into an ImageView, showing a placeholder until the image arrives.
 */
public final class GlideImageLoader {

    /**
     * The class holds static helpers only.
     */
    private GlideImageLoader() {
    }

    public static void displayImage(Context context, ImageView imageView, String url, int placeholderRes) {
        displayImage(context, imageView, url, null, placeholderRes);
    }

    /**
     * Applies the transformation, if any, to the loaded bitmap. An empty URL cancels any load into
     * the view and shows the placeholder.
     */
    public static void displayImage(Context context, ImageView imageView, String url,
                                    Transformation<Bitmap> transformation, int placeholderRes) {
        if (TextUtils.isEmpty(url)) {
            // Clearing cancels any load still under way, so an image from an earlier URL cannot
            // arrive later and cover the placeholder.
            Glide.with(context).clear(imageView);
            imageView.setImageResource(placeholderRes);
            return;
        }
        // Loading as a bitmap lets the Bitmap transformation apply to the result.
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(url).placeholder(placeholderRes);
        if (transformation != null) {
            request = request.transform(transformation);
        }
        request.into(imageView);
    }
}
