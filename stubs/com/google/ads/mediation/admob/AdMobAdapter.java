// Stand-in for the ads SDK's mediation adapter (ad services are not rebuilt here): only its class is
// used, as the key of a request's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
