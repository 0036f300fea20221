/*
 * Holds app-wide mutable selection state and weather service settings, plus stateless helpers that
 * turn raw weather values into display text and measure the distance between two coordinates. The
 * temperature and speed helpers take a numeric format code and return an empty string for any code
 * they do not handle.
 */
package com.ixdetix.world.clock.classes

import android.text.format.DateFormat

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale

object Constant {

    /**
     * These selections live in the singleton, so whatever one screen sets is what every other
     * reader sees.
     */
    var selected_cityinfo =  city_class()
    var selected_countryinfo =  country_class()
    var selected_fav_cityinfo = fav_class()
    var is_fav_item: Boolean = false

    var Openweb_weather_url="http://api.openweathermap.org/data/2.5/weather"
    var forecast_weather_url="http://api.openweathermap.org/data/2.5/forecast"
    val Openweb_weather_app_id="YOUR_OPENWEATHERMAP_APP_ID"


        fun getWindDirection(windDegree : String?): String {
            var windDirection = "N"
            // A null or empty value returns "N"; a non-numeric string makes toFloat throw.
            if(windDegree != null && windDegree.length > 0) {
                        val windDegreeNumber = windDegree.toFloat()
                        // Each sector spans 45 degrees centred on its direction, with an inclusive
                        // upper bound, so 80 gives "E". Anything above 337.5, such as 350, or a
                        // negative value keeps the default "N".
                        if (windDegreeNumber >= 0 && windDegreeNumber <= 22.5) {
                            windDirection = "N"
                        } else if (windDegreeNumber > 22.5 && windDegreeNumber <= 67.5) {
                            windDirection = "NE"
                        } else if (windDegreeNumber > 67.5 && windDegreeNumber <= 112.5) {
                            windDirection = "E"
                        } else if (windDegreeNumber > 112.5 && windDegreeNumber <= 157.5) {
                            windDirection = "SE"
                        } else if (windDegreeNumber > 157.5 && windDegreeNumber <= 202.5) {
                            windDirection = "S"
                        } else if (windDegreeNumber > 202.5 && windDegreeNumber <= 247.5) {
                            windDirection = "SW"
                        } else if (windDegreeNumber > 247.5 && windDegreeNumber <= 292.5) {
                            windDirection = "W"
                        } else if (windDegreeNumber > 292.5 && windDegreeNumber <= 337.5) {
                            windDirection = "NW"
                        }
                }
            return windDirection

        }

    fun temperatureConversion(value: Float, format: Int): String {
        var temperature = ""
        // The input is in Kelvin, so 283.15 gives 10 °C and 50 °F, shown as "10 °C" or "50 °F"
        // because the ##.# pattern drops a zero fraction.
        val celsius = (value - 273.15f).toDouble()
        val fahrenheit = (9 * celsius / 5) + 32
        when (format) {
            0 -> temperature = DecimalFormat("##.#").format(fahrenheit) + " °F"
            1 -> temperature = DecimalFormat("##.#").format(celsius) + " °C"
        }
        return temperature
    }

    /**
     * Treats speed as miles per hour, so 10 becomes "16.09 Kph" for format 0, "10 Mph" for format
     * 1 and "8.69 Knot" for format 2.
     */
    fun speedConversion(speed: Float, format: Int): String {
        var speedText = ""
        when (format) {
            0 -> speedText = DecimalFormat("##.##").format((speed * 1.60934).toFloat()) + " Kph"
            1 -> speedText = DecimalFormat("##.##").format(speed) + " Mph"
            2 -> speedText = DecimalFormat("##.##").format(speed * 0.868976f) + " Knot"
        }
        return speedText
    }

    /**
     * A non-numeric timeStamp makes toLong throw NumberFormatException.
     */
    fun timeStamptToDateTimeConversion(timeStamp: String): String {
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = timeStamp.toLong() * 1000 // timestamp is in unix seconds; multiplying by 1000 converts to millis
        // Hours are shown on a 12-hour clock, and the calendar uses the device's default time
        // zone.
        return DateFormat.format("hh:mm A", calendar).toString()

    }

    fun meterDistanceBetweenPoints(lat_a: Float, lng_a: Float, lat_b: Float, lng_b: Float): Double {
        val pk = (180 / Math.PI).toFloat()

        val a1 = (lat_a / pk).toDouble()
        val a2 = (lng_a / pk).toDouble()
        val b1 = (lat_b / pk).toDouble()
        val b2 = (lng_b / pk).toDouble()

        // The three terms sum to the dot product of the two points' unit vectors, which is the
        // cosine of the angle between them; for (0,0) and (0,90) the sum is about 0, acos gives
        // π/2 and the result is about 10,000 km.
        val t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2)
        val t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2)
        val t3 = Math.sin(a1) * Math.sin(b1)
        val tt = Math.acos(t1 + t2 + t3)

        // Scales the angle by an Earth radius of 6366000 metres, so the result is in metres.
        return 6366000 * tt
    }

}
