/*
 * Stand-in for the ads library's AdListener (no registry serves it): the callbacks that the app
 * overrides. The stand-in AdView and InterstitialAd call them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
