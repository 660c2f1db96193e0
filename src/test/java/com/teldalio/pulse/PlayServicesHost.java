package com.teldalio.pulse;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part under Robolectric: Play services are installed and up to date, as on a phone
 * that has them.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesHost {
    /**
     * Applies to GoogleApiAvailability only because the tests' Config instruments
     * com.google.android.gms.common.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, so code that checks for Play services proceeds as if they were present.
        return ConnectionResult.SUCCESS;
    }
}
