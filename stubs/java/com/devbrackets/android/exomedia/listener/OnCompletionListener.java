/*
 * Stand-in for ExoMedia's listener of the same name (see README): the video played to its end.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
