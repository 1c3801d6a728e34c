// Stand-in for Play services' com.google.android.gms.common.GoogleApiAvailability: Play services
// are always reported available.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

/**
 * Always reports SUCCESS, and the error-dialog method shows nothing and returns false.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        return false;
    }
}
