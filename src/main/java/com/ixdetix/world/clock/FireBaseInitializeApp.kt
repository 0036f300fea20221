/*
 * Sets up process-wide state when the app starts. The native library is loaded at construction,
 * and attachBaseContext installs MultiDex before onCreate runs. onCreate then logs an app-open
 * analytics event and initializes FastSave. It also splits a string returned by native code into
 * seven ad ids stored on EUGeneralHelper, and saves whether the installer is one of six known
 * store packages. FastSave.init must run before both saveBoolean calls, because they go through
 * FastSave.getInstance().
 */
package com.ixdetix.world.clock

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.multidex.MultiDex

import com.appizona.yehiahd.fastsave.FastSave
import com.google.firebase.analytics.FirebaseAnalytics

class FireBaseInitializeApp : Application() {

    /**
     * Runs at construction, before onCreate, so the native method below is bound by the time
     * onCreate calls it; without the load, that call throws UnsatisfiedLinkError.
     */
    init {
        System.loadLibrary("native-lib")
    }
    external fun StringADMobCode(): String

    var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Assigned only in onCreate; reading it through getInstance before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fire_base_app: FireBaseInitializeApp

    override fun onCreate() {
        super.onCreate()

        fire_base_app = this

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "OpenApp")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "App Open")
        mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle)

        FastSave.init(applicationContext)

        // Ad unit ids come from native code, separated by "::"
        val adIds = StringADMobCode().split("::")
        // The native string must split into at least seven parts; with fewer, the indexing throws
        // and the rest of onCreate, including the installer check, never runs; parts beyond the
        // seventh are ignored.
        EUGeneralHelper.ad_mob_pub_id = adIds[0]
        EUGeneralHelper.ad_mob_app_id = adIds[1]
        EUGeneralHelper.ad_mob_banner_ad_id = adIds[2]
        EUGeneralHelper.ad_mob_banner_rectangle_ad_id = adIds[3]
        EUGeneralHelper.ad_mob_interstitial_ad_id = adIds[4]
        EUGeneralHelper.ad_mob_native_ad_id = adIds[5]
        EUGeneralHelper.ad_mob_open_ads_ad_id = adIds[6]

        // Any failure while checking the installer is treated as a store install, so the saved
        // flag falls back to true.
        try {
            val google_user = isInstalledViaGooglePlay(this.applicationContext)
            FastSave.getInstance().saveBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, google_user)
        } catch (e: Exception) {
            e.printStackTrace()
            FastSave.getInstance().saveBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, true)
        }
    }

    @Synchronized
    fun getInstance(): FireBaseInitializeApp {
        return fire_base_app
    }

    private val google_play_store_package = "com.android.vending"
    private val samsung_store_package = "com.sec.android.app.samsungapps"
    private val amazon_store_package = "com.amazon.venezia"            // for Amazon Store
    private val xiomi_store_package = "com.xiaomi.market"              // for Xiaomi Store
    private val oppo_store_package = "com.oppo.market"                 // for Oppo Market
    private val vivo_store_package = "com.vivo.appstore"               // for Vivo APP store


    fun isInstalledViaGooglePlay(ctx: Context): Boolean {
        return isInstalledVia(ctx)
    }

    fun isInstalledVia(ctx: Context): Boolean {
        val packageName = getInstallerPackageName(ctx)
        // Each flag is true only for a non-null name that equals its constant ignoring case; a
        // null name yields null from let, which the == true comparison turns into false.
        val google = packageName?.let { google_play_store_package.equals(it, ignoreCase = true) } == true
        val samsung =  packageName?.let { samsung_store_package.equals(it, ignoreCase = true) } == true
        val amazon = packageName?.let { amazon_store_package.equals(it, ignoreCase = true) } == true
        val xiaomi = packageName?.let { xiomi_store_package.equals(it, ignoreCase = true) } == true
        val oppo = packageName?.let { oppo_store_package.equals(it, ignoreCase = true) } == true
        val vivo = packageName?.let { vivo_store_package.equals(it, ignoreCase = true) } == true
        // A null installer, or the empty string getInstallerPackageName returns for an unknown
        // package, matches none of the six names, so both give false.
        return packageName != null && (google || samsung || amazon || xiaomi || oppo || vivo)
    }

    private fun getInstallerPackageName(ctx: Context): String? {
        try {
            val appPackageName = ctx.packageName
            val pm = ctx.packageManager
            // API 30 and later read the installer from InstallSourceInfo, while older versions use
            // the deprecated PackageManager call; either can yield null.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val installSourceInfo = pm.getInstallSourceInfo(appPackageName)
                installSourceInfo.installingPackageName
            } else {
                @Suppress("DEPRECATION")
                pm.getInstallerPackageName(appPackageName)
            }
        } catch (anfe: PackageManager.NameNotFoundException) {
            return ""
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

}
