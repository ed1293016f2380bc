/*
 * Wraps an error code. hasResolution is always false and startResolutionForResult does nothing,
 * unlike Google Play services, where a failed result can carry a resolution that this call starts.
 */
package com.google.android.gms.common;

import android.app.Activity;

/** Stand-in for Google Play services' ConnectionResult: an error code, 0 meaning success. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    private final int code;

    public ConnectionResult(int code) { this.code = code; }

    public boolean isSuccess() { return code == SUCCESS; }

    public boolean hasResolution() { return false; }

    public void startResolutionForResult(Activity activity, int requestCode) {}

    public int getErrorCode() { return code; }

    public String getErrorMessage() { return null; }
}
