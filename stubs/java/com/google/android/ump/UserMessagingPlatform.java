/*
 * Stand-in for Google's User Messaging Platform (ad consent is an ad service, not rebuilt): there is
 * never a consent form, so the app hides its consent settings.
 */
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return () -> false;
    }
}
