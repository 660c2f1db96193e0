/*
 * Stand-in for ExoMedia's ScaleType (ExoMedia cannot be had; see README): the one scale type the app
 * asks for.
 */
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    /** The video is stretched to fill the whole view. */
    FIT_XY
}
