/*
 * Stand-in for ExoMedia's listener of the same name (see README): the video is ready to play.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
