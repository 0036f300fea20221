/*
 * Shows the user's saved favorite cities in a two-column grid read from the database, opens a
 * city's detail screen when one is tapped, and opens the country picker from the add button.
 * onCreate builds the views, the progress dialog and the listeners. Each onResume decides again
 * whether to show ads and reloads the favorites with an AsyncTask, whose result becomes both
 * fav_list and a new adapter. A tap stores its index in pos, and CityDetailScreen passes
 * fav_list[pos] on through Constant. A back press either finishes at once or first shows a loaded
 * interstitial and finishes when that ad is dismissed or fails to show.
 */
package com.ixdetix.world.clock

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextClock
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.videopephoto.adapter.FavListAdapter
import com.ixdetix.world.clock.classes.Constant
import com.ixdetix.world.clock.classes.RecyclerItemClickListener
import com.ixdetix.world.clock.classes.fav_class
import com.ixdetix.world.clock.database.DbHelper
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

import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.listener.DismissListener

class FavoriteActivity : AppCompatActivity() {
    var push_animation: Animation? = null

    var rv_fav_list: RecyclerView? = null
    var back: ImageView? = null
    var add_btn: ImageView? = null
    var hud: KProgressHUD? = null

    var dbHelper: DbHelper? = null
    var fav_arraylist: ArrayList<fav_class> = ArrayList()
    /**
     * fav_arraylist is written on the background thread. fav_list is set on the main thread in
     * onPostExecute, and it is the list that tap positions index into.
     */
    var fav_list: ArrayList<fav_class> = ArrayList()
    var fav_adpt: FavListAdapter? = null
    /**
     * This is the index of the last tapped grid item. It is set just before CityDetailScreen reads
     * it.
     */
    var pos: Int = 0

    var txt_hint : TextView?= null
    var txt_city : TextView?= null
    var txt_time : TextClock?= null

    /**
     * The order of steps matters. push_animation and the views must exist before initListener,
     * because its handlers dereference add_btn and back with !! and start push_animation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)
        try {
            setContentView(R.layout.activity_favourite)
            favouriteActivity = this
            push_animation = AnimationUtils.loadAnimation(this, R.anim.push_anim)
            initView()
            initObjects()
            initListener()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        rv_fav_list = findViewById(R.id.rv_fav_list)
        back = findViewById(R.id.btn_back)
        add_btn = findViewById(R.id.btn_country_add)
        txt_hint = findViewById(R.id.txt_hint)

        // The flag defaults to true, so the showcase appears on first use. Only onDismiss stores
        // false, so skipping it leaves the showcase to appear again next time.
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.FAVOURITE_SHOW_CASE_KEY, true)){
            FancyShowCaseView.Builder(this)
                    .focusOn(add_btn!!)
                    .title("Click + button to add favorite or see any country time clock")
                    .titleSize(22, TypedValue.COMPLEX_UNIT_SP)
                    .dismissListener(object : DismissListener {
                        override fun onSkipped(id: String?) {

                        }
                        override fun onDismiss(id: String?) {
                            FastSave.getInstance().saveBoolean(EUGeneralHelper.FAVOURITE_SHOW_CASE_KEY,false)
                        }
                    })
                    .build()
                    .show()
        }

    }

    private fun initObjects() {
        dbHelper = DbHelper(this)
        // This dialog is only configured here. GetFavList shows and dismisses it, so hud and
        // dbHelper must be set before the first onResume.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(.5f)

    }

    private fun initListener() {
        back!!.setOnClickListener { onBackPressed() }
        add_btn!!.setOnClickListener {
            add_btn!!.startAnimation(push_animation)
            countryScreen()
        }
    }

    /**
     * This runs on every return to the screen, for example after the country picker, so the grid
     * picks up any favorites added there.
     */
    override fun onResume() {
        super.onResume()
        runOnUiThread { AdMobConsent() }

        GetFavList().execute()
    }

    /*Google AdMob Consent*/
    private fun AdMobConsent() {
        // Ads load only when remove-ads is off, the device is online and the Play Store user flag
        // is set. Every other combination hides the ad container.
        if (!FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) {
            if (EUGeneralClass.isOnline(this@FavoriteActivity)) {
                AdsProcess()
            } else {
                HideViews()
            }
        } else {
            HideViews()
        }
    }

    private fun AdsProcess() {
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)
        ) {
            LoadAdMobBannerAd()
            LoadAdMobInterstitialAd()
        } else {
            HideViews()
        }
    }

    private fun HideViews() {
        // The container is looked up here as well as in the banner loader, because either of the
        // two may run first.
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = RelativeLayout.GONE
    }

    /*Load AdMob Banner Ad Code*/
    var banner_adRequest : AdRequest?= null
    private fun LoadAdMobBannerAd() {
        banner_adRequest = AdRequest.Builder().build()
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = RelativeLayout.VISIBLE
        // The banner from an earlier resume is destroyed and replaced, not stacked.
        (rel_ad_layout!!.getChildAt(0) as? AdView)?.destroy()
        rel_ad_layout!!.removeAllViews()

        val ad_mob_banner = AdView(this)
        ad_mob_banner.setAdSize(getAdSize())
        ad_mob_banner.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id!!)
        ad_mob_banner.loadAd(banner_adRequest!!)
        rel_ad_layout!!.addView(ad_mob_banner)
    }

    /**
     * The banner width follows the current screen width in dp. On a 360dp-wide portrait screen,
     * for example, the SDK is asked for an anchored adaptive banner 360dp wide and chooses its
     * height.
     */
    private fun getAdSize(): AdSize {
        val adWidth = resources.configuration.screenWidthDp
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            this,
            adWidth
        )
    }

    /*Load AdMob Interstitial Ad Code*/
    var ad_mob_interstitial: InterstitialAd? = null
    var interstitial_adRequest : AdRequest?= null
    var rel_ad_layout: RelativeLayout? = null
    private fun LoadAdMobInterstitialAd() {
        try {
            interstitial_adRequest = AdRequest.Builder().build()
            // Loading is asynchronous. ad_mob_interstitial stays null until onAdLoaded, so a back
            // press made before then goes straight to backScreen.
            InterstitialAd.load(this@FavoriteActivity, EUGeneralHelper.ad_mob_interstitial_ad_id!!, interstitial_adRequest!!, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    ad_mob_interstitial = interstitialAd
                }
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    ad_mob_interstitial = null
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An interstitial is tried only for Play Store users without remove-ads. If it was never
     * loaded, for instance because the device was offline, ShowAdMobInterstitialAd falls through
     * to backScreen.
     */
    override fun onBackPressed() {
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)
        ) {
            if (!FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) {
                ShowAdMobInterstitialAd()
            } else {
                backScreen()
            }
        } else {
            backScreen()
        }
    }

    private fun ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The ad is shown only while the app process is at least STARTED, which means visible.
            // Otherwise the screen just closes.
            if (ProcessLifecycleOwner
                    .get()
                    .lifecycle
                    .currentState
                    .isAtLeast(Lifecycle.State.STARTED)
            ) {
                DisplayInterstitialAd()
            } else {
                backScreen()
            }
        } else {
            backScreen()
        }
    }

    private fun DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The callback is attached before show. Dismissal or a failure to show finishes the
            // screen. Once the ad is shown, the field is cleared so the same ad is not shown
            // twice, and finishing waits until the user dismisses it.
            ad_mob_interstitial!!.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        Log.e("TAG", "The ad was dismissed.")
                        backScreen()
                    }
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.e("TAG", "The ad failed to show.")
                        ad_mob_interstitial = null
                        backScreen()
                    }
                    override fun onAdShowedFullScreenContent() {
                        ad_mob_interstitial = null
                        Log.e("TAG", "The ad was shown.")
                    }
                }
        }
        ad_mob_interstitial!!.show(this@FavoriteActivity)
    }

    private fun backScreen() {
        // The flag is set before finish so that it is already in place when the previous screen
        // resumes.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        AppConstants.overridePendingTransitionExit(this)
    }

    private fun countryScreen() {
        val intent = Intent(this, CountryActivity::class.java)
        // Constant.is_fav_item tells the next screen where it was opened from. Here it is false
        // because nothing is selected.
        Constant.is_fav_item = false
        startActivity(intent)
    }

    internal fun CityDetailScreen() {
        val intent = Intent(this, CityDetailActivity::class.java)
        Constant.is_fav_item = true
        // pos must be a valid index into fav_list. It comes from a tap on the adapter built from
        // that same list.
        Constant.selected_fav_cityinfo = fav_list[pos]
        startActivity(intent)
    }

    inner class GetFavList : AsyncTask<Void, Void, ArrayList<fav_class>>() {
        override fun onPreExecute() {
            super.onPreExecute()
            hud!!.show()
        }

        override fun doInBackground(vararg params: Void): ArrayList<fav_class> {
            // This runs off the main thread. The field is replaced by the list DbHelper returns;
            // the list the adapter shows is left as it is until onPostExecute.
            fav_arraylist = dbHelper!!.GetCityDetail()
            return fav_arraylist
        }

        /**
         * An empty result hides the grid and shows the hint. An empty adapter is still attached,
         * so the grid stays consistent if it is shown later.
         */
        override fun onPostExecute(result: ArrayList<fav_class>) {
            hud!!.dismiss()
            fav_list = result
            if (result.size == 0) {
                rv_fav_list!!.visibility = View.INVISIBLE
                txt_hint!!.visibility = View.VISIBLE
            } else {
                rv_fav_list!!.visibility = View.VISIBLE
                txt_hint!!.visibility = View.INVISIBLE
            }

            // A fresh two-span grid layout manager is attached on every load.
            val layoutManager = GridLayoutManager(this@FavoriteActivity, 2)
            rv_fav_list!!.setHasFixedSize(true)
            rv_fav_list!!.layoutManager = layoutManager
            // The click listener reads fav_list and pos, so the one added on the first load
            // serves every later load.
            val first_load = fav_adpt == null
            // Each load builds a new adapter rather than updating the old one. A null fav_adpt
            // therefore marks the first load.
            fav_adpt = FavListAdapter(this@FavoriteActivity, result)
            rv_fav_list!!.adapter = fav_adpt
            if (first_load) rv_fav_list!!.addOnItemTouchListener(
                    RecyclerItemClickListener(
                            this@FavoriteActivity, rv_fav_list!!,
                            object : RecyclerItemClickListener.OnItemClickListener {
                                // The pushed animation starts on the tapped cell, and pos is
                                // recorded before the detail screen opens.
                                override fun onItemClick(view: View, position: Int) {
                                    view.startAnimation(push_animation)
                                    pos = position
                                    CityDetailScreen()
                                }

                                override fun onItemLongClick(view: View, position: Int) {

                                }
                            })
            )
        }
    }

    companion object {
        /**
         * This holds the most recently created instance. It is assigned in onCreate.
         */
        var favouriteActivity: FavoriteActivity?= null
    }
}
