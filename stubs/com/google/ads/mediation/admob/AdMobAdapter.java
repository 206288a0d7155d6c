// Stand-in for the AdMob mediation adapter (part of an ad service that is not rebuilt here): the
// app names only its class, as the key of the network extras in an ad request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
