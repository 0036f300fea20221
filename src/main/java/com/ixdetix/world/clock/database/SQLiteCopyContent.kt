/*
 * Copies the bundled all_worlds.db from the app's assets into the databases directory whenever
 * that file is missing; SQliteDatabaseOpenHelper uses the same file name. Construction runs
 * openDatabase once and closes the result, so the copy happens in the constructor, and later
 * openDatabase calls just open the existing file read-write. opendatabase opens the same file
 * through DB_PATH into myDataBase, which close releases.
 */
package com.ixdetix.world.clock.database

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SQLiteCopyContent @Throws(IOException::class) constructor(private val mycontext: Context) : SQLiteOpenHelper(mycontext, DB_NAME, null, 1) {

    var myDataBase: SQLiteDatabase? = null
    private var sqLiteDatabase: SQLiteDatabase? = null
    internal lateinit var dbpath: String

    private var DB_PATH: String

    init {
        // DB_PATH holds the databases directory, ending in a slash; above API 26 it is the one
        // that getDatabasePath gives.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O) {

            val dbFile = mycontext.getDatabasePath(DB_NAME)
            DB_PATH = dbFile.parent + File.separator

        } else {
            DB_PATH = "/data/data/" + mycontext.applicationContext.packageName + "/databases/"
        }
        // Opening and immediately closing forces the copy from assets at construction time, so a
        // failed copy surfaces here.
        openDatabase().close()
    }

    fun openDatabase(): SQLiteDatabase {
        val dbFile = mycontext.getDatabasePath(DB_NAME)


        if (!dbFile.exists()) {
            try {
                // Creating an empty database first also creates the databases directory, so the
                // FileOutputStream in copyDatabase can open the file there; the copy then
                // overwrites this empty file.
                val checkDB = mycontext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null)

                if (checkDB != null) {
                    checkDB.close()
                }

                copyDatabase(dbFile)
            } catch (e: IOException) {
                // Wraps the IOException as unchecked, so a failed copy makes the constructor
                // throw. The partial copy is deleted, so the next construction copies again.
                dbFile.delete()
                throw RuntimeException("Error creating source database", e)
            }

        }
        return SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READWRITE)
    }

    @Throws(IOException::class)
    private fun copyDatabase(dbFile: File) {

        //Open your local db as the input stream

        val myInput = mycontext.assets.open(DB_NAME)

        // FileOutputStream truncates the file, replacing what openOrCreateDatabase wrote.
        val myOutput = FileOutputStream(dbFile)

        val buffer = ByteArray(1024)
        var length: Int = myInput.read(buffer)

        // read returns -1 at end of stream, which ends the loop; a 2500-byte asset goes out as
        // writes of 1024, 1024 and 452 bytes.
        while (length > 0) {
            myOutput.write(buffer, 0, length)
            Log.d("#DB", "writing>>")
            length= myInput.read(buffer)

        }
        myOutput.flush()
        myOutput.close()
        myInput.close()

        Log.d("#DB", "completed..")
    }

    @Throws(SQLException::class)
    fun opendatabase() {

        val mypath = DB_PATH + DB_NAME
        myDataBase = SQLiteDatabase.openDatabase(mypath, null, SQLiteDatabase.OPEN_READWRITE)

    }

    /**
     * Closes the database opened by opendatabase before the helper's own.
     */
    @Synchronized
    override fun close() {

        myDataBase?.close()
        super.close()

    }

    override fun onCreate(db: SQLiteDatabase) {

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    companion object {

         var DB_NAME = "all_worlds.db"

    }
}
