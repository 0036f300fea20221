/*
 * Robolectric tests of the weather and forecast screens against the weather server AppHost starts
 * before each test. Expected text is derived from the same server answer, fetched again through
 * answer(), so the screen and the test must read it within one hour. Constant's weather URLs are
 * saved per test instance and restored in tearDown, since one test points them at its own server.
 */
package com.ixdetix.world.clock

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.world.clock.classes.Constant
import com.sun.net.httpserver.HttpServer

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLEncoder
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read when JUnit builds the instance for a test, before the test can change them.
     */
    private val urls = Constant.Openweb_weather_url to Constant.forecast_weather_url
    /**
     * Order matters: Celsius and Fahrenheit come first, and the first test drops those two to
     * compare the labelled readings.
     */
    private val readings = listOf(R.id.txt_cel, R.id.txt_fah, R.id.txt_weatherdesc, R.id.txt_lat, R.id.txt_long,
        R.id.txt_min, R.id.txt_max, R.id.txt_speed, R.id.txt_deg, R.id.txt_pressure, R.id.txt_humidity)

    @Before
    fun setUp() {
        AppHost.startWeatherServer()
        // The replacement's readings change on the hour: don't straddle it.
        val s = System.currentTimeMillis() / 1000 % 3600
        // s is seconds into the hour: at s = 3590 the sleep is 11 s, ending one second into the
        // next hour; only the last 14 seconds of an hour wait.
        if (s > 3585) Thread.sleep((3601 - s) * 1000)
    }

    @After
    fun tearDown() {
        Constant.Openweb_weather_url = urls.first
        Constant.forecast_weather_url = urls.second
    }

    private fun weather(city: String): WeatherActivity {
        val intent = Intent(app, WeatherActivity::class.java).putExtra("city", city)
            .putExtra("country", "United States").putExtra("timezone", "America/New_York")
        return (AppHost.launch(intent) as WeatherActivity).also { Screens.settle() }
    }

    /**
     * Puts the URL-encoded city, e.g. Zürich, into the query on the server's base URL; readText
     * throws on an error status, so it only serves known cities.
     */
    private fun answer(path: String, city: String) =
        URL(AppHost.weatherServer.baseUrl() + path + "?q=" + URLEncoder.encode(city, "UTF-8") + "&appid=x").readText()

    @Test
    fun weatherShowsTheConvertedReadingsAndMoreOpensTheForecast() {
        val a = weather("New York")
        val j = JSONObject(answer("weather", "New York"))
        val main = j.getJSONObject("main")
        val wind = j.getJSONObject("wind")
        // Kelvin to Celsius; the 0.051 tolerance allows one-decimal rounding, e.g. 300 K gives
        // 26.85 °C, shown as 26.9.
        val celsius = main.getDouble("temp") - 273.15
        assertEquals(celsius, Screens.text(a, R.id.txt_cel).trim().toDouble(), 0.051)
        val fah = Screens.text(a, R.id.txt_fah)
        assertTrue(fah, fah.startsWith(" / ") && fah.endsWith(" °F"))
        // Index 3 and length minus 3 cut the " / " prefix and the " °F" suffix; 26.85 °C gives
        // 80.33 °F, shown as 80.3.
        assertEquals(celsius * 9 / 5 + 32, fah.substring(3, fah.length - 3).toDouble(), 0.051)
        // windSpeed reads like "16.09 Kph N": the number before " Kph " and the compass point
        // after it.
        val (kph, direction) = a.array_weather_data[0].windSpeed.split(" Kph ")
        // The raw speed times 1.60934, within rounding to two decimals: 10 gives 16.0934, shown as
        // 16.09.
        assertEquals(wind.getDouble("speed") * 1.60934, kph.toDouble(), 0.0051)
        assertEquals(Constant.getWindDirection(wind.getString("deg")), direction)
        val description = j.getJSONArray("weather").getJSONObject(0).getString("description")
        val coord = j.getJSONObject("coord")
        assertEquals(listOf(description.replaceFirstChar { it.uppercase() },
            "Latitude: " + coord.getString("lat"), "Longitude: " + coord.getString("lon"),
            "Temp_min: " + main.getString("temp_min"), "Temp_max: " + main.getString("temp_max"),
            "Speed: " + wind.getString("speed") + " m/s", "In Degree: " + wind.getString("deg") + " deg",
            "Pressure: " + main.getString("pressure") + " hPa", "Humidity: " + main.getString("humidity") + " %",
            "Time Zone:(EST)"),
            readings.drop(2).plus(R.id.txt_timezone).map { Screens.text(a, it) })
        assertTrue((a.findViewById<ImageView>(R.id.img_weather).drawable as BitmapDrawable).bitmap != null)

        a.findViewById<ImageView>(R.id.btn_more).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(WeatherForecastActivity::class.java.name, next.component!!.className)
        assertEquals("New York", next.getStringExtra("city"))
    }

    @Test
    fun offlineOrUnknownCityLeavesTheReadingsEmpty() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        val offline = weather("New York")
        assertEquals("Check internet Connection!", ShadowToast.getTextOfLatestToast())
        shadowOf(cm).setActiveNetworkInfo(network)
        val unknown = weather("Atlantis")
        // Still one toast in all: the unknown city shows none of its own, only the offline one
        // counts.
        assertEquals(1, ShadowToast.shownToastCount())
        val status = URL(AppHost.weatherServer.baseUrl() + "weather?q=Atlantis&appid=x").openConnection() as HttpURLConnection
        // Confirms the server answers 404 for Atlantis, so the empty screen follows from that
        // status.
        assertEquals(404, status.responseCode)
        for (a in listOf(offline, unknown)) {
            assertEquals(readings.map { "" }, readings.map { Screens.text(a, it) })
            assertNull(a.findViewById<ImageView>(R.id.img_weather).drawable)
        }
    }

    @Test
    fun forecastListsTheChosenDaysEntries() {
        val intent = Intent(app, WeatherForecastActivity::class.java).putExtra("city", "Zürich")
        val f = AppHost.launch(intent) as WeatherForecastActivity
        Screens.settle()
        val list = JSONObject(answer("forecast", "Zürich")).getJSONArray("list")
        val days = (0L..4L).map { LocalDate.now().plusDays(it) }
        // Keeps entries whose dt_txt begins with the ISO yyyy-MM-dd form of the day, returning
        // their dt values in list order.
        fun dts(day: LocalDate) = (0 until list.length()).map { list.getJSONObject(it) }
            .filter { it.getString("dt_txt").startsWith(day.toString()) }.map { it.getString("dt") }
        // Card ids are looked up by name, since txt_date1 to txt_date5 are built from the index.
        fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)
        days.forEachIndexed { i, d ->
            assertEquals("%02d".format(d.dayOfMonth), Screens.text(f, id("txt_date${i + 1}")))
            assertEquals(d.month.getDisplayName(TextStyle.SHORT, Locale.getDefault()), Screens.text(f, id("txt_month${i + 1}")))
        }
        val rows = f.findViewById<RecyclerView>(R.id.forecast_recycler_view).adapter!!
        assertEquals(dts(days[0]), f.array_forecast_data_bydate.map { it.forcastDateTime })
        assertEquals(dts(days[0]).size, rows.itemCount)

        val card2 = f.findViewById<CardView>(R.id.card2)
        card2.performClick()
        assertTrue(dts(days[1]).isNotEmpty())
        assertEquals(dts(days[1]), f.array_forecast_data_bydate.map { it.forcastDateTime })
        assertEquals(dts(days[1]).size, rows.itemCount)
        assertEquals(app.getColor(R.color.green_card), card2.cardBackgroundColor.defaultColor)
        assertEquals(app.getColor(R.color.white), f.findViewById<CardView>(R.id.card1).cardBackgroundColor.defaultColor)
    }

    @Test
    fun conversionsAndWindDirections() {
        // Mode 1 gives Celsius, 0 Fahrenheit and 2 an empty string; whole results drop the
        // decimal, and 300 K gives 26.85, shown as 26.9.
        assertEquals(listOf("10 °C", "50 °F", "-10 °C", "14 °F", "26.9 °C", "80.3 °F", ""),
            listOf(283.15f to 1, 283.15f to 0, 263.15f to 1, 263.15f to 0, 300f to 1, 300f to 0, 300f to 2)
                .map { Constant.temperatureConversion(it.first, it.second) })
        // The input is taken as Mph: 0 multiplies by 1.60934, 1 keeps it, 2 multiplies by
        // 0.868976, 3 gives an empty string.
        assertEquals(listOf("16.09 Kph", "10 Mph", "8.69 Knot", ""), (0..3).map { Constant.speedConversion(10f, it) })
        // Each point spans 45° and a boundary falls to the lower sector: 22.5 is N, 23 NE, 337.5
        // NW; 350, 360, empty and null give N.
        val sectors = mapOf("0" to "N", "22.5" to "N", "23" to "NE", "67.5" to "NE", "80" to "E", "112.5" to "E",
            "135" to "SE", "180" to "S", "225" to "SW", "270" to "W", "315" to "NW", "337.5" to "NW",
            "350" to "N", "360" to "N", "" to "N", null to "N")
        assertEquals(sectors.values.toList(), sectors.keys.map { Constant.getWindDirection(it) })
    }

    @Test
    fun missingFieldsShowPlaceholdersAndTheDefaultIcon() {
        // The body lacks lat, temp_min, temp_max, deg, humidity, description and icon, each
        // expected to show as - or as the default picture.
        var body = """{"dt":1,"coord":{"lon":1.5},"main":{"temp":283.15,"pressure":1000},"wind":{"speed":10},
            "sys":{},"weather":[{"main":"Clouds"}]}""".toByteArray()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Answers every path with whatever body holds when the request arrives, so reassigning
        // body below changes the next answer.
        server.createContext("/") { ex -> ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
        server.start()
        try {
            Constant.Openweb_weather_url = "http://127.0.0.1:${server.address.port}/weather"
            val a = weather("New York")
            assertEquals(listOf("10 ", " / 50 °F", "-", "Latitude: -", "Longitude: 1.5", "Temp_min: -", "Temp_max: -",
                "Speed: 10 m/s", "In Degree: - deg", "Pressure: 1000 hPa", "Humidity: - %"),
                readings.map { Screens.text(a, it) })
            // A speed of 10 still converts, and a missing deg gives N, as the empty and null cases
            // do.
            assertEquals("16.09 Kph N", a.array_weather_data[0].windSpeed)
            val shown = (a.findViewById<ImageView>(R.id.img_weather).drawable as BitmapDrawable).bitmap
            assertTrue(shown.sameAs(BitmapFactory.decodeResource(a.resources, R.drawable.weather_default)))
            // Without the wind there is no speed to convert: the screen stays as it was.
            body = """{"dt":1,"main":{"temp":283.15}}""".toByteArray()
            val windless = weather("New York")
            assertEquals(readings.map { "" }, readings.map { Screens.text(windless, it) })
        } finally {
            server.stop(0)
        }
    }
}
