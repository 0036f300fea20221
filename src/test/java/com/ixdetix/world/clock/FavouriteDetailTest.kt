/*
 * Robolectric tests cover the favourites grid and a city's details screen: adding and removing a
 * favourite, clocks, date, sun times and currency icon in the city's zone, optional geocoder
 * details, one-time showcase overlays, the map's confirm dialogs and DbHelper's store. The device
 * zone is set to Etc/GMT+12 so a date taken from the device instead of the city's zone would show
 * up a day off. After each test, the default zone, the geocoder answer, Constant's selections and
 * the database singleton are all restored.
 */
package com.ixdetix.world.clock

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.location.Address
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextClock
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.appizona.yehiahd.fastsave.FastSave
import com.ixdetix.world.clock.classes.Constant
import com.ixdetix.world.clock.classes.city_class
import com.ixdetix.world.clock.classes.country_class
import com.ixdetix.world.clock.classes.fav_class
import com.ixdetix.world.clock.database.DbHelper
import com.ixdetix.world.clock.database.SQLiteDatabaseAccess
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator
import com.luckycatlabs.sunrisesunset.dto.Location

import me.toptas.fancyshowcase.FancyShowCaseView

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class FavouriteDetailTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read when the test instance is built, before setUp changes the default, so reset can put the
     * real zone back.
     */
    private val deviceZone = TimeZone.getDefault()

    /** Today in the city's zone. */
    private fun today(zone: String) = SimpleDateFormat("EEEE, dd MMMM").apply { timeZone = TimeZone.getTimeZone(zone) }.format(Date())

    /** A device a whole day behind Auckland. */
    @Before
    fun setUp() = TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"))

    @After
    fun reset() {
        TimeZone.setDefault(deviceZone)
        AnsweringGeocoder.answer = emptyList()
        Constant.is_fav_item = false
        Constant.selected_cityinfo = city_class()
        Constant.selected_countryinfo = country_class()
        Constant.selected_fav_cityinfo = fav_class()
        // Cleared by reflection so each test's details helper opens a new instance on its own
        // application.
        SQLiteDatabaseAccess::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Opens a city's details as the city list does: the row's city and the chosen country's currency in Constant. */
    private fun details(city: String, currency: String = "Indian Rupee"): CityDetailActivity {
        // The city row is read through its own open and close, so this helper leaves the singleton
        // closed before the activity starts.
        Constant.selected_cityinfo = SQLiteDatabaseAccess.getInstance(app).run { open(); GetCityInfo(city).also { close() } }
        // Only the currency is set here. Any country name the screen shows, such as India for
        // Mumbai, must therefore come from the city row.
        Constant.selected_countryinfo = country_class().apply { this.currency = currency }
        return AppHost.launch(Intent(app, CityDetailActivity::class.java)) as CityDetailActivity
    }

    private fun favourites(): Activity =
        AppHost.launch(Intent(app, FavoriteActivity::class.java)).also { Screens.settle(500) }

    /**
     * Showcase overlays are direct children of the window's decor view, so this list tells whether
     * a tour step is on screen.
     */
    private fun overlays(activity: Activity) = (activity.window.decorView as ViewGroup)
        .let { decor -> (0 until decor.childCount).map { decor.getChildAt(it) } }.filterIsInstance<FancyShowCaseView>()

    /**
     * Gives the resource id a drawable was inflated from, read through its shadow, or 0 when there
     * is no drawable. Backgrounds and currency icons are compared this way.
     */
    private fun resId(drawable: android.graphics.drawable.Drawable?) = drawable?.let { shadowOf(it).createdFromResId } ?: 0

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun emptyFavouritesShowHintAndShowcasePlusOnce() {
        val first = favourites()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.txt_hint).visibility)
        assertEquals(View.INVISIBLE, first.findViewById<View>(R.id.rv_fav_list).visibility)
        // The first visit shows exactly one overlay. Clicking it removes it and stores false under
        // the favourites key, so the second launch below shows none.
        overlays(first).single().performClick()
        assertTrue(overlays(first).isEmpty())
        assertFalse(FastSave.getInstance().getBoolean(EUGeneralHelper.FAVOURITE_SHOW_CASE_KEY, true))
        assertTrue(overlays(favourites()).isEmpty())
    }

    @Test
    fun cityAddedFromDetailsShowsInGridOpensItsDetailsAndIsRemovedAfterConfirm() {
        val added = details("Auckland", "New Zealand Dollar")
        added.btn_fav.performClick()
        // The button's background switches to the highlighted drawable as soon as it is clicked.
        assertEquals(R.drawable.fav_h_btn, resId(added.btn_fav.background))

        val favourites = favourites()
        val grid = favourites.findViewById<RecyclerView>(R.id.rv_fav_list)
        val shown = grid.adapter!!
        // The favourite saved on the details screen must appear after a pause and resume, before
        // the grid's rows are counted.
        Screens.comeBack(favourites)
        Screens.settle(500)
        assertEquals(1, shown.itemCount)
        // The grid has two columns, and with one favourite only one card is laid out.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(1, grid.childCount)
        val card = grid.getChildAt(0)
        assertEquals("Auckland", card.findViewById<TextView>(R.id.txt_city).text)
        assertEquals("Pacific/Auckland", card.findViewById<TextClock>(R.id.txt_time).timeZone)
        // Today in Auckland is at least a day ahead of the device date set in setUp, so this fails
        // if the card uses the device date.
        assertEquals(today("Pacific/Auckland"), card.findViewById<TextView>(R.id.txt_date).text)
        // A down and an up at the card's centre, with no movement, make a single tap on the first
        // row, which must open that city's saved details.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, card.x + card.width / 2, card.y + card.height / 2, 0))
        }

        val saved = Screens.next() as CityDetailActivity
        assertEquals("Auckland", Screens.text(saved, R.id.txt_city))
        assertEquals("Pacific/Auckland", saved.txt_time.timeZone)
        assertEquals(today("Pacific/Auckland"), Screens.text(saved, R.id.txt_date))
        assertEquals("New Zealand Dollar", Screens.text(saved, R.id.txt_currency))
        // New Zealand Dollar shows the US dollar icon, as the icon test below also expects for
        // Canadian Dollar.
        assertEquals(R.drawable.us_dollar, resId(saved.icon_currency.drawable))
        assertEquals(R.drawable.fav_h_btn, resId(saved.btn_fav.background))
        val db = DbHelper(app)
        // Each click asks for confirmation. The negative button keeps the city, and only the
        // positive one deletes it and resets the background.
        for (button in listOf(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE)) {
            saved.btn_fav.performClick()
            assertTrue(db.CheckFavouriteDetailExist("Auckland"))
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
            // The looper runs after each button so whatever the dialog posted has finished before
            // the next check.
            idle()
        }
        assertFalse(db.CheckFavouriteDetailExist("Auckland"))
        assertEquals(R.drawable.fav_btn, resId(saved.btn_fav.background))
    }

    @Test
    fun detailsShowTheCitysClocksSunCurrencyAndOpenItsWeather() {
        val city = details("Mumbai")
        assertEquals("Mumbai", Screens.text(city, R.id.txt_city))
        assertEquals("India", Screens.text(city, R.id.txt_country))
        assertEquals("Asia/Kolkata", city.txt_time.timeZone)
        assertEquals("Asia/Kolkata", city.analogClock.timeZone)
        assertEquals(today("Asia/Kolkata"), Screens.text(city, R.id.txt_date))
        // The expected times come from the same calculator with the city's coordinates and zone,
        // then get the AM and PM suffixes the screen adds.
        val sun = SunriseSunsetCalculator(Location(Constant.selected_cityinfo.city_lat, Constant.selected_cityinfo.city_long), "Asia/Kolkata")
        assertEquals(sun.getOfficialSunriseForDate(Calendar.getInstance()) + " AM", Screens.text(city, R.id.txt_sunrise_time))
        assertEquals(sun.getOfficialSunsetForDate(Calendar.getInstance()) + " PM", Screens.text(city, R.id.txt_sunset_time))
        assertEquals("Indian Rupee", Screens.text(city, R.id.txt_currency))
        assertEquals(R.drawable.indian_rupee, resId(city.icon_currency.drawable))
        // With no geocoder answer, the geo details stay hidden and the no-data label shows.
        assertEquals(View.GONE, city.layout_geo_info.visibility)
        assertEquals(View.VISIBLE, city.lbl_No_fetchdata.visibility)

        // An address with a country code and a postal code makes a second launch show the postal
        // code, the dialling code +91 and IN.
        AnsweringGeocoder.answer = listOf(Address(Locale.US).apply { countryCode = "IN"; postalCode = "400001" })
        val located = details("Mumbai")
        assertEquals(listOf("400001", "+91", "IN"),
            listOf(R.id.txt_pin_code, R.id.txt_phone_code, R.id.txt_country_code).map { Screens.text(located, it) })
        assertEquals(View.VISIBLE, located.layout_geo_info.visibility)
        assertEquals(View.GONE, located.lbl_No_fetchdata.visibility)

        // The first, unlocated screen opens the weather screen and passes city, country and zone
        // as string extras.
        city.btn_weather.performClick()
        val weather = shadowOf(city).nextStartedActivity
        assertEquals(WeatherActivity::class.java.name, weather.component!!.className)
        assertEquals(listOf("Mumbai", "India", "Asia/Kolkata"), listOf("city", "country", "timezone").map { weather.getStringExtra(it) })
    }

    @Test
    fun showcaseTourRunsToTheEndAndMapAsksToOpenMaps() {
        val city = details("Tokyo", "Japanese Yen")
        // The looper runs first because the tour is expected to be on screen only after that.
        idle()
        // Three taps with idle between them step through the tour. After the third no overlay is
        // left and the key is stored as false.
        repeat(3) { overlays(city).single().performClick(); idle() }
        assertTrue(overlays(city).isEmpty())
        assertFalse(FastSave.getInstance().getBoolean(EUGeneralHelper.CITY_DETAIL_SHOW_CASE_KEY, true))

        // The strip and the map each open their own confirm dialog. The strip's dialog is closed
        // with No before the map is touched.
        city.view_click.performClick()
        val fromStrip = ShadowDialog.getLatestDialog()
        assertEquals("Open in Google Maps?", fromStrip.findViewById<TextView>(R.id.dialog_conform_txt_header).text)
        fromStrip.findViewById<View>(R.id.dialog_conform_btn_no).performClick()
        // The touch is sent to the map fragment's parent view. A new dialog with the confirm
        // header must then show, separate from the strip's.
        val map = city.supportFragmentManager.findFragmentById(R.id.mapView) as StaticMapFragment
        (map.view!!.parent as View).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        val fromMap = ShadowDialog.getLatestDialog()
        assertNotSame(fromStrip, fromMap)
        assertTrue(fromMap.isShowing && fromMap.findViewById<View>(R.id.dialog_conform_txt_header) != null)
    }

    @Test
    fun favouriteStoreKeepsNamesUniqueDeletesOneAndMatchesExactly() {
        val db = DbHelper(app)
        // Adding Paris twice keeps a single row in insertion order. Lookups match the whole name
        // with its case, and deleting removes only the named city.
        for (name in listOf("Paris", "Paris", "London")) db.AddFavCityData(fav_class().apply { fav_City_name = name })
        assertEquals(listOf("Paris", "London"), db.GetCityDetail().map { it.fav_City_name })
        assertFalse(db.CheckFavouriteDetailExist("paris"))
        assertFalse(db.CheckFavouriteDetailExist("Pari"))
        db.deleteFavourite("Paris")
        assertEquals(listOf("London"), db.GetCityDetail().map { it.fav_City_name })
    }

    @Test
    fun currencyNamesPickTheirIcons() {
        val icons = mapOf("US Dollar" to R.drawable.us_dollar, "Canadian Dollar" to R.drawable.us_dollar,
            "Philippine Peso" to R.drawable.philippine_peso, "Danish Krone" to R.drawable.danish_krone,
            "Swiss Franc" to R.drawable.swiss_franc, "Venezuelan Bolívar" to 0)
        // Each currency is shown through a new Kabul details screen. A currency with no icon of
        // its own leaves no drawable, which is read as 0.
        assertEquals(icons, icons.mapValues { resId(details("Kabul", it.key).icon_currency.drawable) })
    }
}
