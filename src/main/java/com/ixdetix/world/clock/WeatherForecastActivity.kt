/*
 * Shows a day-by-day weather forecast for the city passed in the intent extra "city", with five
 * selectable day cards for today and the next four days. onCreate must run initview before
 * initobjects and initlistener, because the later steps fill and listen on the views and adapter
 * that initview creates. GetForecastWeather fetches the forecast once with Volley and parses every
 * entry of the JSON "list" into ForecastWeatherData, held in array_forecast_data. setforcast
 * copies the entries whose forecast_date equals selected_datetime into array_forecast_data_bydate,
 * which the RecyclerView adapter displays. Each card click changes selected_datetime and reruns
 * that filter, and every onResume decides whether to load a banner ad into ad_layout or hide it.
 */
package com.ixdetix.world.clock

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixdetix.world.clock.adapter.ForecastRecyclerAdapter
import com.ixdetix.world.clock.classes.Constant
import com.ixdetix.world.clock.classes.ForecastWeatherData
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.kaopiz.kprogresshud.KProgressHUD

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

class WeatherForecastActivity : AppCompatActivity() {
    companion object{
        /**
         * Set to the current instance in onCreate, so other code can reach this activity through
         * the companion object.
         */
        var weatherForecastActivity: WeatherForecastActivity? = null
    }
    var animatedView: View? = null
    lateinit var rel_ad_layout : RelativeLayout
    lateinit var banner_adRequest: AdRequest
    lateinit var txt_city: TextView
    lateinit var btn_back: ImageView
    /**
     * The txt_date, txt_month and txt_year views come in sets of five; the suffix is the card
     * position, and position 1 is today.
     */
    lateinit var txt_date1: TextView
    lateinit var txt_date2: TextView
    lateinit var txt_date3: TextView
    lateinit var txt_date4: TextView
    lateinit var txt_date5: TextView
    lateinit var txt_month1: TextView
    lateinit var txt_month2: TextView
    lateinit var txt_month3: TextView
    lateinit var txt_month4: TextView
    lateinit var txt_month5: TextView
    lateinit var txt_year1: TextView
    lateinit var txt_year2: TextView
    lateinit var txt_year3: TextView
    lateinit var txt_year4: TextView
    lateinit var txt_year5: TextView
    /**
     * Filled once in initobjects as five consecutive days starting now; the card listeners format
     * them to pick which day's entries setforcast shows.
     */
    var today: Date? = null
    var secondday: Date? = null
    var thirdday: Date? = null
    var fourthday: Date? = null
    var fifthday: Date? = null
    /**
     * These formatters are created with the default locale, so month names and the AM/PM marker
     * follow the device language.
     */
    val dateformate = SimpleDateFormat("dd")
    val monthformate = SimpleDateFormat("MMM")
    val yearformate = SimpleDateFormat("yyyy")
    /**
     * Must produce the same text as the "dd-MMM-yyyy" pattern used for forecast_date in
     * GetForecastWeather, because setforcast compares the two strings for equality and a mismatch
     * would leave every day empty.
     */
    val comparedateformate = SimpleDateFormat("dd-MMM-yyyy")
    var hud: KProgressHUD? = null
    var city: String? = null
    /**
     * The fields from here to sunset are scratch values that GetForecastWeather overwrites for
     * each list entry. If an entry has no "main" or no "wind" object, the matching fields keep the
     * previous entry's values, or "" for the first entry.
     */
    var date_time: String = ""
    var forecast_date: String = ""
    var forecast_time: String = ""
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
     * Day key in "dd-MMM-yyyy" form that selects which entries setforcast shows; it starts as
     * today and changes on each card click.
     */
    var selected_datetime: String = ""
    var forecast_data: ForecastWeatherData? = null
    /**
     * Every parsed forecast entry, in the order the response lists them.
     */
    var array_forecast_data: ArrayList<ForecastWeatherData> = ArrayList()
    /**
     * Handed to the adapter by reference in initview, so setforcast must clear and refill this
     * same list object for the adapter to see the change.
     */
    var array_forecast_data_bydate: ArrayList<ForecastWeatherData> = ArrayList()
    var forecast_recycler_view: RecyclerView? = null
    var forecast_recycler_adapter: ForecastRecyclerAdapter? = null
    lateinit var card1: CardView
    lateinit var card2: CardView
    lateinit var card3: CardView
    lateinit var card4: CardView
    lateinit var card5: CardView
    /**
     * Order matters: views and adapter first, then texts and colours, then listeners. The fetch
     * runs only when EUGeneralClass reports the device online; otherwise a toast is shown and both
     * lists stay empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter transition is applied before the layout is set.
        AppConstants.overridePendingTransitionEnter(this@WeatherForecastActivity)
        setContentView(R.layout.activity_forcast_day)
        weatherForecastActivity = this
        initview()
        initobjects()
        initlistener()
        if(EUGeneralClass.isOnline(this@WeatherForecastActivity)){
            GetForecastWeather()
        }else{
            EUGeneralClass.ShowErrorToast(this@WeatherForecastActivity,"Check internet Connection!")
        }
    }

    private fun initview() {
        txt_city = findViewById(R.id.txt_city)
        btn_back = findViewById(R.id.btn_back)
        txt_date1 = findViewById(R.id.txt_date1)
        txt_date2 = findViewById(R.id.txt_date2)
        txt_date3 = findViewById(R.id.txt_date3)
        txt_date4 = findViewById(R.id.txt_date4)
        txt_date5 = findViewById(R.id.txt_date5)
        txt_month1 = findViewById(R.id.txt_month1)
        txt_month2 = findViewById(R.id.txt_month2)
        txt_month3 = findViewById(R.id.txt_month3)
        txt_month4 = findViewById(R.id.txt_month4)
        txt_month5 = findViewById(R.id.txt_month5)
        txt_year1 = findViewById(R.id.txt_year1)
        txt_year2 = findViewById(R.id.txt_year2)
        txt_year3 = findViewById(R.id.txt_year3)
        txt_year4 = findViewById(R.id.txt_year4)
        txt_year5 = findViewById(R.id.txt_year5)
        card1 = findViewById(R.id.card1)
        card2 = findViewById(R.id.card2)
        card3 = findViewById(R.id.card3)
        card4 = findViewById(R.id.card4)
        card5 = findViewById(R.id.card5)
        forecast_recycler_view = findViewById(R.id.forecast_recycler_view)
        val layoutmanager = LinearLayoutManager(this@WeatherForecastActivity)
        layoutmanager.orientation = RecyclerView.VERTICAL
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip a full relayout when the list is refilled.
        forecast_recycler_view!!.setHasFixedSize(true)
        forecast_recycler_view!!.layoutManager = layoutmanager
        // The adapter is built over the filtered list, which is empty until setforcast runs.
        forecast_recycler_adapter = ForecastRecyclerAdapter(this@WeatherForecastActivity, array_forecast_data_bydate)
        forecast_recycler_view!!.adapter = forecast_recycler_adapter
    }

    private fun initobjects() {
        // May be null if the extra is missing. GetForecastWeather dereferences it with !!, so the
        // caller is expected to supply it.
        city = this.intent.getStringExtra("city")
        // The progress dialog is configured here but shown only when GetForecastWeather enqueues
        // its request; being cancellable, the user can dismiss it before the response arrives.
        hud = KProgressHUD.create(this@WeatherForecastActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
        // One Calendar is advanced a day at a time, so the five dates are consecutive. Adding to
        // DAY_OF_YEAR rolls over month and year ends: one day after the last day of a year gives
        // the first day of the next year.
        val calendar =Calendar.getInstance()
        today = calendar.time

        calendar.add(Calendar.DAY_OF_YEAR, +1)
        secondday = calendar.time

        calendar.add(Calendar.DAY_OF_YEAR, +1)
        thirdday = calendar.time

        calendar.add(Calendar.DAY_OF_YEAR, +1)
        fourthday = calendar.time

        calendar.add(Calendar.DAY_OF_YEAR, +1)
        fifthday = calendar.time

        // Each card shows its day as three parts: the day of month, the short month name and the
        // four-digit year.
        txt_city.text = city
        txt_date1.text = dateformate.format(today)
        txt_date2.text = dateformate.format(secondday)
        txt_date3.text = dateformate.format(thirdday)
        txt_date4.text = dateformate.format(fourthday)
        txt_date5.text = dateformate.format(fifthday)
        txt_month1.text = monthformate.format(today)
        txt_month2.text = monthformate.format(secondday)
        txt_month3.text = monthformate.format(thirdday)
        txt_month4.text = monthformate.format(fourthday)
        txt_month5.text = monthformate.format(fifthday)
        txt_year1.text = yearformate.format(today)
        txt_year2.text = yearformate.format(secondday)
        txt_year3.text = yearformate.format(thirdday)
        txt_year4.text = yearformate.format(fourthday)
        txt_year5.text = yearformate.format(fifthday)
        // Today is selected at start, matching card1 being highlighted below.
        selected_datetime = comparedateformate.format(today)
        // Highlight scheme, repeated in every card listener: the selected card gets a green_card
        // background with white date, month and year text, while the others get white backgrounds,
        // green_card dates and black_text_color months and years.
        card1.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
        card2.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
        card3.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
        card4.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
        card5.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))

        txt_date1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
        txt_date2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
        txt_date3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
        txt_date4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
        txt_date5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))

        txt_month1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
        txt_month2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
        txt_month3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
        txt_month4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
        txt_month5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))

        txt_year1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
        txt_year2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
        txt_year3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
        txt_year4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
        txt_year5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))

    }

    /**
     * Each card listener sets selected_datetime from its day, calls setforcast and repaints all
     * five cards with the selected one highlighted. A click before the response arrives shows an
     * empty list, because array_forecast_data is still empty.
     */
    private fun initlistener() {
        btn_back.setOnClickListener {
            // Routed through onBackPressed, so the on-screen back button and the system back key
            // both end in backScreen.
            onBackPressed()
        }
        card1.setOnClickListener {
            selected_datetime = comparedateformate.format(today)
            setforcast()
            card1.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            card2.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card3.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card4.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card5.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))

            txt_date1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            txt_date2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))

            txt_month1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            txt_month2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))

            txt_year1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            txt_year2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
        }
        // Same as card1 but selects the second day (tomorrow).
        card2.setOnClickListener {
            selected_datetime = comparedateformate.format(secondday)
            setforcast()
            card1.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card2.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            card3.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card4.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card5.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))

            txt_date1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            txt_date3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))

            txt_month1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            txt_month3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))

            txt_year1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            txt_year3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
        }
        // Selects the third day and highlights card3.
        card3.setOnClickListener {
            selected_datetime = comparedateformate.format(thirdday)
            setforcast()
            card1.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card2.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card3.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            card4.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card5.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))

            txt_date1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            txt_date4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))

            txt_month1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            txt_month4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))

            txt_year1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            txt_year4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
        }
        // Selects the fourth day and highlights card4.
        card4.setOnClickListener {
            selected_datetime = comparedateformate.format(fourthday)
            setforcast()
            card1.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card2.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card3.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card4.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            card5.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))

            txt_date1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            txt_date5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))

            txt_month1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            txt_month5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))

            txt_year1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            txt_year5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
        }
        // Selects the fifth and last day and highlights card5.
        card5.setOnClickListener {
            selected_datetime = comparedateformate.format(fifthday)
            setforcast()
            card1.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card2.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card3.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card4.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
            card5.setCardBackgroundColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))

            txt_date1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.green_card))
            txt_date5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))

            txt_month1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_month5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))

            txt_year1.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year2.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year3.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year4.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.black_text_color))
            txt_year5.setTextColor(ContextCompat.getColor(this@WeatherForecastActivity, R.color.white))
        }
    }

    /**
     * Builds a new request queue per call and sends one GET request. Volley delivers the response
     * or error listener on the main thread after this method returns, so both listeners may update
     * the lists, the dialog and the adapter directly.
     */
    private fun GetForecastWeather() {
        val queue = Volley.newRequestQueue(this)
        // The city is trimmed and then form-URL-encoded as UTF-8, so a space inside the name
        // becomes "+" in the query, and the app id is appended as the appid parameter.
        val urlforecastData = Constant.forecast_weather_url + "?q=" + URLEncoder.encode(city!!.trim(), "UTF-8") + "&appid=" + Constant.Openweb_weather_app_id.trim()
        val stringRequest = StringRequest(Request.Method.GET, urlforecastData, Response.Listener { response ->
            // One request per queue: its threads are stopped once it is answered.
            queue.stop()
            // The body must be a JSON object with a "list" array; each element of that array is
            // one forecast entry.
            val jsonObj = JSONObject(response)
            val jsonarray_list = jsonObj.getJSONArray("list")
            // An empty list only closes the dialog. setforcast is not called, so the day list
            // stays empty.
            if (jsonarray_list.length() > 0) {
                for (k in 0 until jsonarray_list.length()) {
                    val j_obj_list = jsonarray_list.optJSONObject(k)
                    // A fresh object per entry, so each item added to array_forecast_data is a
                    // separate instance.
                    forecast_data = ForecastWeatherData()
                    // dt_txt is read as a 24-hour "yyyy-MM-dd HH:mm:ss" text and reformatted three
                    // ways. With an English locale, an hour of 15 becomes a forecast_time of
                    // "03:00:00 PM", while forecast_date keeps only the day in dd-MMM-yyyy form,
                    // the key that setforcast matches against.
                    date_time = j_obj_list.getString("dt_txt")
                    var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    var parsedDate: Date? = sdf.parse(date_time)
                    sdf = SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aaa")
                    date_time = sdf.format(parsedDate)
                    sdf = SimpleDateFormat("dd-MMM-yyyy")
                    forecast_date = sdf.format(parsedDate)
                    sdf = SimpleDateFormat("hh:mm:ss aaa")
                    forecast_time = sdf.format(parsedDate)
                    // The raw "dt" value is kept unchanged as forcastDateTime alongside the
                    // formatted texts.
                    val forecastDateData = j_obj_list.getString("dt")
                    // Inside "main", each missing key is stored as "-" instead of failing.
                    if (j_obj_list.has("main")) {
                        val j_obj_main = j_obj_list.getJSONObject("main")
                        if (j_obj_main.has("temp")) {
                            temperature = j_obj_main.getString("temp")
                        } else {
                            temperature = "-"
                        }
                        if (j_obj_main.has("pressure")) {
                            pressure = j_obj_main.getString("pressure")
                        } else {
                            pressure = "-"
                        }
                        if (j_obj_main.has("humidity")) {
                            humidity = j_obj_main.getString("humidity")
                        } else {
                            humidity = "-"
                        }
                    }
                    if (j_obj_list.has("wind")) {
                        val j_obj_wind = j_obj_list.getJSONObject("wind")
                        if (j_obj_wind.has("speed")) {
                            windSpeed = j_obj_wind.getString("speed")
                        } else {
                            windSpeed = "-"
                        }
                        // A missing wind direction becomes "0", not "-", before it is passed to
                        // Constant.getWindDirection.
                        if (j_obj_wind.has("deg")) {
                            windDegree = j_obj_wind.getString("deg")
                        } else {
                            windDegree = "0"
                        }
                    }
                    if (j_obj_list.has("sys")) {
                        val j_obj_sys = j_obj_list.getJSONObject("sys")

                    }
                    // Every element of the "weather" array overwrites the same three fields, so
                    // when there are several, the last element's main text, description and icon
                    // are the ones kept.
                    if (j_obj_list.has("weather")) {
                        val jsonarraydata = j_obj_list.getJSONArray("weather")
                        if (jsonarraydata != null) {
                            for (i in 0 until jsonarraydata.length()) {
                                val j_weather = jsonarraydata.optJSONObject(i)
                                // Weather Main key
                                if (j_weather.has("main")) {
                                    weather_main_desc = j_weather.getString("main")
                                    weather_main_desc = weather_main_desc.trim()
                                } else {
                                    weather_main_desc = "-"
                                }
                                // Weather Description key
                                if (j_weather.has("description")) {
                                    weather_sub_desc = j_weather.getString("description")
                                    weather_sub_desc = weather_sub_desc.trim()
                                } else {
                                    weather_sub_desc = "-"
                                }
                                // Weather Icon key
                                if (j_weather.has("icon")) {
                                    weather_icon = j_weather.getString("icon")
                                    weather_icon = weather_icon.trim()
                                } else {
                                    weather_icon = "-"
                                }
                            }
                        }
                    }
                    // The wind text is the converted speed, a space, then the direction that
                    // Constant.getWindDirection derives from the degree string.
                    val windSpeedtemp = Constant.speedConversion(windSpeed.toFloat(), 0) + " " + Constant.getWindDirection(windDegree)
                    // The same temperature string is converted twice, with mode 1 stored as
                    // celsius and mode 0 as fahrenheit.
                    val celsius = Constant.temperatureConversion(temperature.trim().toFloat(), 1)
                    val farenhiet = Constant.temperatureConversion(temperature.trim().toFloat(), 0)
                    val mainDesc = weather_main_desc.trim()
                    // Units are appended here, so ForecastWeatherData holds display strings such
                    // as "1012 hPa" and "80 %", not numbers.
                    val mainpressure = pressure.trim() + " hPa"
                    val mainhumidity = humidity.trim() + " %"
                    val iconImagedata = weather_icon.trim()
                    // Each icon code from the response maps to a bundled drawable, in day and
                    // night variants. Any other code, including the "-" used when no icon is
                    // present, falls back to weather_default, and a new bitmap is decoded for
                    // every entry.
                    val iconimage: Bitmap = when (iconImagedata) {
                        "01d" -> BitmapFactory.decodeResource(resources, R.drawable.one_d)
                        "01n" -> BitmapFactory.decodeResource(resources, R.drawable.one_n)
                        "02d" -> BitmapFactory.decodeResource(resources, R.drawable.two_d)
                        "02n" -> BitmapFactory.decodeResource(resources, R.drawable.two_n)
                        "03d" -> BitmapFactory.decodeResource(resources, R.drawable.three_d)
                        "03n" -> BitmapFactory.decodeResource(resources, R.drawable.three_n)
                        "04d" -> BitmapFactory.decodeResource(resources, R.drawable.four_d)
                        "04n" -> BitmapFactory.decodeResource(resources, R.drawable.four_n)
                        "09d" -> BitmapFactory.decodeResource(resources, R.drawable.nine_d)
                        "09n" -> BitmapFactory.decodeResource(resources, R.drawable.nine_n)
                        "10d" -> BitmapFactory.decodeResource(resources, R.drawable.ten_d)
                        "10n" -> BitmapFactory.decodeResource(resources, R.drawable.ten_n)
                        "11d" -> BitmapFactory.decodeResource(resources, R.drawable.leven_d)
                        "11n" -> BitmapFactory.decodeResource(resources, R.drawable.leven_n)
                        "13d" -> BitmapFactory.decodeResource(resources, R.drawable.thirteen_d)
                        "13n" -> BitmapFactory.decodeResource(resources, R.drawable.thirteen_n)
                        "50d" -> BitmapFactory.decodeResource(resources, R.drawable.fifty_d)
                        "50n" -> BitmapFactory.decodeResource(resources, R.drawable.fifty_n)
                        else -> BitmapFactory.decodeResource(resources, R.drawable.weather_default)
                    }
                    // All stored strings are trimmed again. sunRise and sunSet are always set to
                    // "" because no sunrise or sunset values are read from the entries.
                    forecast_data!!.date_time = date_time.trim()
                    forecast_data!!.forecast_date = forecast_date.trim()
                    forecast_data!!.forecast_time = forecast_time.trim()
                    forecast_data!!.forcastDateTime = forecastDateData.trim()
                    forecast_data!!.weatherMainDescription = mainDesc.trim()
                    forecast_data!!.weatherSubDescription = weather_sub_desc.trim()
                    forecast_data!!.weatherIcon = weather_icon.trim()
                    forecast_data!!.temperature_celsius = celsius.trim()
                    forecast_data!!.temperature_fahrenhiet = farenhiet.trim()
                    forecast_data!!.humidity = mainhumidity.trim()
                    forecast_data!!.pressure = mainpressure.trim()
                    forecast_data!!.windSpeed = windSpeedtemp.trim()
                    forecast_data!!.windDegree = windDegree.trim()
                    forecast_data!!.sunRise = ""
                    forecast_data!!.sunSet = ""
                    forecast_data!!.weather_image = iconimage
                    // Entries are appended in response order, so each filtered day keeps the order
                    // the service sent them in.
                    array_forecast_data.add(forecast_data!!)
                }
                // After the loop the dialog is closed and the current selection is shown: today,
                // unless a card was clicked while the request was pending.
                hud!!.dismiss()
                setforcast()
            } else {
                hud!!.dismiss()
            }
        }, Response.ErrorListener { error ->
            queue.stop()
            // On a network or HTTP error, only a log line is written and the dialog is closed; the
            // lists stay empty and no message is shown.
            Log.e("error", "error")
            hud!!.dismiss()
        })
        // The request is enqueued before the dialog is shown. Because the response arrives later
        // on the main thread, the show call runs before either listener's dismiss.
        queue.add(stringRequest)
        hud!!.show()
    }

    /**
     * Rebuilds the shown list from all entries by exact string match. With selected_datetime in
     * the same "dd-MMM-yyyy" form as forecast_date, every entry for that day is kept; other days
     * are dropped, and a day with no entries yields an empty list.
     */
    private fun setforcast() {
        array_forecast_data_bydate.clear()
        for (i in 0 until array_forecast_data.size) {
            if (array_forecast_data[i].forecast_date.equals(selected_datetime)) {
                array_forecast_data_bydate.add(array_forecast_data[i])
            }
        }
        // A full data-set refresh, since the list contents are replaced wholesale instead of by
        // known positions.
        forecast_recycler_adapter!!.notifyDataSetChanged()
    }

    /**
     * The ad check runs on every resume, not just the first, so a change to the remove-ads flag or
     * to connectivity takes effect when the user comes back. runOnUiThread runs the block at once
     * here, because onResume is already on the main thread.
     */
    override fun onResume() {
        super.onResume()
        runOnUiThread {
            AdMobConsent()
        }
    }

    /**
     * A banner is attempted only when the remove-ads flag in FastSave is false and the device is
     * online. In every other case ad_layout is hidden.
     */
    private fun AdMobConsent(){
        val  remove_ads_key = FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)
        if(!remove_ads_key){
            if(EUGeneralClass.isOnline(this@WeatherForecastActivity)){
                AdsProcess()
            }else{
                HideViews()
            }
        }else{
            HideViews()
        }
    }

    /**
     * Even when ads are allowed, the banner loads only if the GOOGLE_PLAY_STORE_USER_KEY flag is
     * set; otherwise the ad area is hidden.
     */
    private fun AdsProcess() {
        val  isGoogleUser = FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)
        if(isGoogleUser){
            LoadAdMobBannerAd()
        }else{
            HideViews()
        }
    }

    private fun HideViews(){
        // Also assigns the lateinit rel_ad_layout, which is first set here or in
        // LoadAdMobBannerAd, whichever runs first.
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout.visibility = View.GONE
    }

    /**
     * Creates a new AdView sized by adSize, makes ad_layout visible and puts the view in it, in
     * place of the banner from an earlier resume, which is destroyed.
     */
    private fun LoadAdMobBannerAd(){
        // A fresh request is built for each load, so each resume asks the ad service for a new
        // banner.
        banner_adRequest = AdRequest.Builder().build()
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout.visibility = View.VISIBLE
        (rel_ad_layout.getChildAt(0) as? AdView)?.destroy()
        // Clears the container after the old banner is destroyed, so only the new AdView remains
        // as child 0 for the next resume to find.
        rel_ad_layout.removeAllViews()
        val adView = AdView(this)
        adView.setAdSize(adSize)
        // The banner ad unit id must already be set in EUGeneralHelper, since !! throws if it is
        // null.
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id!!)
        adView.loadAd(banner_adRequest)
        rel_ad_layout.addView(adView)
    }

    /**
     * Recomputed on each access from the current screen width in dp, so a banner loaded after
     * rotation is sized for the new orientation.
     */
    private val adSize: AdSize
        get() {
            val screenWidthDp = resources.configuration.screenWidthDp
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, screenWidthDp)
        }
    /**
     * Both the system back action and btn_back go through backScreen.
     */
    override fun onBackPressed() {
       backScreen()
    }

    private fun backScreen() {
        // The shared flag is set before the activity finishes, and the exit transition is applied
        // right after finish so it animates this close.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        AppConstants.overridePendingTransitionExit(this@WeatherForecastActivity)
    }
}
