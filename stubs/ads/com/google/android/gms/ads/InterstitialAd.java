// Stand-in for the Google Mobile Ads SDK (not rebuilt here; no ad network is reachable): loadAd
// makes the ad loaded at once, and show() shows nothing and reports the ad closed later, on the
// main thread, as a real ad's closing would come.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

public final class InterstitialAd {
    private final Handler mainHandler;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Loaded at once, and onAdLoaded is never called; the SDK loads over the network and then
        // calls onAdLoaded.
        this.loaded = true;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void show() {
        this.loaded = false;
        final AdListener listener = this.adListener;
        if (listener != null) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    listener.onAdClosed();
                }
            });
        }
    }
}
