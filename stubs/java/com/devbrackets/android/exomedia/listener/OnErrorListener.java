/*
 * Stand-in for ExoMedia's listener of the same name (see README): the video cannot be played.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
