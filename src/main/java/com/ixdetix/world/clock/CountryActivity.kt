/*
 * Shows a searchable list of countries, each paired with one city and timezone. onCreate opens the
 * database, builds the progress HUD and starts GetCountryList. That task reads one city per
 * country from the database, closes it, and merges those rows by position with the countries
 * parsed from the country.json asset. When it finishes, the RecyclerView gets a
 * CountryListAdapter, and only then is the search listener attached, so typed text filters through
 * that adapter. Each resume decides again whether to show a banner ad, and leaving the screen sets
 * ad flags in EUGeneralHelper before finishing.
 */
package com.ixdetix.world.clock

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.world.clock.adapter.CountryListAdapter
import com.ixdetix.world.clock.classes.city_class
import com.ixdetix.world.clock.classes.country_class
import com.ixdetix.world.clock.database.SQLiteDatabaseAccess
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.kaopiz.kprogresshud.KProgressHUD

import java.io.IOException
import java.io.InputStream

import org.json.JSONArray
import org.json.JSONException

class CountryActivity : AppCompatActivity() {

    companion object {
        /**
         * Assigned in onCreate to the most recently created instance of this activity.
         */
        var countryActivity : CountryActivity? = null
    }

    //banner ads
    var rel_ad_layout: RelativeLayout? = null
    var banner_adRequest: AdRequest? = null

    var searchView: SearchView? = null
    var btn_back: ImageView? = null
    var list_country: RecyclerView? = null
    var txt_hint: TextView? = null
    var countrylistadpt: CountryListAdapter? = null

    /**
     * Built in initobject; onPreExecute dereferences it, so initobject must run before
     * GetCountryList starts.
     */
    var hud : KProgressHUD? = null
    /**
     * Opened in initobject and closed in doInBackground right after its single query.
     */
    var databaseAccess: SQLiteDatabaseAccess? = null
    /**
     * Replaced wholesale in doInBackground by the list CountryList returns; onPostExecute passes
     * that same list to the adapter.
     */
    var countrylist = ArrayList<country_class>()
    /**
     * Database rows consumed by index inside CountryList, so they must be loaded before
     * CountryList is called.
     */
    var oneCityPerCountry = ArrayList<city_class>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)
        setContentView(R.layout.activity_country)
        countryActivity = this
        initview()
        initobject()
        // Runs after initview and initobject because the task's callbacks use hud, databaseAccess
        // and the views they set.
        GetCountryList().execute()
    }

    private fun initview() {
        list_country = findViewById(R.id.list_country)
        txt_hint = findViewById(R.id.txt_hint)
        searchView = findViewById(R.id.edt_search)

        btn_back = findViewById(R.id.btn_back)
        btn_back!!.setOnClickListener {
            onBackPressed()
        }

        // Tapping anywhere on the collapsed search view expands it and asks the input method to
        // show the keyboard for it.
        searchView!!.setOnClickListener {
            searchView!!.isIconified = false
            val inputMgr = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMgr.showSoftInput(searchView, 0)
        }

    }
    private fun initobject() {
        databaseAccess = SQLiteDatabaseAccess.getInstance(this)
        databaseAccess!!.open()
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Please wait")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
    }

    private fun initListener() {
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Each change in the query text is passed to the adapter's filter, and the null check
            // skips filtering while no adapter exists. Returning false leaves the search view's
            // default handling in place.
            override fun onQueryTextChange(query: String): Boolean {
                //listener auto called on query text change
                if (countrylistadpt != null) {
                    countrylistadpt!!.getFilter().filter(query)
                }
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                //called when user click on search button in popup keyboard
                return false
            }
        })
    }

    private inner class GetCountryList : AsyncTask<Void, Void, ArrayList<country_class>>() {

        override fun onPreExecute() {
            hud!!.show()
            super.onPreExecute()
        }

        /**
         * Runs off the main thread, so it touches only data and the database, never views.
         */
        override fun doInBackground(vararg params: Void?): ArrayList<country_class>{

            countrylist.clear()

            // Fetched before CountryList so the positional city pairing has rows to use. The
            // database is closed straight after because this class makes no further query.
            oneCityPerCountry = databaseAccess!!.GetCountrylist_onecity()
            databaseAccess!!.close()

            countrylist = CountryList()
            return countrylist

        }

        override fun onPostExecute(countrylist: ArrayList<country_class>) {
            hud!!.dismiss()

            // CountryList returns whatever it parsed before an IO or JSON error, so a failure on
            // the first read gives an empty list and the hint is shown instead of the list.
            if (countrylist.size == 0){
                list_country!!.visibility = View.GONE
                txt_hint!!.visibility = View.VISIBLE
            }
            else {
                list_country!!.visibility = View.VISIBLE
                txt_hint!!.visibility = View.GONE
            }

            val mLayoutManager = LinearLayoutManager(this@CountryActivity)
            mLayoutManager.orientation = RecyclerView.VERTICAL
            list_country!!.setHasFixedSize(true)
            list_country!!.layoutManager = mLayoutManager
            countrylistadpt = CountryListAdapter(this@CountryActivity, countrylist)
            list_country!!.adapter = countrylistadpt
            // Attached only here because the filter callback needs countrylistadpt to have been
            // created.
            initListener()
        }
    }

    private fun CountryList(): ArrayList<country_class> {

        val countrylist = ArrayList<country_class>()
        try {
            // The whole asset is read into one buffer sized by available(), decoded as UTF-8 and
            // parsed as a JSON array of country objects.
            val inputStream: InputStream = this.assets.open("country.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()

            val json = String(buffer, charset("UTF-8"))
            val jsonArray = JSONArray(json)

            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)

                Log.e("name",""+obj.getString("name"))
                Log.e("code",""+obj.getString("code"))

                // Each object needs name, code, currency and currency_symbol. A missing key makes
                // getString throw JSONException, which ends the loop and keeps the entries added
                // so far.
                val name = obj.getString("name")
                val code = obj.getString("code")
                val currency = obj.getString("currency")
                val currency_symbol = obj.getString("currency_symbol")

                val countryClass = country_class().apply {
                    country_name = name
                    country_code = code
                    this.currency = currency
                    this.currency_symbol = currency_symbol
                }
                // Countries get a city and timezone by list position, so the nth JSON entry takes
                // the nth database row. Entries past the end of oneCityPerCountry keep their
                // default cityname and timezone.
                if (i < oneCityPerCountry.size) {
                    countryClass.cityname = oneCityPerCountry[i].cityname
                    countryClass.timezone = oneCityPerCountry[i].timezone
                }
                countrylist.add(countryClass)
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return countrylist
    }

    /**
     * Ad visibility is decided again on every resume, so a change in the remove-ads flag or in
     * connectivity applies when the user returns to this screen.
     */
    override fun onResume() {
        super.onResume()
        runOnUiThread {
            AdMobConsent()
        }
    }

    /**
     * Decision table: ads removed gives a hidden layout; online with ads not removed goes to
     * AdsProcess; offline gives a hidden layout.
     */
    private fun AdMobConsent() {
        //check purchase or not
        if (!FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) {
            //check internet connection
            if (EUGeneralClass.isOnline(this@CountryActivity)) {
                AdsProcess()
            } else {
                HideViews()
            }
        } else {
            HideViews()
        }
    }

    private fun AdsProcess() {
        // With ads allowed and the device online, only users flagged as Google Play users get a
        // banner; everyone else gets the ad layout hidden.
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            //user from google play
            LoadAdMobBannerAd()
        } else {
            //not a google play user
            HideViews()
        }
    }

    private fun HideViews() {
        // The layout is looked up here each time because initview never stores it.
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

        val adView = AdView(this@CountryActivity)
        adView.adSize = adSize
        // The !! throws if EUGeneralHelper has no banner unit id set when a banner is requested.
        adView.adUnitId = EUGeneralHelper.ad_mob_banner_ad_id!!
        adView.loadAd(banner_adRequest!!)
        //add adview in relative layout
        rel_ad_layout!!.addView(adView)
    }

    // Anchored adaptive banner sized to the current screen width in dp.
    private val adSize: AdSize
        get() {
            // For example, a screenWidthDp of 360 requests an anchored adaptive banner 360 dp wide
            // for the current orientation.
            val windowWidth = resources.configuration.screenWidthDp
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, windowWidth)
        }

    override fun onBackPressed() {
        super.onBackPressed()
        BackScreen()
    }

    private fun BackScreen() {
        // Sets the shared open-ad and interstitial flags to true, then finishes with the exit
        // transition that matches the enter transition applied in onCreate.
        EUGeneralHelper.is_show_open_ad = true
        EUGeneralHelper.is_show_interstitial_ad = true
        finish()
        AppConstants.overridePendingTransitionExit(this)
    }
}
