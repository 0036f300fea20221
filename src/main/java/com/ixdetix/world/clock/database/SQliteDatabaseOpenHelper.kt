/*
 * Opens all_worlds.db through SQLiteAssetHelper, which copies the bundled database from the app's
 * assets on first open, and turns off write-ahead logging each time the database opens.
 */
package com.ixdetix.world.clock.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper

class SQliteDatabaseOpenHelper(context: Context) :

        SQLiteAssetHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onOpen(db: SQLiteDatabase?) {
        super.onOpen(db)
        db!!.disableWriteAheadLogging()
    }

    companion object {
        private val DATABASE_NAME = "all_worlds.db"
        private val DATABASE_VERSION = 1
    }
}
