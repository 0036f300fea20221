/*
 * Shows the current weather for one city named in the launching Intent, and manages the ads on
 * that screen. onCreate binds the views and shows a one-time hint on the forecast button. If a
 * network is up, it calls GetWeatherData. That method issues one Volley GET, parses the JSON reply
 * into raw String fields and a ForecastWeatherData, appends that entry to array_weather_data and
 * posts message 0 to data_handler, which copies the entry and several raw fields into the views.
 * Separately, each onResume decides from FastSave flags and connectivity whether to load a native
 * and an interstitial ad. onBackPressed may show the loaded interstitial before backScreen
 * finishes the activity.
 */
package com.ixdetix.world.clock

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixdetix.world.clock.classes.Constant
import com.ixdetix.world.clock.classes.ForecastWeatherData
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.kaopiz.kprogresshud.KProgressHUD

import java.net.URLEncoder
import java.util.Locale
import java.util.TimeZone

import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.listener.DismissListener

import org.json.JSONException
import org.json.JSONObject

/**
 * Fields are public vars filled in stages: views in onCreate, parsed values in the response
 * callback, and display copies in data_handler.
 */
class WeatherActivity : AppCompatActivity() {
    var txt_country: TextView? = null
    var txt_city: TextView? = null
    var txt_timezone: TextView? = null
    var txt_weatherdesc: TextView? = null
    var img_weather: ImageView? = null
    /**
     * Set by data_handler from the stored ForecastWeatherData; array_weather_data keeps a
     * reference to the same Bitmap.
     */
    var bmp_temp_desc: Bitmap? = null
    var txt_lat: TextView? = null
    var txt_long: TextView? = null
    var txt_min: TextView? = null
    var txt_max: TextView? = null
    var txt_speed: TextView? = null
    var txt_deg: TextView? = null
    var txt_pressure: TextView? = null
    var txt_humidity: TextView? = null
    var txt_cel: TextView? = null
    var txt_fah: TextView? = null
    var btn_back: ImageView? = null
    var btn_more: ImageView? = null
    var city: String? = null
    var hud: KProgressHUD? = null
    /**
     * Grows by one entry per successful parse; only index 0 is ever read, by data_handler.
     */
    var array_weather_data = ArrayList<ForecastWeatherData>()
    var weather_data: ForecastWeatherData? = null
    var place_string: String? = null
    /**
     * The temp_ fields from here through temp_sunset are display copies that data_handler fills,
     * trimmed, from array_weather_data[0].
     */
    var temp_celsius = ""
    var temp_fahrenheit = ""
    var temp_description = ""
    var temp_humidity = ""
    var temp_pressure = ""
    var temp_wind_speed = ""
    var temp_sunrise = ""
    var temp_sunset = ""

    /**
     * Nullable, unlike the String fields below. If the response has no "coord" or "main" object,
     * these stay null and the handler's string templates print the text null, e.g. "Latitude:
     * null".
     */
    var temp_min: String? = null
    var temp_max: String? = null
    var lon: String? = null
    var lat: String? = null

    /**
     * Raw values as read from the response by GetWeatherData, before any unit conversion; each
     * becomes "-" when its key is missing inside a present object.
     */
    var temperature: String = ""
    var pressure: String = ""
    var humidity: String = ""
    var windSpeed: String = ""
    var windDegree: String = ""
    var weather_main_desc: String = ""
    var weather_sub_desc: String = ""
    var weather_icon: String = ""
    var sunrise: String = ""
    var sunset: String = ""
    /**
     * Looked up only in HideViews, not in onCreate.
     */
    var rel_native_ad: RelativeLayout? = null

    /**
     * The last native ad passed to PopulateAdMobNativeAdView; onPause and onDestroy call destroy
     * on it.
     */
    var ad_mob_native_ad: NativeAd? = null
    /**
     * Rebuilt on each native ad load.
     */
    var native_ad_request: AdRequest? = null

    //AdMob Interstitial Ad...
    var ad_mob_interstitial: InterstitialAd? = null
    /**
     * Rebuilt on each interstitial load attempt.
     */
    var interstitial_adRequest: AdRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is set; the matching exit transition is applied in backScreen.
        AppConstants.overridePendingTransitionEnter(this)
        setContentView(R.layout.activity_weather)
        // Publishes this instance through the companion field.
        weatherActivity = this
        // The "city" extra is required: GetWeatherData applies !! to it and the forecast button
        // forwards it, while "country" and "timezone" are only displayed.
        city = intent.getStringExtra("city")
        val country = intent.getStringExtra("country")
        val timezone = intent.getStringExtra("timezone")

        // ----------------- TimeZone -----------------------
        val tz = TimeZone.getTimeZone(timezone)
        // The false argument asks for the standard-time name even during daylight saving. An ID
        // that TimeZone does not recognise falls back to GMT, so the label then reads Time
        // Zone:(GMT).
        val timeZone = tz.getDisplayName(false, TimeZone.SHORT)
        txt_country = findViewById(R.id.txt_country)
        txt_country!!.text = country
        txt_city = findViewById(R.id.txt_city)
        txt_city!!.text = city

        txt_timezone = findViewById(R.id.txt_timezone)
        txt_timezone!!.text = "Time Zone:($timeZone)"

        txt_weatherdesc = findViewById(R.id.txt_weatherdesc)

        txt_lat = findViewById(R.id.txt_lat)
        txt_long = findViewById(R.id.txt_long)
        txt_pressure = findViewById(R.id.txt_pressure)
        txt_humidity = findViewById(R.id.txt_humidity)

        txt_min = findViewById(R.id.txt_min)
        txt_max = findViewById(R.id.txt_max)
        txt_speed = findViewById(R.id.txt_speed)
        txt_deg = findViewById(R.id.txt_deg)
        img_weather = findViewById(R.id.img_weather)
        txt_cel = findViewById(R.id.txt_cel)
        txt_fah = findViewById(R.id.txt_fah)

        btn_back = findViewById(R.id.btn_back)
        btn_more = findViewById(R.id.btn_more)
        // Built once here but shown only when GetWeatherData queues its request;
        // setCancellable(true) lets the user dismiss the spinner with back.
        hud =
            KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(
                "Please wait"
            )
                .setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f)
        // The flag defaults to true, so the hint appears until it is dismissed once. onSkipped
        // leaves the flag set, so a skipped hint comes back on the next visit.
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.WEATHER_SHOW_CASE_KEY, true)) {
            FancyShowCaseView.Builder(this)
                .focusOn(btn_more!!)
                .title("Get weather forecast info of five days")
                .fitSystemWindows(true)
                .enableAutoTextPosition()
                .dismissListener(object : DismissListener {
                    override fun onDismiss(id: String?) {
                        FastSave.getInstance().saveBoolean(EUGeneralHelper.WEATHER_SHOW_CASE_KEY, false)
                    }

                    override fun onSkipped(id: String?) {
                    }
                })
                .build().show()
        }
        // Routes through onBackPressed so the on-screen button and system back follow the same ad
        // and finish logic.
        btn_back!!.setOnClickListener { view: View? ->
            onBackPressed()
        }
        // Forwards only the city name, not any of the current-conditions data parsed here.
        btn_more!!.setOnClickListener { v: View? ->
            val forecastIntent = Intent(
                this@WeatherActivity,
                WeatherForecastActivity::class.java
            )
            forecastIntent.putExtra("city", city)
            startActivity(forecastIntent)
        }
        // Without a network no request is made and no spinner appears; only country, city and time
        // zone, set above, are filled in.
        if (isNetworkConnected()) {
            GetWeatherData()
        } else {
            EUGeneralClass.ShowErrorToast(this, "Check internet Connection!")
        }
    }

    /**
     * Fetches current conditions for `city`, parses them into one ForecastWeatherData, and hands it to
     * data_handler for display. Missing fields inside a present object become the "-" placeholder.
     * Fields under an absent object keep their previous value: "" for the String fields, or null
     * for lat, lon, temp_min and temp_max.
     */
    fun GetWeatherData() {
        // A fresh queue per call; both the success and the error listener stop it.
        val queue = Volley.newRequestQueue(this)
        // The city is trimmed and URL-encoded for the query.
        val url = (Constant.Openweb_weather_url + "?q=" + URLEncoder.encode(city!!.trim { it <= ' ' }, "UTF-8")
                + "&appid=" + Constant.Openweb_weather_app_id.trim { it <= ' ' })
        // Volley delivers both listeners on the main thread, so they run only after this method
        // returns, and hud.show() at its end always comes before either dismiss.
        val request = StringRequest(
            Request.Method.GET,
            url,
            { response ->
                // One request per queue: its threads are stopped once it is answered.
                queue.stop()
                try {
                    // dt is read with getString, so a response without it throws JSONException,
                    // which skips everything below and posts no message.
                    val jsonObject = JSONObject(response)
                    // A new ForecastWeatherData is built for each response and appended to
                    // array_weather_data. The handler only ever reads index 0, so a later response
                    // is stored but the first one stays on screen.
                    weather_data = ForecastWeatherData()

                    /** 1. Date and time **/
                    val dt = jsonObject.getString("dt")


                    /** 2. Coordinate  **/
                    if (jsonObject.has("coord")) {
                        val jsonObjectCoord = jsonObject.getJSONObject("coord")
                        if (jsonObjectCoord.has("lon")) {
                            lon = jsonObjectCoord.getString("lon")
                        } else {
                            lon = "-"
                        }

                        if (jsonObjectCoord.has("lat")) {
                            lat = jsonObjectCoord.getString("lat")
                        } else {
                            lat = "-"
                        }
                    }

                    /** 3. Main Object **/
                    if (jsonObject.has("main")) {
                        // getString returns a JSON number as its text, e.g. 288.15 becomes
                        // "288.15", so all values stay Strings until they are converted below.
                        val jsonObjectMain = jsonObject.getJSONObject("main")
                        if (jsonObjectMain.has("temp")) {
                            temperature = jsonObjectMain.getString("temp")
                        } else {
                            temperature = "-"
                        }

                        if (jsonObjectMain.has("pressure")) {
                            pressure = jsonObjectMain.getString("pressure")
                        } else {
                            pressure = "-"
                        }

                        if (jsonObjectMain.has("humidity")) {
                            humidity = jsonObjectMain.getString("humidity")
                        } else {
                            humidity = "-"
                        }

                        // temp_min and temp_max are shown raw by the handler, without the
                        // conversion that the main temperature goes through.
                        if (jsonObjectMain.has("temp_min")) {
                            temp_min = jsonObjectMain.getString("temp_min")
                        } else {
                            temp_min = "-"
                        }

                        if (jsonObjectMain.has("temp_max")) {
                            temp_max = jsonObjectMain.getString("temp_max")
                        } else {
                            temp_max = "-"
                        }
                    }


                    /** 4. Wind Object and its data **/
                    if (jsonObject.has("wind")) {
                        val jsonObjectWind = jsonObject.getJSONObject("wind")

                        //Speed...
                        if (jsonObjectWind.has("speed")) {
                            windSpeed = jsonObjectWind.getString("speed")
                        } else {
                            windSpeed = "-"
                        }

                        //Degees...
                        if (jsonObjectWind.has("deg")) {
                            windDegree = jsonObjectWind.getString("deg")
                        } else {
                            windDegree = "-"
                        }
                    }

                    /** 5. Sys Object and its data  ex: sunrise and sunset time. **/
                    if (jsonObject.has("sys")) {
                        val jsonObjectSys = jsonObject.getJSONObject("sys")
                        //Sunrise...
                        if (jsonObjectSys.has("sunrise")) {
                            sunrise = jsonObjectSys.getString("sunrise")
                        } else {
                            sunrise = "-"
                        }

                        //Sunset...
                        if (jsonObjectSys.has("sunset")) {
                            sunset = jsonObjectSys.getString("sunset")
                        } else {
                            sunset = "-"
                        }
                    }


                    /** 6. Weather Array and its data **/
                    if (jsonObject.has("weather")) {
                        // Every element overwrites the same three fields, so with two entries the
                        // second one's description and icon are kept.
                        val jsonArrayWeather = jsonObject.getJSONArray("weather")
                        if (jsonArrayWeather != null) {
                            val len = jsonArrayWeather.length()
                            var i = 0
                            while (i < len) {
                                val weather_obj = jsonArrayWeather.optJSONObject(i)

                                //Main Description...
                                if (weather_obj.has("main")) {
                                    weather_main_desc = weather_obj.getString("main").trim { it <= ' ' }
                                } else {
                                    weather_main_desc = "-"
                                }

                                //Sub Description...
                                if (weather_obj.has("description")) {
                                    weather_sub_desc = weather_obj.getString("description")
                                        .trim { it <= ' ' }
                                } else {
                                    weather_sub_desc = "-"
                                }

                                //Weather Icon...
                                if (weather_obj.has("icon")) {
                                    weather_icon = weather_obj.getString("icon").trim { it <= ' ' }
                                } else {
                                    weather_icon = "-"
                                }

                                i++
                            }
                        }
                    }


                    //Convert Wind Speed into Km/h ...
                    val finalWindSpeed = Constant.speedConversion(windSpeed.toFloat(), 0)

                    //Wind Direction...
                    val tempDegree: String
                    // A "-" from a present but incomplete wind object becomes "0" for the
                    // direction lookup only; windDegree itself still holds "-" when it is stored
                    // and displayed.
                    if (windDegree != "-") {
                        tempDegree = windDegree
                    } else {
                        tempDegree = "0"
                    }
                    val wind_direction = Constant.getWindDirection(tempDegree)
                    val windSpeedText = "$finalWindSpeed $wind_direction"


                    //Convert temperature into °C  or °F...
                    val finalCelsius = Constant.temperatureConversion(
                        temperature.trim { it <= ' ' }.toFloat(), 1
                    )
                    // The same temperature is converted twice: with flag 1 for the value stored as
                    // Celsius and flag 0 for the one stored as Fahrenheit. The handler strips "°C"
                    // from the first before display.
                    val finalFahrenheit = Constant.temperatureConversion(
                        temperature.trim { it <= ' ' }.toFloat(), 0
                    )

                    //Main Description...
                    val weather_main_desc_con = weather_main_desc.trim { it <= ' ' }

                    //Pressure...
                    var pressure_con = pressure.trim { it <= ' ' }
                    // For example "1013" becomes "1013 hPa" and a missing value becomes "- hPa";
                    // humidity gets " %" the same way.
                    pressure_con = "$pressure_con hPa"

                    //Humidity...
                    var humidity_con = humidity.trim { it <= ' ' }
                    humidity_con = "$humidity_con %"

                    //SunRise & SunSet...
                    var sunrise_con: String? = ""
                    var sunset_con: String? = ""

                    // Only real timestamps are converted; the "-" placeholder is passed through so
                    // it shows as it is.
                    if (sunrise != "-") {
                        sunrise_con = Constant.timeStamptToDateTimeConversion(sunrise)
                    } else {
                        sunrise_con = sunrise
                    }

                    if (sunset != "-") {
                        sunset_con = Constant.timeStamptToDateTimeConversion(sunset)
                    } else {
                        sunset_con = sunset
                    }

                    /** Temp Description Image... **/
                    val icon = weather_icon.trim { it <= ' ' }
                    // Each known icon code maps to its own drawable; anything else, including "-"
                    // and "", decodes weather_default. Decoding happens on the main thread, where
                    // Volley delivers this callback.
                    val bmp = when (icon) {
                        "01d" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.one_d)
                        }

                        "01n" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.one_n)
                        }

                        "02d" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.two_d)
                        }

                        "02n" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.two_n)
                        }

                        "03d" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.three_d)
                        }

                        "03n" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.three_n)
                        }

                        "04d" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.four_d)
                        }

                        "04n" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.four_n)
                        }

                        "09d" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.nine_d)
                        }

                        "09n" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.nine_n)
                        }

                        "10d" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.ten_d)
                        }

                        "10n" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.ten_n)
                        }

                        "11d" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.leven_d)
                        }

                        "11n" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.leven_n)
                        }

                        "13d" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.thirteen_d)
                        }

                        "13n" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.thirteen_n)
                        }

                        "50d" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.fifty_d)
                        }

                        "50n" -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.fifty_n)
                        }

                        else -> {
                            BitmapFactory.decodeResource(this.resources, R.drawable.weather_default)
                        }
                    }

                    // Every value is trimmed again on the way in. windDegree is stored raw, while
                    // windSpeed holds the converted speed followed by the direction text.
                    weather_data!!.forcastDateTime = dt.trim { it <= ' ' }
                    weather_data!!.weatherMainDescription = weather_main_desc_con.trim { it <= ' ' }
                    weather_data!!.weatherSubDescription = weather_sub_desc.trim { it <= ' ' }
                    weather_data!!.weatherIcon = weather_icon.trim { it <= ' ' }
                    weather_data!!.temperature_celsius = finalCelsius.trim { it <= ' ' }
                    weather_data!!.temperature_fahrenhiet = finalFahrenheit.trim { it <= ' ' }
                    weather_data!!.humidity = humidity_con.trim { it <= ' ' }
                    weather_data!!.pressure = pressure_con.trim { it <= ' ' }

                    weather_data!!.windSpeed = windSpeedText.trim { it <= ' ' }
                    weather_data!!.windDegree = windDegree.trim { it <= ' ' }

                    weather_data!!.sunRise = sunrise_con!!.trim { it <= ' ' }
                    weather_data!!.sunSet = sunset_con!!.trim { it <= ' ' }
                    weather_data!!.weather_image = bmp
                    array_weather_data.add(weather_data!!)
                    // Dismissed before the message is posted, so the spinner is gone by the time
                    // the handler fills the views.
                    hud!!.dismiss()
                    if (array_weather_data.size > 0) {
                        // Message 0 is the only code data_handler acts on. sendMessage queues it
                        // behind the current callback on the same looper, so the views update just
                        // after this callback returns.
                        data_handler.sendMessage(data_handler.obtainMessage(0))
                    } else {
                        data_handler.sendMessage(data_handler.obtainMessage(99))
                    }

                    // The distance from coordinates 0,0, divided by 1000, only goes to the log.
                    // Null or "-" coordinates fail here and this inner catch swallows the error,
                    // so it never reaches the outer handlers; the display message is already
                    // posted.
                    try {
                        val lat = lat!!.toFloat()
                        val lon = lon!!.toFloat()
                        val lat1 = 0f
                        val lon1 = 0f
                        val distance = Constant.meterDistanceBetweenPoints(lat, lon, lat1, lon1) / 1000.0
                        Log.e("distancedata", distance.toString())
                    } catch (e: Exception) {
                    }
                } catch (e: JSONException) {
                    // Parse failures only print the trace; if the failure comes before the append,
                    // nothing is stored and no message is posted.
                    e.printStackTrace()
                } catch (e: NumberFormatException) {
                    // A missing wind speed or temperature leaves "" or "-", which is no number.
                    e.printStackTrace()
                }
            }) { error: VolleyError ->
            queue.stop()
            // A network or HTTP error only logs and hides the spinner; no message is posted, so
            // the weather views keep their layout defaults.
            Log.e("error", "error")
            hud!!.dismiss()
        }
        queue.add(request)
        hud!!.show()
    }


    /**
     * Created while the activity is being constructed, so Looper.myLooper() is the main looper;
     * messages therefore run on the UI thread and may touch views.
     */
    private val data_handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.myLooper()!!) {
        @SuppressLint("SetTextI18n", "HandlerLeak")
        override fun handleMessage(msg: Message) {
            // Both checks are needed: only code 0 renders, and index 0 must exist before it is
            // read.
            if (msg.what == 0 && array_weather_data.size > 0) {
                Log.e("Weather Data Size :", array_weather_data.size.toString())
                temp_celsius = array_weather_data[0].temperature_celsius.trim { it <= ' ' }
                temp_fahrenheit = array_weather_data[0].temperature_fahrenhiet.trim { it <= ' ' }
                // Removing "°C" leaves only the number in txt_cel, while txt_fah shows " / "
                // followed by the Fahrenheit text.
                txt_cel!!.text = temp_celsius.replace("°C", "")
                txt_fah!!.text = " / $temp_fahrenheit"
                bmp_temp_desc = array_weather_data[0].weather_image
                temp_description = array_weather_data[0].weatherSubDescription.trim { it <= ' ' }
                temp_humidity = array_weather_data[0].humidity.trim { it <= ' ' }
                temp_pressure = array_weather_data[0].pressure.trim { it <= ' ' }
                temp_wind_speed = array_weather_data[0].windSpeed.trim { it <= ' ' }
                temp_sunrise = array_weather_data[0].sunRise.trim { it <= ' ' }
                temp_sunset = array_weather_data[0].sunSet.trim { it <= ' ' }

                // These lines read the activity's raw fields, not the ForecastWeatherData entry,
                // so they show whatever the most recent parse left there.
                txt_lat!!.text = "Latitude: $lat"
                txt_long!!.text = "Longitude: $lon"
                txt_min!!.text = "Temp_min: $temp_min"
                txt_max!!.text = "Temp_max: $temp_max"
                // windSpeed and windDegree are the values as parsed from the response, in m/s and
                // degrees, not the converted text stored in ForecastWeatherData.
                txt_speed!!.text = "Speed: $windSpeed m/s"
                txt_deg!!.text = "In Degree: $windDegree deg"
                // The Bitmap was decoded in the response callback; here it is only attached.
                img_weather!!.setImageBitmap(bmp_temp_desc)


                //Temp Description...
                val temp_desc =
                    temp_description.substring(0, 1).uppercase(Locale.getDefault()) + temp_description.substring(
                        1
                    )
                // The first character is upper-cased with the default locale, e.g. "light rain"
                // becomes "Light rain".
                txt_weatherdesc!!.text = temp_desc
                txt_humidity!!.text = "Humidity: $temp_humidity"
                txt_pressure!!.text = "Pressure: $temp_pressure"
            }
        }
    }

    /**
     * activeNetworkInfo is null when there is no default network, which counts as offline; a
     * network that is still connecting counts as connected.
     */
    fun isNetworkConnected(): Boolean {
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }


    //***** AdMob consent and methods used to display Native or Interstitial Ads.... ******
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the ad decision is made again and ads reload each time the
        // screen returns to the front.
        AdMobConsent()
    }

    /**
     * Users with remove-ads and offline devices get the ad layout hidden; everyone else continues
     * to AdsProcess. The remove-ads flag defaults to false.
     */
    private fun AdMobConsent() {
        val isRemoveAdsUser = FastSave.getInstance()
            .getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)

        if (!isRemoveAdsUser) {
            if (EUGeneralClass.isOnline(this@WeatherActivity)) {
                AdsProcess()
            } else {
                HideViews()
            }
        } else {
            HideViews()
        }
    }

    /**
     * Only users flagged as Google Play Store users load ads; the flag defaults to false, so
     * without it the layout is hidden.
     */
    private fun AdsProcess() {
        val isGoogleUser = FastSave.getInstance()
            .getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)

        //Check if Google Play Store user then show or hide Ads.....
        if (isGoogleUser) {
            // Both loads start together and finish independently through their own callbacks.
            LoadAdMobNativeAd()
            LoadAdMobInterstitialAd()
        } else {
            HideViews()
        }
    }

    //Hide native Ad layout...
    private fun HideViews() {
        // The layout is looked up on each call because rel_native_ad is not assigned in onCreate.
        rel_native_ad = findViewById<RelativeLayout>(R.id.ad_layout)
        rel_native_ad!!.visibility = View.GONE
    }

    private fun LoadAdMobNativeAd() {
        // EUGeneralHelper.ad_mob_native_ad_id must be set by the time onResume runs; !! throws if
        // it is null.
        val builder = AdLoader.Builder(this@WeatherActivity, EUGeneralHelper.ad_mob_native_ad_id!!)

        // Runs for each native ad that loads. removeAllViews before addView keeps only the newest
        // ad in native_ad_layout, and inflating with a null parent lets the FrameLayout supply the
        // layout params.
        builder.forNativeAd { nativeAd ->
            val frameLayout = findViewById<FrameLayout>(R.id.native_ad_layout)
            val adView = layoutInflater.inflate(R.layout.layout_native_ad, null) as NativeAdView
            PopulateAdMobNativeAdView(nativeAd, adView)
            frameLayout.removeAllViews()
            frameLayout.addView(adView)
        }

        // Video creatives start muted.
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

        builder.withNativeAdOptions(adOptions)

        // A failed load does nothing, so native_ad_layout keeps whatever it held before.
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            }
        }).build()

        // A new AdRequest is built and kept on each call.
        native_ad_request = AdRequest.Builder().build()
        adLoader.loadAd(native_ad_request!!)
    }

    /**
     * Binds each asset view to its role on the NativeAdView and fills it from the ad. The casts
     * require the views in layout_native_ad to be the widget types used here, or a
     * ClassCastException is thrown.
     */
    private fun PopulateAdMobNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        ad_mob_native_ad = nativeAd
        val adHeadLine = adView.findViewById<View>(R.id.ad_headline)
        val adBody = adView.findViewById<View>(R.id.ad_body)
        val adCallToAction = adView.findViewById<View>(R.id.ad_call_to_action)
        val adAppIcon = adView.findViewById<View>(R.id.ad_app_icon)
        val adPrice = adView.findViewById<View>(R.id.ad_price)
        val adStars = adView.findViewById<View>(R.id.ad_stars)
        val adStore = adView.findViewById<View>(R.id.ad_store)
        val adAdvertiser = adView.findViewById<View>(R.id.ad_advertiser)

        // Registering the views through these setters lets the SDK attribute clicks and
        // impressions to the right assets.
        adView.iconView = adAppIcon
        adView.headlineView = adHeadLine
        adView.bodyView = adBody
        adView.starRatingView = adStars
        adView.priceView = adPrice
        adView.storeView = adStore
        adView.advertiserView = adAdvertiser
        adView.callToActionView = adCallToAction

        val adMediaView = adView.findViewById<MediaView>(R.id.ad_media)
        adView.mediaView = adMediaView


        (adHeadLine as TextView).text = nativeAd.headline
        (adBody as TextView).text = nativeAd.body
        (adCallToAction as Button).text = nativeAd.callToAction

        // A missing icon is collapsed with GONE, while the other optional assets below use
        // INVISIBLE and keep their space.
        if (nativeAd.icon == null) {
            adAppIcon.visibility = View.GONE
        } else {
            (adAppIcon as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
            adAppIcon.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adPrice.visibility = View.INVISIBLE
        } else {
            adPrice.visibility = View.VISIBLE
            (adPrice as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adStore.visibility = View.INVISIBLE
        } else {
            adStore.visibility = View.VISIBLE
            (adStore as TextView).text = nativeAd.store
        }

        if (nativeAd.starRating == null) {
            adStars.visibility = View.INVISIBLE
        } else {
            (adStars as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adStars.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adAdvertiser.visibility = View.INVISIBLE
        } else {
            (adAdvertiser as TextView).text = nativeAd.advertiser
            adAdvertiser.visibility = View.VISIBLE
        }

        // These run after the per-asset checks and override them. Body, store and price always end
        // GONE, and stars and advertiser always end VISIBLE, whatever the ad supplied.
        adBody.setVisibility(View.GONE)
        adStars.setVisibility(View.VISIBLE)
        adAdvertiser.setVisibility(View.VISIBLE)
        adStore.setVisibility(View.GONE)
        adPrice.setVisibility(View.GONE)

        // setNativeAd comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null until a native ad has loaded; destroy releases that ad.
        if (ad_mob_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...")
            ad_mob_native_ad!!.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        // The same release as onDestroy, run on every pause; the next onResume requests a new
        // native ad.
        if (ad_mob_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...")
            ad_mob_native_ad!!.destroy()
        }
    }


    private fun LoadAdMobInterstitialAd() {
        // The try covers a null ad id and any throw from the synchronous part of the load;
        // failures reported later arrive in onAdFailedToLoad.
        try {
            interstitial_adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this, EUGeneralHelper.ad_mob_interstitial_ad_id!!, interstitial_adRequest!!,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // ad_mob_interstitial stays null until an ad is loaded.
                        ad_mob_interstitial = interstitialAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Clearing on failure makes ShowAdMobInterstitialAd fall back to
                        // backScreen.
                        ad_mob_interstitial = null
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only a Google Play Store user without remove-ads reaches ShowAdMobInterstitialAd; every
     * other path goes straight to backScreen. Both flags default to false.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val isGoogleUser = FastSave.getInstance()
            .getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)
        //Check if Google Play Store user then show or hide Ads.....
        if (isGoogleUser) {
            val isRemoveAdsUser = FastSave.getInstance()
                .getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)

            if (!isRemoveAdsUser) {
                ShowAdMobInterstitialAd()
            } else {
                backScreen()
            }
        } else {
            backScreen()
        }
    }

    /**
     * The ad is shown only when one is loaded and the whole process is at least STARTED; in every
     * other case backScreen runs at once.
     */
    private fun ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            val isForeground = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(
                Lifecycle.State.STARTED
            )
            //check if app is in foreground...
            if (isForeground) {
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
            // The callback is attached before show, so dismissal of the ad can drive backScreen.
            ad_mob_interstitial!!.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        Log.e("TAG", "The ad was dismissed.")
                        // On this path, finishing waits until the user closes the ad.
                        backScreen()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.e("TAG", "The ad failed to show.")
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Cleared as soon as the ad appears, so the same interstitial is not shown
                        // twice; a new one is loaded on the next onResume.
                        ad_mob_interstitial = null
                        Log.e("TAG", "The ad was shown.")
                    }
                }
        }
        ad_mob_interstitial!!.show(this)
    }

    private fun backScreen() {
        // Sets the shared is_show_open_ad flag to true before the activity finishes.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        // Called after finish so the exit transition applies to this activity closing.
        AppConstants.overridePendingTransitionExit(this)
    }

    companion object {
        /**
         * Set in onCreate to the instance being created.
         */
        var weatherActivity: WeatherActivity? = null
    }
}
