// Stand-in for Google Mobile Ads' banner AdView. loadAd shows nothing (no ad server), except
// under MobileAds.setLoadsSucceedForTest(true), when an "Ad" text is shown in it; destroy empties it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() { return adSize; }

    public void setAdSize(AdSize size) { adSize = size; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String id) { adUnitId = id; }

    public void loadAd(AdRequest request) {
        MobileAds.post(() -> {
            if (!MobileAds.loadsSucceedForTest()) return;
            removeAllViews();
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            ad.setGravity(Gravity.CENTER);
            addView(ad);
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
