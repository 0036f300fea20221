// Stand-in for Google Mobile Ads' MobileAds. No ad server is reachable: every ad load in these
// stand-ins reports failure (LoadAdError 2, "Network error") on the main looper, unless a test
// has called setLoadsSucceedForTest(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static boolean loadsSucceed;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** Test-only: true makes every later ad load deliver a plain test ad; false restores failure. */
    public static void setLoadsSucceedForTest(boolean succeed) {
        loadsSucceed = succeed;
    }

    /** Stand-in internal: whether loads succeed (set only by a test). */
    public static boolean loadsSucceedForTest() {
        return loadsSucceed;
    }

    /** Stand-in internal: runs r later on the main looper. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Stand-in internal: the error every load reports when no ad server is reachable. */
    public static LoadAdError networkError() {
        return new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "Network error", "com.google.android.gms.ads");
    }
}
