// Stand-in for the ad service's load error, the answer to every load here: there is no ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
