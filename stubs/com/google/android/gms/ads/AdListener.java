// Stand-in for the ads SDK (ad services are not rebuilt here): the banner's listener.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
