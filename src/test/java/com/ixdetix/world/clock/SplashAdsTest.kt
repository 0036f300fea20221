/*
 * Robolectric tests that drive the app from the splash screen to home and check consent, the
 * remove-ads purchase, install-source detection, banners, interstitials and exit on back. The
 * MobileAds load flag, the test consent state and Constant.selected_cityinfo are static, so reset
 * undoes each test's changes. Tests that need a store install set the source first, then run
 * app.onCreate() again before launching.
 */
package com.ixdetix.world.clock

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import com.ixdetix.world.clock.classes.Constant
import com.ixdetix.world.clock.classes.city_class

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess

import java.security.Permission
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashAdsTest {
    /**
     * The cast needs the manifest's application to be FireBaseInitializeApp, whose isInstalledVia
     * is tested below.
     */
    private val app = RuntimeEnvironment.getApplication() as FireBaseInitializeApp

    @After
    fun reset() {
        MobileAds.setLoadsSucceedForTest(false)
        UserMessagingPlatform.clearConsentForTest()
        Constant.selected_cityinfo = city_class()
    }

    /**
     * Sets the installer as both the initiating and the installing package; null means no
     * installer at all.
     */
    private fun installFrom(installer: String?) =
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, installer, installer)

    private fun splash() = AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) as SplashActivity

    /**
     * Advances the paused main looper by that many seconds and runs every message due by then, ad
     * callbacks included.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun favourites(home: Activity): FavoriteActivity {
        home.findViewById<Button>(R.id.btn_world_clock).performClick()
        return Screens.next() as FavoriteActivity
    }

    private fun adLayout(screen: Activity) = screen.findViewById<RelativeLayout>(R.id.ad_layout)

    @Test
    fun offlineSplashSkipsConsentAndOpensHome() {
        // Consent is required, so reaching home proves the offline path skips the consent step
        // rather than finding it unneeded.
        UserMessagingPlatform.setConsentForTest(ConsentStatus.REQUIRED, true)
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

        assertTrue(AppHost.launchApp() is StartActivity)
        assertFalse(FastSave.getInstance().getBoolean(EUGeneralHelper.EEA_USER_KEY, false))
    }

    @Test
    fun removeAdsPurchaseIsStoredAndScreensHideAds() {
        installFrom("com.android.vending")
        app.onCreate()
        val splash = splash()
        val json = """{"productIds":["ad.free_remove.ads"],"purchaseState":0,"acknowledged":true,"purchaseToken":"t"}"""
        splash.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
            listOf(Purchase(json, "sig")))
        assertTrue(FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false))

        idle(3)
        assertTrue(splash.isFinishing)
        val home = Screens.next()
        assertTrue(home is StartActivity)
        assertEquals(View.GONE, adLayout(favourites(home)).visibility)
    }

    @Test
    fun storeInstallShowsBannerAndInterstitialBeforeLeaving() {
        installFrom("com.android.vending")
        app.onCreate()
        val home = AppHost.launchApp()
        // Loads succeed only from here on, so only ads requested from favourites onward get a test
        // ad.
        MobileAds.setLoadsSucceedForTest(true)
        val fav = favourites(home)
        assertEquals(View.VISIBLE, adLayout(fav).visibility)
        assertTrue(adLayout(fav).getChildAt(0) is AdView)

        // Runs the posted interstitial load, so back has an ad to show.
        idle(1)
        assertNotNull(fav.ad_mob_interstitial)
        fav.onBackPressed()
        // With an ad loaded, back shows it instead of finishing; the next idle runs the posted
        // showed and dismissed callbacks, after which the ad is dropped and the screen finishes.
        assertFalse(fav.isFinishing)
        idle(1)
        assertNull(fav.ad_mob_interstitial)
        assertTrue(fav.isFinishing)
    }

    @Test
    fun consentNotNeededContinuesToTheAdsOnce() {
        installFrom("com.android.vending")
        app.onCreate()
        UserMessagingPlatform.setConsentForTest(ConsentStatus.NOT_REQUIRED, false)
        assertTrue(AppHost.launchApp() is StartActivity)
        // Exactly one log: the continue step must not run twice when consent is not required.
        assertEquals(1, ShadowLog.getLogsForTag("SplashScreen").count { it.msg == "Continue Ads process call!" })
    }

    @Test
    fun bannersAreReplacedOnReturnAndAnAdThatFailsToShowStillLeaves() {
        installFrom("com.android.vending")
        app.onCreate()
        AppHost.launchApp()
        MobileAds.setLoadsSucceedForTest(true)
        Constant.selected_cityinfo = city_class().apply { cityname = "Paris"; city_lat = "48.85"; city_long = "2.35"; timezone = "Europe/Paris" }
        val screens = listOf(FavoriteActivity::class.java, CountryActivity::class.java, CityActivity::class.java,
            CityDetailActivity::class.java, WeatherForecastActivity::class.java)
            .map { AppHost.launch(Intent(app, it).putExtra("city", "Paris")) }
        for (screen in screens) {
            Screens.comeBack(screen)
            // One child after coming back means the old banner was replaced, not kept beside a new
            // one.
            assertEquals(screen.localClassName, 1, adLayout(screen).childCount)
        }

        idle(1)
        val fav = screens[0] as FavoriteActivity
        val city = screens[2] as CityActivity
        fav.onBackPressed()
        city.onBackPressed()
        // No idle follows the back presses, so the posted show callbacks never run; only this
        // failure report can finish both screens and clear their ads.
        for (ad in listOf(fav.ad_mob_interstitial!!, city.ad_mob_interstitial!!)) {
            ad.fullScreenContentCallback!!.onAdFailedToShowFullScreenContent(AdError(0, "Internal error", "com.google.android.gms.ads"))
        }
        assertTrue(fav.isFinishing && city.isFinishing)
        assertNull(fav.ad_mob_interstitial ?: city.ad_mob_interstitial)
    }

    @Test
    fun onlyTheSixStoresCountAsStoreInstalls() {
        val stores = listOf("com.android.vending", "com.sec.android.app.samsungapps", "com.amazon.venezia",
            "com.xiaomi.market", "com.oppo.market", "com.vivo.appstore")
        // The upper-cased names must pass too, so the match ignores case.
        for (store in stores + stores.map { it.uppercase() }) {
            installFrom(store)
            assertTrue(store, app.isInstalledVia(app))
        }
        // com.android.vendingx checks that a name merely starting with a store's name is rejected.
        for (other in listOf(null, "org.fdroid.fdroid", "com.android.vendingx")) {
            installFrom(other)
            assertFalse(other, app.isInstalledVia(app))
        }
    }

    @Test
    fun backOnSplashKillsProcessAndExits() {
        val splash = splash()
        // System.exit now throws with its status instead of ending the JVM; the empty permission
        // checks let everything else, removing this manager included, proceed.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        val exit = try {
            assertThrows(SecurityException::class.java) { splash.onBackPressed() }
        } finally {
            // Removed in finally so a failed assertion cannot leave exits blocked for later tests.
            System.setSecurityManager(null)
        }
        assertEquals("exit 0", exit.message)
        // ShadowProcess records killing the test's own pid, which back on the splash must do
        // before exiting with 0.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertTrue(splash.isFinishing)
    }
}
