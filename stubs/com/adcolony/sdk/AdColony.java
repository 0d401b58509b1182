// Stand-in for the AdColony ad SDK, which no registry here serves: no network, no ads. A request
// is filled on the main looper, as if the network had answered.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColony {

    public static void requestInterstitial(String zoneId, final AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestFilled(new AdColonyInterstitial(listener));
            }
        });
    }
}
