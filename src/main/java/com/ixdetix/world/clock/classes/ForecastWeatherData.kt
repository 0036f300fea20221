/*
 * Plain holder for one forecast entry: its text fields default to empty strings and its image to
 * null, and the companion row_id is a single counter shared by all instances.
 */
package com.ixdetix.world.clock.classes

import android.graphics.Bitmap

class ForecastWeatherData {

    // Every new instance resets the shared row counter.
    init {
        row_id = 0
    }

    var forecast_date: String = ""
    var  forecast_time: String = ""
    var  temperature_celsius: String = ""
    var  temperature_fahrenhiet: String = ""
    var  pressure: String = ""
    var  humidity: String = ""
    var  weatherMainDescription: String = ""
    var  weatherSubDescription: String = ""
    var  sunSet: String = ""
    var  sunRise: String = ""
    var  windSpeed: String = ""
    var  windDegree: String = ""
    var  rainVolumeForLast3Hours: String = ""
    var  weatherIcon: String = ""
    var  forcastDateTime: String = ""
    var  date_time: String = ""
    /**
     * Stays null until a bitmap is assigned; the adapter passes it to the ImageView as it is.
     */
    var weather_image: Bitmap? = null


    companion object {

        var row_id = 0
    }

}
