/*
 * Sets Glide's app-wide defaults so that every request prefers ARGB_8888 decoding. It registers no
 * extra components and turns off scanning of the manifest for modules.
 */
package com.teldalio.pulse.ypylibs.imageloader.model;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class GlideConfiguration extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false skips the manifest lookup, so modules declared in the manifest are not
        // loaded alongside this one.
        return false;
    }
}
