// Stand-in for the ad service's SDK (not the real one): it only lets the app's own code run.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    /** Nothing to start here; logs the app id it was given. */
    public static void initialize(Context context, String applicationCode) {
        Log.i("Ads", "initialize " + applicationCode);
    }
}
