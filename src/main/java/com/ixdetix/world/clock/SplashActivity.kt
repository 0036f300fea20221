/*
 * Decides, after a fixed delay, whether the splash screen goes straight to StartActivity or first
 * tries to show a full-screen interstitial ad. A Play Billing connection checks existing in-app
 * purchases and records a remove-ads flag in FastSave. Five seconds later, that flag, connectivity
 * and consent state choose between the consent path and the ad-free path. The consent path gathers
 * User Messaging Platform consent, initializes the Mobile Ads SDK once and loads an interstitial;
 * the ad-free path just waits waiting_second seconds. Ad_Show is shared by the ad-load callback
 * and the timeout handlers, so on the ad path only the first of them to run opens StartActivity.
 */
package com.ixdetix.world.clock

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import android.view.Window
import android.view.WindowManager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.system.exitProcess

class SplashActivity : Activity(), PurchasesUpdatedListener {
    var TAG = "SplashActivity :"
    /**
     * Seconds ContinueWithoutAdsProcess waits before opening StartActivity; 3 gives a 3000 ms
     * delay.
     */
    var waiting_second: Int = 3
    var ad_mob_interstitial: InterstitialAd? = null
    var interstitial_adRequest: AdRequest? = null
    /**
     * True while an interstitial load is pending. LoadAdMobInterstitialAd sets it; HomeScreen,
     * HomeScreenWithoutFinish and onAdLoaded clear it. The 15-second and 3-second fallbacks check
     * it, so they do nothing once navigation has already happened.
     */
    var Ad_Show = false
    /**
     * Set by the billing setup callback and read once by the 5-second handler, so it only counts
     * if the purchase query answered before then.
     */
    var in_app_check = false
    var mConsentInformation: ConsentInformation? = null
    var mConsentForm: ConsentForm? = null
    private lateinit var mBillingClient: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature and fullscreen flag are set before setContentView, because window
        // features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        // Cleared for the splash; the ad dismissal callback sets it back to true.
        EUGeneralHelper.is_show_open_ad = false
        SetView()
    }

    private fun SetView() {
        // Purchase updates from this client are delivered to onPurchasesUpdated because the
        // activity is registered as the listener.
        mBillingClient = BillingClient
            .newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {}

            // Once setup finishes, in_app_check becomes true if the product id appears anywhere in
            // the string form of the returned purchase list.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                try {
                    mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
                    ) { BillingRes: BillingResult, list: List<Purchase> ->
                        in_app_check =
                            list.toString()
                                .contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

        // Runs right after startConnection is begun. Unlike the setup callback, it matches product
        // ids purchase by purchase and writes REMOVE_ADS_KEY directly instead of in_app_check.
        queryPurchases()

        // After 5000 ms, a found purchase persists the flag and goes ad-free. Otherwise, with no
        // stored flag and a connection, consent is requested; every other case is ad-free. For
        // example, offline with no purchase opens StartActivity at about 5000 + 3000 ms.
        Handler(Looper.getMainLooper()).postDelayed({
            if (in_app_check) {
                FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
                ContinueWithoutAdsProcess()
            } else {
                if (!FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) {
                    if (EUGeneralClass.isOnline(this)) {
                        DoConsentProcess()
                    } else {
                        ContinueWithoutAdsProcess()
                    }
                } else {
                    ContinueWithoutAdsProcess()
                }
            }
        }, 5000)
    }

    /**
     * Requests the consent status with the under-age tag set to false. Success picks the next step
     * below; any FormError goes to ErrorProcess.
     */
    private fun DoConsentProcess() {
        val params =
            ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false)
                .build()
        mConsentInformation = UserMessagingPlatform.getConsentInformation(this)
        mConsentInformation!!.requestConsentInfoUpdate(
            this,
            params,
            {
                // NOT_REQUIRED stores false for EEA_USER_KEY and any other status stores true; an
                // available form below stores true again.
                if (mConsentInformation!!.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                    FastSave.getInstance().saveBoolean(EUGeneralHelper.EEA_USER_KEY, false)
                    Log.e(TAG, "User Consent not required!")
                } else {
                    FastSave.getInstance().saveBoolean(EUGeneralHelper.EEA_USER_KEY, true)
                    Log.e(TAG, "User Consent required!")
                }
                if (mConsentInformation!!.isConsentFormAvailable) {
                    Log.e(TAG, "Consent Form needed!")
                    FastSave.getInstance().saveBoolean(EUGeneralHelper.EEA_USER_KEY, true)
                    LoadConsentForm()
                } else {
                    Log.e(TAG, "Consent From not needed!")
                    // When ads may be requested, initializeMobileAdsSdk below continues instead.
                    if (!mConsentInformation!!.canRequestAds()) ContinueAdsProcess()
                }
                // This check runs even after a form load has started, so initialization and
                // ContinueAdsProcess can follow alongside the form.
                if (mConsentInformation!!.canRequestAds()) {
                    initializeMobileAdsSdk()
                }
            },
            { e: FormError? -> ErrorProcess() })
    }

    /**
     * The form is shown only while the status is REQUIRED. When it is dismissed, a fresh form is
     * loaded, ADS_CONSENT_SET_KEY is recorded and the ad path continues. A load error goes to
     * ErrorProcess.
     */
    fun LoadConsentForm() {
        UserMessagingPlatform.loadConsentForm(this, { consentForm: ConsentForm ->
            mConsentForm = consentForm
            if (mConsentInformation!!.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                mConsentForm!!.show(
                    this@SplashActivity
                ) { e ->
                    LoadConsentForm()
                    FastSave.getInstance().saveBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, true)
                    ContinueAdsProcess()
                }
            }
        }, { e -> ErrorProcess() })
    }

    /**
     * getAndSet makes MobileAds.initialize run at most once, however many consent callbacks reach
     * initializeMobileAdsSdk.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)

    private fun initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            Log.e(TAG, "Mobile Ads already initialized!")
            return
        }
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this) { initializationStatus: InitializationStatus? ->
            Log.e(
                "Mobile Ads :",
                "Mobile Ads initialize complete!"
            )
        }
        // Called right after initialize is requested, without waiting for its completion callback.
        ContinueAdsProcess()
    }

    private fun ErrorProcess() {
        // A consent failure still leads to the ad path unless the remove-ads flag is already
        // stored.
        if (!FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) {
            ContinueAdsProcess()
        } else {
            ContinueWithoutAdsProcess()
        }
    }

    private fun queryPurchases() {
        mBillingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        ) { billingResult: BillingResult, purchaseHistoryRecordList: List<Purchase> ->
            if (!purchaseHistoryRecordList.isEmpty()) {
                for (i in purchaseHistoryRecordList.indices) {
                    val purchaseHistoryRecord = purchaseHistoryRecordList[i]
                    val productIds = purchaseHistoryRecord.products
                    if (productIds.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                        FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
                    }
                }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        // OK with a non-null list hands each purchase to handlePurchase. ITEM_ALREADY_OWNED stores
        // the remove-ads flag. Other codes only log or are ignored.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.d(TAG, "User Canceled" + billingResult.responseCode)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The item is already owned, so ads stay removed.
            FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Only PURCHASED purchases are handled, so pending ones change nothing.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val listener =
                AcknowledgePurchaseResponseListener { billingResult: BillingResult ->
                    Log.e("result", billingResult.responseCode.toString() + "::" + billingResult.debugMessage)
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
                        ContinueWithoutAdsProcess()
                    }
                }
            // Grant entitlement to the user.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener)
            } else {
                val productIds = purchase.products
                if (productIds.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
                    ContinueWithoutAdsProcess()
                }
            }
        }
    }

    private fun ContinueAdsProcess() {
        Log.e("SplashScreen", "Continue Ads process call!")
        // Only users flagged under GOOGLE_PLAY_STORE_USER_KEY get an ad attempt. The 15 s fallback
        // opens StartActivity if the ad has not triggered navigation by then.
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (Ad_Show) {
                    HomeScreen()
                }
            }, 15 * 1000.toLong())
            LoadAdMobInterstitialAd()
        } else {
            ContinueWithoutAdsProcess()
        }
    }

    private fun ContinueWithoutAdsProcess() {
        // Marks the ad as closed even though none was shown on this path.
        EUGeneralHelper.is_ad_closed = true
        Handler(Looper.getMainLooper()).postDelayed(
            { HomeScreen() },
            (waiting_second * 1000).toLong()
        )
    }

    private fun LoadAdMobInterstitialAd() {
        interstitial_adRequest = AdRequest.Builder().build()
        // Set before loading, so both onAdLoaded and the fallbacks see a pending load.
        Ad_Show = true
        InterstitialAd.load(
            this,
            EUGeneralHelper.ad_mob_interstitial_ad_id!!,
            interstitial_adRequest!!,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    ad_mob_interstitial = interstitialAd
                    // The ad is shown only while the app process is at least STARTED.
                    // StartActivity is launched underneath first, and the splash finishes when the
                    // ad is dismissed.
                    if (Ad_Show && ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
                    ) {
                        HomeScreenWithoutFinish()
                        Ad_Show = false
                        DisplayInterstitialAd()
                        // Zero animations keep the switch to StartActivity from being visible
                        // behind the ad.
                        overridePendingTransition(0, 0)
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    ad_mob_interstitial = null
                    EUGeneralHelper.is_ad_closed = true
                    // If loading fails, StartActivity opens after 3 s unless navigation already
                    // happened.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (Ad_Show) {
                            HomeScreen()
                        }
                    }, 3000)
                }
            })
    }

    private fun DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The callback is attached before show so dismissal can finish the splash and
            // re-enable the app-open ad.
            ad_mob_interstitial!!.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {

                        Log.e("TAG", "The ad was dismissed.")
                        EUGeneralHelper.is_ad_closed = true

                        finish()
                        EUGeneralHelper.is_show_open_ad = true
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.e("TAG", "The ad failed to show.")
                    }

                    override fun onAdShowedFullScreenContent() {
                        // The reference is dropped once shown, so the same ad is not shown twice.
                        ad_mob_interstitial = null
                        Log.e("TAG", "The ad was shown.")
                    }
                }
        }
        ad_mob_interstitial!!.show(this@SplashActivity)
        EUGeneralHelper.is_show_open_ad = false
    }

    /**
     * Leaves the splash alive so the interstitial still has this activity to show on.
     */
    private fun HomeScreenWithoutFinish() {
        Ad_Show = false
        val i = Intent(this@SplashActivity, StartActivity::class.java)
        startActivity(i)

    }

    private fun HomeScreen() {
        Ad_Show = false
        val i = Intent(this@SplashActivity, StartActivity::class.java)
        startActivity(i)
        finish()

    }

    /**
     * Back ends the whole process: the task moves to the back, the activity finishes, then the
     * process is killed.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        ExitApp()
    }

    private fun ExitApp() {
        moveTaskToBack(true)
        finish()
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    companion object {
        /**
         * Returns the lowercase hex MD5 of the string's UTF-8 bytes, two characters per byte, so a
         * 16-byte digest gives 32 characters. It returns an empty string if MD5 is unavailable.
         */
        fun md5(s: String): String {
            try {
                val digest: MessageDigest = MessageDigest.getInstance("MD5")
                digest.update(s.toByteArray())
                val messageDigest: ByteArray = digest.digest()
                // Create Hex String
                val hexString = StringBuffer()
                for (i in messageDigest.indices) {
                    // Masking with 0xFF turns a signed byte into 0..255; for example, -1 becomes
                    // 255, which is "ff", and 10 becomes "a", padded below to "0a".
                    var h = Integer.toHexString(0xFF and messageDigest[i].toInt())
                    while (h.length < 2) h = "0$h"
                    hexString.append(h)
                }
                return hexString.toString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            return ""
        }
    }
}
