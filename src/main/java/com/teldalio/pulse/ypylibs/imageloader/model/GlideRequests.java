package com.teldalio.pulse.ypylibs.imageloader.model;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The request manager type that GlideApp hands out; Glide builds it through
 * GeneratedAppGlideModuleImpl's request manager factory.
 */
public class GlideRequests extends RequestManager {

    /**
     * The constructor only passes its arguments on; Glide supplies all four when it creates the
     * manager.
     */
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
