// Stand-in for the ad service's start status; it holds nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
