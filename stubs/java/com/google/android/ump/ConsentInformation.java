/*
 * Stand-in for Google's User Messaging Platform (ad consent is an ad service, not rebuilt): the
 * consent state the app reads.
 */
package com.google.android.ump;

public interface ConsentInformation {

    boolean isConsentFormAvailable();
}
