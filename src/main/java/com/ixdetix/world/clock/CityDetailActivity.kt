/*
 * Shows one city's details: its name, country, digital and analog clocks and date in the city's
 * zone, sunrise and sunset, a currency icon, postal, phone and country codes from reverse
 * geocoding, and a static map that can open the maps app. onCreate binds the views, then fills
 * them from either the selected city or the selected favorite held in Constant, as chosen by
 * Constant.is_fav_item, and then wires the buttons. The favorite button adds or removes the city's
 * row in DbHelper, keyed by its display name. Each onResume decides again whether to show an
 * adaptive banner ad or hide its container. A first-visit showcase tour highlights three controls.
 */
package com.ixdetix.world.clock

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextClock
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ixdetix.world.clock.classes.Constant
import com.ixdetix.world.clock.classes.city_class
import com.ixdetix.world.clock.classes.fav_class
import com.ixdetix.world.clock.database.DbHelper
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.imankur.analogclockview.AnalogClock
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator
import com.luckycatlabs.sunrisesunset.dto.Location

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import me.toptas.fancyshowcase.FancyShowCaseQueue
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.listener.OnCompleteListener

class CityDetailActivity : AppCompatActivity() {

    /**
     * Starts as the currency's name and is rewritten in initObjects into a drawable name for the
     * currency icon.
     */
    lateinit var cityCurrency: String
    lateinit var citytimezone: String
    /**
     * Coordinates stay as the strings stored with the city. Each use parses them again: the
     * sunrise calculator, the geocoder and the map callback.
     */
    lateinit var citylatitude: String
    lateinit var cityLongitude: String
    /**
     * Display name with hyphens turned into spaces, so New-York becomes New York. It is also the
     * key for every favorite lookup, insert and delete.
     */
    lateinit var selectedcity: String
    lateinit var citycountyname: String
    lateinit var selected_city_class: city_class
    lateinit var selected_fav_city_class: fav_class
    lateinit var timefont: Typeface
    lateinit var dbHelp: DbHelper
    lateinit var txt_city: TextView
    lateinit var txt_country: TextView
    lateinit var txt_time: TextClock
    lateinit var txt_date: TextView
    lateinit var txt_sunrise_time: TextView
    lateinit var txt_sunset_time: TextView
    lateinit var txt_currency: TextView
    lateinit var txt_country_code: TextView
    lateinit var layout_geo_info: LinearLayout
    lateinit var lbl_No_fetchdata: TextView
    lateinit var analogClock: AnalogClock

    /**
     * Set only when the map callback in initObjects runs, and null until then.
     */
    var googleMap: GoogleMap? = null
    var mapFragment: SupportMapFragment? = null
    lateinit var btn_fav: ImageView
    lateinit var btn_back: ImageView
    lateinit var btn_weather: ImageView
    lateinit var icon_currency: ImageView
    lateinit var txt_pin_code: TextView
    lateinit var txt_phone_code: TextView
    lateinit var view_click: View

    lateinit var mapView_layout: LinearLayout

    //ADS
    lateinit var banner_adRequest: AdRequest
    lateinit var rel_ad_layout: RelativeLayout

    companion object {

        /**
         * Points at the latest created instance. It is set in onCreate and never cleared here.
         */
        var cityDetailActivity: CityDetailActivity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppConstants.overridePendingTransitionEnter(this)

        setContentView(R.layout.activity_city_detail)

        cityDetailActivity = this

        // Order matters. initObjects writes into the views bound by initView, and the listeners
        // set in initListener read fields filled by initObjects.
        initView()
        initObjects()
        initListener()
    }

    private fun initView() {

        // The digital font is loaded once here and applied to the TextClock in initObjects.
        timefont = Typeface.createFromAsset(assets, "ds_digib.ttf")

        btn_back = findViewById(R.id.btn_back)
        btn_fav = findViewById(R.id.btn_fav)
        btn_weather = findViewById(R.id.btn_weather)

        txt_city = findViewById(R.id.txt_city)
        txt_country = findViewById(R.id.txt_country)
        txt_time = findViewById(R.id.txt_time)
        txt_date = findViewById(R.id.txt_date)
        txt_sunrise_time = findViewById(R.id.txt_sunrise_time)
        txt_sunset_time = findViewById(R.id.txt_sunset_time)

        txt_currency = findViewById(R.id.txt_currency)
        txt_country_code = findViewById(R.id.txt_country_code)
        txt_pin_code = findViewById(R.id.txt_pin_code)
        txt_phone_code = findViewById(R.id.txt_phone_code)

        layout_geo_info = findViewById(R.id.layout_geo_info)


        lbl_No_fetchdata = findViewById(R.id.lbl_No_fetchdata)
        // The no-data label starts hidden. Geocoding later decides whether this label or the geo
        // rows are shown.
        lbl_No_fetchdata.visibility = View.GONE
        analogClock = findViewById(R.id.analogClock)



        icon_currency = findViewById(R.id.icon_currency)

        mapView_layout = findViewById(R.id.mapView)


        view_click = findViewById(R.id.view_click)

        val prefs =FastSave.getInstance()
        // Defaults to true, so the tour runs on every visit until its completion listener stores
        // false. Leaving before the queue completes means it shows again next time.
        val isFirstLaunch = prefs.getBoolean(EUGeneralHelper.CITY_DETAIL_SHOW_CASE_KEY, true)
        if (isFirstLaunch) {


            val fancyShowCaseView_Weather: FancyShowCaseView =
                FancyShowCaseView.Builder(this@CityDetailActivity)
                    .title("Get Weather info of this city")
                    .titleSize(22, TypedValue.COMPLEX_UNIT_SP)
                    .focusOn(btn_weather)
                    .focusBorderColor(Color.GREEN)
                    .focusBorderSize(10)
                    .enableAutoTextPosition()
                    .build()


            val fancyShowCaseView_Fav: FancyShowCaseView =
                FancyShowCaseView.Builder(this@CityDetailActivity)
                    .title("Add this city to your favorite list")
                    .titleSize(22, TypedValue.COMPLEX_UNIT_SP)
                    .focusOn(btn_fav)
                    .focusBorderColor(Color.GREEN)
                    .focusBorderSize(10)
                    .enableAutoTextPosition()
                    .build()



            val fancyShowCaseView_Map: FancyShowCaseView =
                FancyShowCaseView.Builder(this@CityDetailActivity)
                    .title("Click on this pin to redirect Google map")
                    .titleSize(22, TypedValue.COMPLEX_UNIT_SP)
                    .focusOn(mapView_layout)
                    .focusBorderColor(Color.GREEN)
                    .focusBorderSize(10)
                    .enableAutoTextPosition()
                    .build()



            // The queue shows the weather, favorite and map highlights one after another, in that
            // order.
            val fancyShowCaseQueue = FancyShowCaseQueue()
                .add(fancyShowCaseView_Weather)
                .add(fancyShowCaseView_Fav)
                .add(fancyShowCaseView_Map)

            fancyShowCaseQueue.setCompleteListener(object : OnCompleteListener {
                override fun onComplete() {
                    prefs.saveBoolean(EUGeneralHelper.CITY_DETAIL_SHOW_CASE_KEY, false)

                }
            })

            fancyShowCaseQueue.show()
        }


    }

    private fun initObjects() {

        // Both branches fill the same fields, so the code after them doesn't depend on where the
        // city came from. The favorite branch reads the currency stored with the favorite instead
        // of Constant.selected_countryinfo.
        if (!Constant.is_fav_item) {

            selected_city_class = Constant.selected_cityinfo
            citylatitude = selected_city_class.city_lat
            cityLongitude = selected_city_class.city_long
            selectedcity = selected_city_class.cityname.replace("-", " ")
            citycountyname = selected_city_class.county_name
            citytimezone = selected_city_class.timezone
            cityCurrency = Constant.selected_countryinfo.currency
        } else {

            selected_fav_city_class = Constant.selected_fav_cityinfo
            citylatitude = selected_fav_city_class.fav_City_lat
            cityLongitude = selected_fav_city_class.fav_City_long
            selectedcity = selected_fav_city_class.fav_City_name.replace("-", " ")
            citycountyname = selected_fav_city_class.fav_County_name
            citytimezone = selected_fav_city_class.fav_City_timezone
            cityCurrency = selected_fav_city_class.fav_County_currency
        }

        txt_city.text = selectedcity
        txt_country.text = citycountyname
        txt_time.typeface = timefont
        // The TextClock and the analog clock keep ticking in the city's zone. The date line below
        // is formatted once, for the city's zone.
        txt_time.timeZone = citytimezone
        txt_currency.text = cityCurrency

        analogClock.setTimeZone(citytimezone)

        dbHelp = DbHelper(this@CityDetailActivity)
        // The button shows fav_btn when no favorite with this display name is stored, and
        // fav_h_btn when one is.
        if (dbHelp.CheckFavouriteDetailExist(selectedcity) == false) {

            btn_fav.setBackgroundResource(R.drawable.fav_btn)
        } else {
            if (dbHelp.CheckFavouriteDetailExist(selectedcity) == true) {

                btn_fav.setBackgroundResource(R.drawable.fav_h_btn)
            }
        }


        val currentTime = Calendar.getInstance().time
        println("Current time => $currentTime")

        // Formats the device's current instant as the full weekday, a two-digit day and the full
        // month name in the city's zone, using the default locale.
        val df = SimpleDateFormat("EEEE, dd MMMM")
        df.timeZone = TimeZone.getTimeZone(citytimezone)
        val formattedDate = df.format(currentTime)
        txt_date.text = formattedDate

        // Maps the currency name to a drawable name, and each test sees the value left by the one
        // before. The else of the Rupee test applies to every non-Rupee value and replaces spaces
        // with underscores. For example, Indian Rupee becomes indian_rupee, US Dollar becomes
        // us_dollar, and Swiss Franc becomes Swiss_Franc and then swiss_franc after lowercasing.
        if (cityCurrency.contains("Dollar")) {
            cityCurrency = "us_dollar"
        }
        if (cityCurrency.contains("Peso")) {
            cityCurrency = "philippine_peso"
        }
        if (cityCurrency.contains("Krone")) {
            cityCurrency = "danish_krone"
        }
        if (cityCurrency.contains("Rupee")) {
            cityCurrency = "indian_rupee"
        } else {
            if (cityCurrency.contains("/’")) {
                cityCurrency = cityCurrency.replace("/’", "")
            }
            if (cityCurrency.contains(" ")) {
                cityCurrency = cityCurrency.replace(" ", "_")
            }
        }
        val currencyName = cityCurrency.lowercase(Locale.getDefault())
        // getIdentifier returns 0 when no drawable has that name, and that 0 is passed to the icon
        // as it is.
        val id = getResourceId(
            this@CityDetailActivity,
            currencyName,
            "drawable",
            packageName
        )

        icon_currency.setImageResource(id)


        // Location parses the coordinate strings. Only NumberFormatException is caught, and in
        // that case both labels keep their layout text. The results are shown with fixed AM and PM
        // suffixes.
        try {
            val location = Location(citylatitude, cityLongitude)
            val calculator = SunriseSunsetCalculator(location, citytimezone)
            val sunriseTime = calculator.getOfficialSunriseForDate(Calendar.getInstance())
            val sunsetTime = calculator.getOfficialSunsetForDate(Calendar.getInstance())
            txt_sunrise_time.text = "$sunriseTime AM"
            txt_sunset_time.text = "$sunsetTime PM"

        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        // Reverse-geocodes the city's coordinates to one address. Any failure in this block goes
        // to the catch, which hides the geo rows and shows the no-data label. That includes a
        // coordinate that doesn't parse, where the !! throws, and an empty address list, where
        // index 0 throws.
        try {
            val geocoder = Geocoder(this, Locale.getDefault())
            val lat1 = citylatitude.toDoubleOrNull()
            val long1 = cityLongitude.toDoubleOrNull()!!

            Log.e("citylatitude", lat1.toString())
            Log.e("cityLongitude", long1.toString())

            val addresses = geocoder.getFromLocation(lat1!!, long1, 1)

            if (addresses != null) {
                val country_code = addresses[0].countryCode
                // A missing postal code is shown as a dash.
                var zip = addresses[0].postalCode

                // Get phone number code
                val phoneUtil = PhoneNumberUtil.createInstance(this)
                // Turns the two-letter region code from the address into its dialing code, shown
                // with a leading plus, so IN gives +91.
                val countryCode = phoneUtil.getCountryCodeForRegion(country_code)

                if (zip == null) {
                    zip = "-"
                }
                txt_pin_code.text = zip
                txt_phone_code.text = "+$countryCode"
                txt_country_code.text = country_code
                layout_geo_info.visibility = View.VISIBLE
                lbl_No_fetchdata.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            layout_geo_info.visibility = View.GONE
            lbl_No_fetchdata.visibility = View.VISIBLE
        }


        // The map fragment is added into the mapView container and kept in mapFragment, so the
        // getMapAsync call below reaches the same instance.
        val transaction = supportFragmentManager.beginTransaction()
        val staticMapFragment = StaticMapFragment.newInstance()
        // A touch on the map asks before opening it in the maps app, as view_click does.
        staticMapFragment.setOnTouchListener(object : StaticMapFragment.OnTouchListener {
            override fun onTouch() = GoogleMapDialog()
        })
        mapFragment = staticMapFragment
        transaction.add(mapView_layout.id, staticMapFragment)
        transaction.commit()

        try {
            // A failure here is only printed, and the map setup goes on.
            MapsInitializer.initialize(this)
        } catch (e: Exception) {

            e.printStackTrace()
        }


        // When the map is ready, it gets one marker at the city's coordinates and the camera
        // animates there at zoom level 10.
        mapFragment?.getMapAsync { googleMap_data ->
            googleMap = googleMap_data

            val lat = citylatitude.toDouble()
            val lon = cityLongitude.toDouble()

            val location: LatLng = LatLng(lat, lon)

            googleMap_data.addMarker(
                MarkerOptions().position(location).title("Current Position")
            )
            googleMap_data.setMapType(GoogleMap.MAP_TYPE_NORMAL)

            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 10.0f)
            googleMap_data.animateCamera(cameraUpdate)

        }
    }


    private fun initListener(){

        // Goes through onBackPressed, so this button and system back share the same exit path in
        // backScreen.
        btn_back.setOnClickListener {
            onBackPressed()
        }

        btn_fav.setOnClickListener {
            addfavorite()
        }

        // Passes the display name, country and zone to WeatherActivity under the keys city,
        // country and timezone.
        btn_weather.setOnClickListener {
            val intent = Intent(
                this@CityDetailActivity,
                WeatherActivity::class.java
            )
            intent.putExtra("city", selectedcity)
            intent.putExtra("country", citycountyname)
            intent.putExtra("timezone", citytimezone)
            startActivity(intent)
        }

        view_click.setOnClickListener {
            GoogleMapDialog()
        }
    }

    /**
     * Asks before leaving for the maps app. The Roboto typeface is loaded from assets each time
     * the dialog is built and is applied to all four of its views.
     */
    private fun GoogleMapDialog() {
        val dialog = Dialog(this@CityDetailActivity, R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_google_map)

        val btn_yes = dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btn_no = dialog.findViewById<Button>(R.id.dialog_conform_btn_no)
        val lbl_header = dialog.findViewById<TextView>(R.id.dialog_conform_txt_header)
        val lbl_message = dialog.findViewById<TextView>(R.id.dialog_conform_txt_message)
        val tf = Typeface.createFromAsset(this@CityDetailActivity.assets, "Roboto-Regular.ttf")
        btn_yes.typeface = tf
        btn_no.typeface = tf
        lbl_header.typeface = tf
        lbl_message.typeface = tf

        // Dismisses first, then opens the coordinates in the maps app. setPackage limits the
        // intent to that one app, so if it is missing, the ActivityNotFoundException is logged and
        // nothing opens.
        btn_yes.setOnClickListener {
            dialog.dismiss()

            try {
                val gmmIntentUri =
                    Uri.parse("http://maps.google.co.in/maps?q=$citylatitude,$cityLongitude&mode=b")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                mapIntent.setPackage("com.google.android.apps.maps")
                startActivity(mapIntent)
            } catch (e: ActivityNotFoundException) {
                Log.e("Exception:", "ActivityNotFoundException")
            }
        }

        btn_no.setOnClickListener { dialog.dismiss() }

        dialog.show()

    }


    /**
     * Looks up a resource ID by name, type and package. Any exception from the lookup is rethrown
     * wrapped in a RuntimeException.
     */
    @Throws(RuntimeException::class)
    fun getResourceId(context: Context, pVariableName: String, pResourcename: String, pPackageName: String): Int {
        return try {
            context.resources.getIdentifier(pVariableName, pResourcename, pPackageName)
        } catch (e: Exception) {
            throw RuntimeException("Error getting Resource ID.", e)
        }
    }

    /**
     * Adds the city when no favorite with its display name exists, and otherwise asks before
     * removing it. The button background follows each change.
     */
    fun addfavorite() {

        if (dbHelp.CheckFavouriteDetailExist(selectedcity) == false) {
            val fav_co = fav_class()
            fav_co.fav_City_name = selectedcity
            fav_co.fav_City_timezone = citytimezone
            fav_co.fav_City_lat = citylatitude
            fav_co.fav_City_long = cityLongitude
            fav_co.fav_County_name = citycountyname
            // Taken from the label, which holds a geocoded code only when geocoding succeeded.
            // Otherwise the label's layout text is stored.
            fav_co.fav_County_code = txt_country_code.text.toString().trim()
            // Stores the currency's name as shown, for example "Indian Rupee". Reopening from
            // favorites maps it to the same drawable.
            fav_co.fav_County_currency = txt_currency.text.toString()

            dbHelp.AddFavCityData(fav_co)

            btn_fav.setBackgroundResource(R.drawable.fav_h_btn)
        } else {
            if (dbHelp.CheckFavouriteDetailExist(selectedcity) == true) {


                val alertDialog = AlertDialog.Builder(this@CityDetailActivity).create()


                alertDialog.setTitle("Fav List Info")

                alertDialog.setMessage("Are you sure you want to remove city from favorite list?")


                // Remove deletes by display name and sets the button back to fav_btn. Cancel only
                // closes the dialog.
                alertDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE, "Remove",
                    DialogInterface.OnClickListener { dialog, which ->

                        dbHelp.deleteFavourite(selectedcity)

                        btn_fav.setBackgroundResource(R.drawable.fav_btn)
                        dialog.cancel()
                    })

                alertDialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE, "Cancel",
                    DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })


                alertDialog.show()
            }
        }
    }


    /**
     * Runs on every resume, so the ad decision follows changes to the remove-ads flag or to
     * connectivity made while the screen was away. On the main thread, runOnUiThread runs the
     * block at once.
     */
    override fun onResume() {
        super.onResume()
        runOnUiThread {
            AdMobConsent()
        }
    }

    /**
     * A banner loads only when ads aren't removed, the device is online and the Play Store user
     * flag is set. Every other case hides the ad container.
     */
    private fun AdMobConsent() {

        val prefs = FastSave.getInstance()

        val REMOVE_ADS_KEY = prefs.getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)

        if (!REMOVE_ADS_KEY) {
            if (EUGeneralClass.isOnline(this)) {

                AdsProcess()
            } else {

                HideViews()
            }
        } else {

            HideViews()
        }
    }

    private fun AdsProcess() {


        val prefs = FastSave.getInstance()
         val isGoogleUser = prefs.getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)

        if (isGoogleUser) {

            LoadAdMobBannerAd()
        } else {

            HideViews()
        }
    }

    private fun HideViews() {

        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout.visibility = View.GONE
    }

    /**
     * Builds an adaptive banner sized to the screen width and makes it the only child of the ad
     * container, with a fresh request each time.
     */
    private fun LoadAdMobBannerAd() {

        banner_adRequest = AdRequest.Builder().build()

        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout.visibility = View.VISIBLE
        // The banner from an earlier resume is destroyed and replaced, not stacked.
        (rel_ad_layout.getChildAt(0) as? AdView)?.destroy()
        rel_ad_layout.removeAllViews()

        val adView = AdView(this)
        adView.setAdSize(adSize)
        adView.adUnitId = EUGeneralHelper.ad_mob_banner_ad_id!!
        adView.loadAd(banner_adRequest)
        rel_ad_layout.addView(adView)
    }

    /**
     * Recomputed on each read: the screen width in dp gives an anchored adaptive banner size for
     * the current orientation.
     */
    private val adSize: AdSize
        get() {
            val adWidth = resources.configuration.screenWidthDp
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }


    override fun onBackPressed() {

        backScreen()
    }

    /**
     * Sets EUGeneralHelper.is_show_open_ad before finishing, and the exit transition is applied
     * after finish.
     */
    private fun backScreen(){

        EUGeneralHelper.is_show_open_ad = true
        finish()
        AppConstants.overridePendingTransitionExit(this)

    }

}
