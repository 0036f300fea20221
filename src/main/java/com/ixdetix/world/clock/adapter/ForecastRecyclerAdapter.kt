/*
 * Shows a list of ForecastWeatherData entries in a RecyclerView, one row per entry inflated from
 * item_forecast. Each holder looks up its row's text and image views once, and onBindViewHolder
 * copies the trimmed text fields and the bitmap of the entry at that position into them. The
 * adapter keeps the list it was given and reports that list's size as the row count.
 */
package com.ixdetix.world.clock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.world.clock.R
import com.ixdetix.world.clock.classes.ForecastWeatherData

class ForecastRecyclerAdapter(var mContext: Context, arraysData: ArrayList<ForecastWeatherData>) : RecyclerView.Adapter<ForecastRecyclerAdapter.MyViewHolder>() {
    /**
     * Holds the entry bound most recently; every bind overwrites it, and reading it before the
     * first bind throws because it is lateinit.
     */
    lateinit var forecast_data : ForecastWeatherData
    /**
     * The empty list is replaced in init by the constructor's list, so the adapter reads that same
     * list object rather than a copy.
     */
    var array_forecast_data =  ArrayList<ForecastWeatherData>()


    // View Holder Class to handle Recycler View.
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Views are found once per holder here, so binding a recycled row does no view lookups.
        internal var txt_date_time: TextView = view.findViewById(R.id.weatherrow_txt_datetime)
        internal var txt_celsius: TextView = view.findViewById(R.id.weatherrow_txt_temp_celsius)
        internal var txt_fahrenheit: TextView = view.findViewById(R.id.weatherrow_txt_temp_fahrenheit)
        internal var txt_desc_main: TextView = view.findViewById(R.id.weatherrow_txt_desc_main)
        internal var txt_desc_sub: TextView = view.findViewById(R.id.weatherrow_txt_desc_sub)
        internal var txt_pressure: TextView = view.findViewById(R.id.weatherrow_txt_pressure)
        internal var txt_humidity: TextView = view.findViewById(R.id.weatherrow_txt_humidity)
        internal var txt_speed: TextView = view.findViewById(R.id.weatherrow_txt_speed)
        internal var img_temp: ImageView = view.findViewById(R.id.weatherrow_img_description)

    }
    init
    {
         this.array_forecast_data = arraysData
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_forecast, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // position lies in 0 until getItemCount, so it indexes the list directly.
        forecast_data =  array_forecast_data[position]

        val time = forecast_data.forecast_time.trim()
        val celsius = forecast_data.temperature_celsius.trim()
        val fahrenheit = forecast_data.temperature_fahrenhiet.trim()
        val pressure = forecast_data.pressure.trim()
        val humidity = forecast_data.humidity.trim()
        val wind = forecast_data.windSpeed.trim()
        val description_main = forecast_data.weatherMainDescription.trim()
        val description_sub = forecast_data.weatherSubDescription.trim()
        val image = forecast_data.weather_image

        holder.img_temp.setImageBitmap(image)
        holder.txt_date_time.text=time
        holder.txt_celsius.text=celsius
        holder.txt_fahrenheit.text=fahrenheit
        holder.txt_desc_main.text=description_main
        holder.txt_desc_sub.text=description_sub
        holder.txt_pressure.text=pressure
        holder.txt_humidity.text=humidity
        holder.txt_speed.text=wind


    }

    override fun getItemCount(): Int {
        return array_forecast_data.size
    }
}
