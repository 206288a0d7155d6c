// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): an ad manager
// request. It keeps the network extras put in it, one bundle per adapter class; no ad is served.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class PublisherAdRequest {

    private final Map<Class<?>, Bundle> mNetworkExtras;

    private PublisherAdRequest(Map<Class<?>, Bundle> networkExtras) {
        mNetworkExtras = networkExtras;
    }

    public static final class Builder {

        private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            mNetworkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new HashMap<>(mNetworkExtras));
        }
    }
}
