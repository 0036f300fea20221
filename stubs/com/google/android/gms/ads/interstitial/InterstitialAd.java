// Stand-in for Google Mobile Ads' InterstitialAd. load() reports failure on the main looper;
// under MobileAds.setLoadsSucceedForTest(true) it delivers a plain ad whose show() reports
// onAdShowedFullScreenContent then onAdDismissedFullScreenContent (posted, as the user would).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    private InterstitialAd() {}

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        MobileAds.post(() -> {
            if (MobileAds.loadsSucceedForTest()) loadCallback.onAdLoaded(new InterstitialAd());
            else loadCallback.onAdFailedToLoad(MobileAds.networkError());
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() { return callback; }

    public void setFullScreenContentCallback(FullScreenContentCallback c) { callback = c; }

    public void show(Activity activity) {
        MobileAds.post(() -> {
            if (callback == null) return;
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
