/*
 * Robolectric test that the launcher entry leads to StartActivity and that the seven AdMob ids are
 * set on EUGeneralHelper by then, each compared with a fixed value.
 */
package com.ixdetix.world.clock

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherReachesHomeScreenWithTheNativeAdIds() {
        val activity = AppHost.launchApp()

        assertTrue(activity is StartActivity)
        // Seven "::"-separated fields from native-lib, in FireBaseInitializeApp's order.
        assertEquals("pub-3940256099942544", EUGeneralHelper.ad_mob_pub_id)
        // The app id expected here repeats the publisher id after ca-app- and before the ~.
        assertEquals("ca-app-pub-3940256099942544~3347511713", EUGeneralHelper.ad_mob_app_id)
        assertEquals("ca-app-pub-3940256099942544/6300978111", EUGeneralHelper.ad_mob_banner_ad_id)
        // The rectangle banner id is expected to equal the plain banner id.
        assertEquals("ca-app-pub-3940256099942544/6300978111", EUGeneralHelper.ad_mob_banner_rectangle_ad_id)
        assertEquals("ca-app-pub-3940256099942544/1033173712", EUGeneralHelper.ad_mob_interstitial_ad_id)
        assertEquals("ca-app-pub-3940256099942544/2247696110", EUGeneralHelper.ad_mob_native_ad_id)
        assertEquals("ca-app-pub-3940256099942544/9257395921", EUGeneralHelper.ad_mob_open_ads_ad_id)
    }
}
