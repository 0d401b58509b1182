package com.adcolony.sdk;

/**
 * An ad that was filled but has expired by the time the app would show it.
 */
public class ExpiredAd extends AdColonyInterstitial {

    public ExpiredAd() {
        super(null);
    }

    @Override
    public boolean isExpired() {
        return true;
    }
}
