// Stand-in for the ads SDK (ad services are not rebuilt here): why a banner did not load.
package com.google.android.gms.ads;

public class LoadAdError {
}
