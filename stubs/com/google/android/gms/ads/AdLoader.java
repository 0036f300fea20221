// Stand-in for Google Mobile Ads' AdLoader (native ads): a load reports failure to the
// AdListener, or under MobileAds.setLoadsSucceedForTest(true) delivers a NativeAd headed
// "Test ad" to the forNativeAd listener.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder b) {
        nativeListener = b.nativeListener;
        adListener = b.adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(() -> {
            if (MobileAds.loadsSucceedForTest()) {
                if (nativeListener != null) nativeListener.onNativeAdLoaded(new NativeAd() {
                    @Override
                    public String getHeadline() { return "Test ad"; }
                });
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(MobileAds.networkError());
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        /**
         * Context and ad unit id are ignored here; the library requests the ad for that unit.
         */
        public Builder(Context context, String adUnitId) {}

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener l) { nativeListener = l; return this; }

        /**
         * Options are dropped here, unlike the library.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }

        public Builder withAdListener(AdListener l) { adListener = l; return this; }

        public AdLoader build() { return new AdLoader(this); }
    }
}
