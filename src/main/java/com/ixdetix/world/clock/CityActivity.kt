/*
 * Shows the cities of the country held in Constant.selected_countryinfo as a searchable list and
 * runs the screen's ad flow around it. onCreate binds the views, opens the database and starts
 * GetCityList. That task queries the cities off the main thread behind a progress HUD, then
 * installs the adapter, and only after that attaches the search listener that filters it. Each
 * onResume uses FastSave flags and connectivity to choose between showing a banner and preloading
 * an interstitial, or hiding the ad area. A back press may show that interstitial first, and
 * BackScreen finishes the screen either directly or once the ad is dismissed or fails to show.
 */
package com.ixdetix.world.clock

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.world.clock.adapter.CityListAdapter
import com.ixdetix.world.clock.classes.Constant
import com.ixdetix.world.clock.classes.city_class
import com.ixdetix.world.clock.classes.country_class
import com.ixdetix.world.clock.database.SQLiteDatabaseAccess
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.kaopiz.kprogresshud.KProgressHUD

class CityActivity : AppCompatActivity() {
    var databaseAccess: SQLiteDatabaseAccess? = null
    var searchView: SearchView? = null
    var empty_text: TextView? = null
    var rv_list_city: RecyclerView? = null

    var btn_back: ImageView? = null
    var citylistadpt: CityListAdapter? = null
    /**
     * Replaced as a whole by the background query, so the adapter and this field end up holding
     * the same list object.
     */
    var city_array = ArrayList<city_class>()
    /**
     * Holds a default instance until initobjects copies the selected country in, and GetCityList
     * reads its country_name, so initobjects must run before the task starts.
     */
    var selected_city_country_info = country_class()

    var hud: KProgressHUD? = null
    /**
     * Non-null only after a successful load and before the ad is shown or fails to show;
     * ShowAdMobInterstitialAd treats null as a reason to leave straight away.
     */
    var ad_mob_interstitial: InterstitialAd? = null
    var interstitial_adRequest: AdRequest? =null
    var banner_adRequest: AdRequest? = null
    var rel_ad_layout: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)
        try {
            setContentView(R.layout.activity_city)
            // The companion's static reference points at the newest instance from this point on.
            cityActivity = this
            // The order matters: the task's onPreExecute shows the HUD built in initobjects, and
            // onPostExecute uses the views found in initview. Any exception here is only printed,
            // which can leave the screen partly set up.
            initview()
            initobjects()
            GetCityList().execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun initview() {
        rv_list_city = findViewById(R.id.list_city)
        empty_text = findViewById(R.id.txt_hint)
        btn_back = findViewById(R.id.btn_back)
        searchView = findViewById(R.id.edt_search)
        btn_back!!.setOnClickListener { v: View? -> onBackPressed() }
        // A tap on the collapsed search view expands it and asks the input method to show the
        // keyboard for it.
        searchView!!.setOnClickListener {
            searchView!!.setIconified(
                false
            )
            val imm =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(searchView, 0)
        }
    }

    private fun initobjects() {
        databaseAccess =
            SQLiteDatabaseAccess.getInstance(this)
        databaseAccess!!.open()
        selected_city_country_info = Constant.selected_countryinfo
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Please wait")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
    }

    private fun initListener() {
        // This runs only from onPostExecute, so queries are never typed against a missing adapter;
        // the null check below is a second guard.
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(arg0: String): Boolean {
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // Each keystroke refilters the list, so typing "Par" passes "Par" to the adapter's
                // filter. Returning false keeps the SearchView's default handling.
                if (citylistadpt != null) citylistadpt!!.getFilter().filter(query)
                return false
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // The check runs again on every resume, so turning ads off or going offline hides the ad
        // area the next time the screen returns.
        runOnUiThread { AdMobConsent() }
    }

    private fun AdMobConsent() {
        // Ads need REMOVE_ADS_KEY to be false and the device to be online. Otherwise only the ad
        // layout is hidden.
        if (!FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) {
            if (EUGeneralClass.isOnline(this)) {
                AdsProcess()
            } else HideViews()
        } else HideViews()
    }

    private fun AdsProcess() {
        // A third condition applies: GOOGLE_PLAY_STORE_USER_KEY must be true before either ad is
        // requested.
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            LoadAdMobBannerAd()
            LoadAdMobInterstitialAd()
        } else HideViews()
    }

    private fun HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.GONE
    }


    private fun LoadAdMobBannerAd() {
        banner_adRequest = AdRequest.Builder().build()
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.VISIBLE
        // The banner from an earlier resume is destroyed and replaced, not stacked.
        (rel_ad_layout!!.getChildAt(0) as? AdView)?.destroy()
        rel_ad_layout!!.removeAllViews()
        val adView = AdView(this)
        // The getter below recomputes the size on each call, so a rotation followed by a resume
        // gets a width that matches.
        adView.adSize =adSize
        adView.adUnitId = EUGeneralHelper.ad_mob_banner_ad_id!!
        adView.loadAd(banner_adRequest!!)
        rel_ad_layout!!.addView(adView)
    }

    // Adaptive banner sized to the current screen width in dp
    private val adSize: AdSize
        get() {
            // For example, a screenWidthDp of 360 asks for a 360 dp wide anchored banner, and the
            // SDK picks the height.
            val windowWidth = resources.configuration.screenWidthDp
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, windowWidth)
        }

    private fun LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = AdRequest.Builder().build()
            // Loading is asynchronous, and the callback later sets or clears the field that
            // onBackPressed depends on. Until it arrives, a back press leaves without an ad.
            InterstitialAd.load(this,EUGeneralHelper.ad_mob_interstitial_ad_id!!, interstitial_adRequest!!, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    ad_mob_interstitial = interstitialAd
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    ad_mob_interstitial = null
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    public override fun onBackPressed() {
        // The same two flags as AdsProcess are checked, but connectivity is not; a missing ad
        // still falls through to BackScreen.
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            if (!FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) {
                ShowAdMobInterstitialAd()
            } else BackScreen()
        } else BackScreen()
    }

    private fun ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The ad is shown only while the app process is at least STARTED, that is, visible.
            // Otherwise the screen closes directly.
            if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
                DisplayInterstitialAd()
            else BackScreen()
        } else BackScreen()
    }

    private fun DisplayInterstitialAd() {
        // The callback is set before show() so that dismissing the ad, or its failing to show, is
        // what finishes this screen.
        ad_mob_interstitial?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    ad_mob_interstitial = null
                    BackScreen()
                }
                // Clearing the field once the ad is shown stops the same ad from being shown
                // twice. Finishing waits for the dismiss callback.
                override fun onAdShowedFullScreenContent() {
                    ad_mob_interstitial = null
                }

                override fun onAdDismissedFullScreenContent() {
                    BackScreen()
                }
            }
        ad_mob_interstitial!!.show(this@CityActivity)
    }

    private fun BackScreen() {
        // EUGeneralHelper.is_show_open_ad is set before finishing, on every exit path through this
        // method.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        AppConstants.overridePendingTransitionExit(this)
    }

    private inner class GetCityList : AsyncTask<Void, Void, ArrayList<city_class>>() {
        override fun onPreExecute() {
            hud!!.show()
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void): ArrayList<city_class> {
            // This runs on a background thread and replaces the shared field with the query
            // result. The database opened in initobjects is closed once the query is done.
            city_array.clear()
            city_array = databaseAccess!!.GetCityByCountry(selected_city_country_info.country_name)
            databaseAccess!!.close()
            return city_array
        }

        override fun onPostExecute(result: ArrayList<city_class>) {
            hud!!.dismiss()

            // An empty result hides the list and shows the hint text instead. The adapter is still
            // installed with the empty list.
            if (result.size == 0) {
                rv_list_city!!.visibility = View.GONE
                empty_text!!.visibility = View.VISIBLE
            } else {
                rv_list_city!!.visibility = View.VISIBLE
                empty_text!!.visibility = View.GONE
            }
            val mLayoutManager: LinearLayoutManager =
                LinearLayoutManager(this@CityActivity)
            mLayoutManager.orientation = RecyclerView.VERTICAL

            rv_list_city!!.setHasFixedSize(true)
            rv_list_city!!.layoutManager = mLayoutManager
            citylistadpt = CityListAdapter(this@CityActivity, result)
            rv_list_city!!.adapter = citylistadpt
            // The search listener is attached only now that citylistadpt exists.
            initListener()
        }
    }

    companion object {
        /**
         * Holds the most recently created instance. It is set in onCreate and never cleared here.
         */
        var cityActivity: CityActivity? = null
    }
}
