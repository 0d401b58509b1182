// Stand-in for the AdColony ad SDK: an ad that shows nothing and counts as watched to its end.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    private final AdColonyInterstitialListener listener;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public void show() {
        listener.onOpened(this);
        listener.onClosed(this);
    }

    public boolean isExpired() {
        return false;
    }
}
