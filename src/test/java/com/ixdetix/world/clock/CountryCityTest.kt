/*
 * Robolectric tests walk from favourites to the country list, the city list and a city's details.
 * They check every country row against country.json and the bundled city database. They also check
 * the search filter with unmatched, empty, null and mixed-case queries. A second test opens the
 * copied city database by itself. Constant and the database singleton keep state between tests, so
 * reset clears both after each one.
 */
package com.ixdetix.world.clock

import android.content.Intent
import android.database.DatabaseUtils
import android.view.View
import android.widget.SearchView

import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.world.clock.adapter.CityListAdapter
import com.ixdetix.world.clock.adapter.CountryListAdapter
import com.ixdetix.world.clock.classes.Constant
import com.ixdetix.world.clock.classes.city_class
import com.ixdetix.world.clock.classes.country_class
import com.ixdetix.world.clock.database.SQLiteCopyContent
import com.ixdetix.world.clock.database.SQLiteDatabaseAccess
import com.ixdetix.world.clock.database.SQliteDatabaseOpenHelper

import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CountryCityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        Constant.selected_countryinfo = country_class()
        Constant.selected_cityinfo = city_class()
        // The singleton's field is nulled by reflection so the next test builds a new instance on
        // its own application instead of reusing this test's one.
        SQLiteDatabaseAccess::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun search(activity: android.app.Activity, query: String) {
        activity.findViewById<SearchView>(R.id.edt_search).setQuery(query, false)
        // The looper runs for a while after setQuery so the adapter shows the filtered rows before
        // the test counts them.
        Screens.settle(300)
    }

    @Test
    fun countriesPairWithOwnCityAndSearchLeadsToCityDetails() {
        val favourites = AppHost.launch(Intent(app, FavoriteActivity::class.java))
        favourites.findViewById<View>(R.id.btn_country_add).performClick()
        val countries = Screens.next()
        Screens.settle(1000)
        val list = countries.findViewById<RecyclerView>(R.id.list_country)
        val adapter = list.adapter as CountryListAdapter
        val json = JSONArray(app.assets.open("country.json").reader().readText())
        val db = SQLiteDatabaseAccess.getInstance(app).apply { open() }
        // Counted before any search so the city list can later be compared with this number, both
        // unfiltered and after a cleared filter.
        val indianCities = db.GetCityByCountry("India").size
        assertEquals(json.length(), adapter.itemCount)
        val row = adapter.createViewHolder(list, 0)
        for (i in 0 until json.length()) {
            adapter.bindViewHolder(row, i)
            val country = json.getJSONObject(i).getString("name")
            assertEquals(country, row.txt_country.text)
            // Each row's zone text starts with its paired city's name and an opening bracket. That
            // lets the test pick the city out of the country's rows, and the row clock must use
            // that city's zone.
            val city = db.GetCityByCountry(country).find { row.txt_timezone.text.startsWith(it.cityname + "(") }
            assertNotNull("${row.txt_timezone.text} in $country", city)
            assertEquals(city!!.timezone, row.txt_time.timeZone)
        }

        // An unmatched query empties the list, and the hint stays hidden even when nothing
        // matches.
        search(countries, "qqq")
        assertEquals(0, adapter.itemCount)
        assertEquals(View.GONE, countries.findViewById<View>(R.id.txt_hint).visibility)
        search(countries, "")
        assertEquals(json.length(), adapter.itemCount)
        search(countries, "qqq")
        // A null constraint sent through the adapter's own filter brings back the full list, just
        // as an empty query does.
        adapter.getFilter().filter(null)
        Screens.settle(300)
        assertEquals(json.length(), adapter.itemCount)
        // Upper case still finds exactly one country, so matching ignores case.
        search(countries, "INDIA")
        assertEquals(1, adapter.itemCount)
        Screens.clickRow(list, 0)

        val cities = Screens.next()
        Screens.settle(1000)
        val cityList = cities.findViewById<RecyclerView>(R.id.list_city)
        assertEquals(indianCities, cityList.adapter!!.itemCount)
        search(cities, "dElHi")
        // Mixed case matches both Delhi names in this order. The rows are bound by hand because
        // nothing has laid the list out yet.
        assertEquals(listOf("Delhi", "New Delhi"), (0..1).map {
            val row = (cityList.adapter as CityListAdapter).createViewHolder(cityList, 0)
            cityList.adapter!!.bindViewHolder(row, it)
            row.txt_city.text.toString()
        })
        search(cities, "")
        assertEquals(indianCities, cityList.adapter!!.itemCount)
        search(cities, "qqq")
        (cityList.adapter as CityListAdapter).getFilter().filter(null)
        Screens.settle(300)
        assertEquals(indianCities, cityList.adapter!!.itemCount)
        search(cities, "new")
        Screens.clickRow(cityList, 0)

        val details = Screens.next()
        // The first row for "new" must lead to New Delhi, with the country and currency chosen on
        // the earlier screens.
        assertEquals("New Delhi", Screens.text(details, R.id.txt_city))
        assertEquals("India", Screens.text(details, R.id.txt_country))
        assertEquals("Indian Rupee", Screens.text(details, R.id.txt_currency))
    }

    @Test
    fun copiedCityDatabaseOpensByItsPath() {
        // The helper is opened and closed first. SQLiteCopyContent must then open the database by
        // itself and find rows in CityList.
        SQliteDatabaseOpenHelper(app).writableDatabase.close()
        val copy = SQLiteCopyContent(app).apply { opendatabase() }
        assertTrue(DatabaseUtils.queryNumEntries(copy.myDataBase, "CityList") > 0)
        copy.close()
    }
}
