/*
 * Keeps the user's favourite cities in a private SQLite table that this helper creates, one row
 * per city name. AddFavCityData writes a favourite and GetCityDetail reads them all back as a
 * list. CheckFavouriteDetailExist and deleteFavourite are both keyed by the city name, which the
 * table holds UNIQUE. Each method fetches its database from the helper itself, so callers need no
 * open step.
 */
package com.ixdetix.world.clock.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.ixdetix.world.clock.classes.fav_class

import java.util.ArrayList

class DbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {


    /**
     * Table and column names shared by the schema in onCreate and by every query and ContentValues
     * key below; onCreate only runs for a new database, so a rename here does not alter an
     * existing table.
     */
    companion object {


        /**
         * Raising this number makes onUpgrade run on existing installs.
         */
        private val DATABASE_VERSION = 1
        private val DATABASE_NAME = "db_world_clock.db"

        private var TABLE_NAME_FAV: String = "favouritedata"
        private var KEY_ID: String = "fav_id"
        private var KEY_CITY_TIMEZONE: String = "city_timezone"
        private var KEY_CITY_NAME: String = "city_name"
        private var KEY_CITY_LAT: String = "city_lat"
        private var KEY_CITY_LONG: String = "city_long"
        private var KEY_COUNTRY_NAME: String = "country_name"
        private var KEY_COUNTRY_CODE: String = "country_code"
        private var KEY_COUNTRY_CURRENCY: String = "country_currency"
    }

    override fun onCreate(db: SQLiteDatabase) {

        // fav_id is assigned by SQLite, and city_name is NOT NULL and UNIQUE, so it is the key for
        // lookups and deletes; all other columns, including the coordinates, are nullable text.
        val CREATE_FAVOURITE_TABLE = ("CREATE TABLE "
                + TABLE_NAME_FAV + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_CITY_NAME + " varchar(500) not null UNIQUE,"
                + KEY_CITY_TIMEZONE + " varchar(1000),"
                + KEY_CITY_LAT + " varchar(1000),"
                + KEY_CITY_LONG + " varchar(1000),"
                + KEY_COUNTRY_NAME + " varchar(1000),"
                + KEY_COUNTRY_CODE + " varchar(1000),"
                + KEY_COUNTRY_CURRENCY + " varchar(1000)" + ");")
        db.execSQL(CREATE_FAVOURITE_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

        // Drops the whole table before recreating it, so every stored favourite is lost on any
        // version change.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME_FAV")
        onCreate(db)
    }

    /**
     * Inserting a city name that is already present breaks the UNIQUE constraint;
     * SQLiteDatabase.insert catches that, returns -1 and leaves the existing row as it was. The
     * database is closed afterwards, so the next call reopens it.
     */
    fun AddFavCityData(favourite: fav_class) {
        val db = this.writableDatabase

        val values = ContentValues()
        values.put(KEY_CITY_NAME, favourite.fav_City_name)
        values.put(KEY_CITY_TIMEZONE, favourite.fav_City_timezone)
        values.put(KEY_CITY_LAT, favourite.fav_City_lat)
        values.put(KEY_CITY_LONG, favourite.fav_City_long)
        values.put(KEY_COUNTRY_NAME, favourite.fav_County_name)
        values.put(KEY_COUNTRY_CODE, favourite.fav_County_code)
        values.put(KEY_COUNTRY_CURRENCY, favourite.fav_County_currency)


        // Inserting Row
        db.insert(TABLE_NAME_FAV, null, values)
        db.close()
    }

    /**
     * Builds one fav_class per row, including the generated id; an empty table gives an empty
     * list.
     */
    fun GetCityDetail(): ArrayList<fav_class> {

        val cnamearray = ArrayList<fav_class>()

        // Select All Query
        val selectQuery = "SELECT  * FROM $TABLE_NAME_FAV"

        val db = this.writableDatabase
        val cursor = db.rawQuery(selectQuery, null)

        if (cursor.moveToFirst()) {
            do {

                val fav = fav_class()
                fav.fav_city_id = cursor.getInt(cursor.getColumnIndex(KEY_ID))
                fav.fav_City_name = cursor.getString(cursor.getColumnIndex(KEY_CITY_NAME))
                fav.fav_City_timezone = cursor.getString(cursor.getColumnIndex(KEY_CITY_TIMEZONE))
                fav.fav_City_lat = cursor.getString(cursor.getColumnIndex(KEY_CITY_LAT))
                fav.fav_City_long = cursor.getString(cursor.getColumnIndex(KEY_CITY_LONG))
                fav.fav_County_name = cursor.getString(cursor.getColumnIndex(KEY_COUNTRY_NAME))
                fav.fav_County_code = cursor.getString(cursor.getColumnIndex(KEY_COUNTRY_CODE))
                fav.fav_County_currency = cursor.getString(cursor.getColumnIndex(KEY_COUNTRY_CURRENCY))

                cnamearray.add(fav)
            } while (cursor.moveToNext())
        }
        cursor.close()

        return cnamearray
    }

    /**
     * Any exception while opening or querying is swallowed and reported as false, the same answer
     * as no matching row. The match is exact and, under SQLite's default text comparison,
     * case-sensitive.
     */
    fun CheckFavouriteDetailExist(cityname: String): Boolean {

        try {
            val selectQuery = "SELECT * FROM " + TABLE_NAME_FAV + " WHERE " + KEY_CITY_NAME + "=?"
            val db = this.readableDatabase
            db.rawQuery(selectQuery, arrayOf(cityname)).use { cursor ->
                if (cursor != null && cursor.count != 0) {
                    return true
                }
            }
        } catch (e: Exception) {

        }

        return false

    }


    /**
     * Removes the row whose city_name equals the argument exactly; an unknown name deletes
     * nothing.
     */
    fun deleteFavourite(city_name: String) {

        val db = this.writableDatabase
        db.delete(TABLE_NAME_FAV, "$KEY_CITY_NAME=?", arrayOf(city_name))

    }


}
