// Stand-in for the ad service's SDK (not the real one): the callbacks that the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when a shown ad has been closed. */
    public void onAdClosed() {
    }
}
