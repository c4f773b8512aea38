// Stand-in for the Google Mobile Ads SDK (not rebuilt here): the callbacks an ad reports through.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
