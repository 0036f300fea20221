/*
 * Reads the bundled city list from the CityList table through one shared instance. getInstance
 * creates it with an asset-backed open helper. open must be called before any query, because every
 * query dereferences database with !! and throws NullPointerException until then. The four queries
 * run raw SQL, map each row's name, coordinates, country and time zone into city_class objects,
 * and close the cursor before returning. close closes the database but keeps the reference, so
 * open has to be called again before further queries.
 */
package com.ixdetix.world.clock.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.ixdetix.world.clock.classes.city_class

import java.util.ArrayList

class SQLiteDatabaseAccess private constructor(context: Context) {
    private val openHelper: SQLiteOpenHelper
    private var database: SQLiteDatabase? = null


    init {
        this.openHelper = SQliteDatabaseOpenHelper(context)
    }

    fun open() {
        this.database = openHelper.writableDatabase
    }

    fun close() {
        if (database != null) {
            this.database!!.close()
        }
    }

    /**
     * Column names of the CityList table; they must match the columns of the bundled database.
     */
    private val TABLE_NAME: String = "CityList"
    private val ID: String = "Id"
    private val CITYNAME: String = "CityName"
    private val CITYLAT: String = "CityLat"
    private val CITYLOG: String = "CityLong"
    private val COUNTYNAME: String = "CountryName"
    private val TIMEZONE: String = "TimeZone"


    /**
     * Returns every city; an empty table gives an empty list.
     */
    fun GetCityDetail(): ArrayList<city_class> {
        val cnamearray = ArrayList<city_class>()
        // Select All Query
        val selectQuery = "SELECT  * FROM $TABLE_NAME"
        val cursor = database!!.rawQuery(selectQuery, null)

        if (cursor.moveToFirst()) {
            do {

                val info = city_class()
                info.cityname = cursor.getString(cursor.getColumnIndex(CITYNAME))
                info.city_lat = cursor.getString(cursor.getColumnIndex(CITYLAT))
                info.city_long = cursor.getString(cursor.getColumnIndex(CITYLOG))
                info.county_name = cursor.getString(cursor.getColumnIndex(COUNTYNAME))
                info.timezone = cursor.getString(cursor.getColumnIndex(TIMEZONE))

                cnamearray.add(info)

            } while (cursor.moveToNext())
        }
        cursor.close()

        return cnamearray

    }


    fun GetCountrylist_onecity(): ArrayList<city_class> {
        val cnamearray = ArrayList<city_class>()
        // SQLite's GROUP BY returns one row per country, with the other columns taken from one of
        // that country's rows. Each entry therefore stands for a country by way of a single city,
        // and a country with three cities appears once.
        val selectQuery = "SELECT * FROM $TABLE_NAME Group by $COUNTYNAME"
        val cursor = database!!.rawQuery(selectQuery, null)

        if (cursor.moveToFirst()) {
            do {
                val info = city_class()
                info.cityname = cursor.getString(cursor.getColumnIndex(CITYNAME))
                info.city_lat = cursor.getString(cursor.getColumnIndex(CITYLAT))
                info.city_long = cursor.getString(cursor.getColumnIndex(CITYLOG))
                info.county_name = cursor.getString(cursor.getColumnIndex(COUNTYNAME))
                info.timezone = cursor.getString(cursor.getColumnIndex(TIMEZONE))

                cnamearray.add(info)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return cnamearray
    }


    /**
     * Matches the country name exactly through a bound argument, so quotes in the name need no
     * escaping; an unknown country gives an empty list.
     */
    fun GetCityByCountry(cname: String): ArrayList<city_class> {
        val cnamearray = ArrayList<city_class>()
        val selectQuery = "SELECT  * FROM $TABLE_NAME where $COUNTYNAME=?"
        val cursor = database!!.rawQuery(selectQuery, arrayOf(cname))

        if (cursor.moveToFirst()) {
            do {

                val info = city_class()
                info.cityname = cursor.getString(cursor.getColumnIndex(CITYNAME))
                info.city_lat = cursor.getString(cursor.getColumnIndex(CITYLAT))
                info.city_long = cursor.getString(cursor.getColumnIndex(CITYLOG))
                info.county_name = cursor.getString(cursor.getColumnIndex(COUNTYNAME))
                info.timezone = cursor.getString(cursor.getColumnIndex(TIMEZONE))


                cnamearray.add(info)
            } while (cursor.moveToNext())
        }
        cursor.close()

        return cnamearray
    }


    /**
     * Each matching row overwrites the same object, so with duplicate city names the last row read
     * wins. With no match, the city_class is returned with its default field values.
     */
    fun GetCityInfo(cname: String): city_class {
        val cityInfo = city_class()
        val selectQuery = "SELECT  * FROM $TABLE_NAME where $CITYNAME=?"
        val cursor = database!!.rawQuery(selectQuery, arrayOf(cname))

        if (cursor.moveToFirst()) {
            do {

                cityInfo.cityname = cursor.getString(cursor.getColumnIndex(CITYNAME))
                cityInfo.city_lat = cursor.getString(cursor.getColumnIndex(CITYLAT))
                cityInfo.city_long = cursor.getString(cursor.getColumnIndex(CITYLOG))
                cityInfo.county_name = cursor.getString(cursor.getColumnIndex(COUNTYNAME))
                cityInfo.timezone = cursor.getString(cursor.getColumnIndex(TIMEZONE))


            } while (cursor.moveToNext())
        }
        cursor.close()

        return cityInfo

    }


    companion object {
        private var instance: SQLiteDatabaseAccess? = null


        /**
         * The first call's context builds the helper; later calls ignore their argument and return
         * the same instance.
         */
        fun getInstance(context: Context): SQLiteDatabaseAccess {
            if (instance == null) {
                instance = SQLiteDatabaseAccess(context)
            }
            return instance!!
        }
    }
}
