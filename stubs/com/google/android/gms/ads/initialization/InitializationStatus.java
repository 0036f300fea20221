// Stand-in for Google Mobile Ads' InitializationStatus (no members are used).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {}
