/*
 * Shows a searchable list of countries. Each row has the country name, a city name followed by the
 * short time-zone label, and a live clock for that zone drawn in a typeface loaded from assets.
 * Filtering works like the city list: CustomFilter searches the full list kept at construction,
 * and publishResults replaces the displayed list. Binding and clicks read from the displayed list.
 * A tap stores the country in Constant.selected_countryinfo and then starts CityActivity.
 */
package com.ixdetix.world.clock.adapter

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.world.clock.CityActivity
import com.ixdetix.world.clock.R
import com.ixdetix.world.clock.classes.Constant
import com.ixdetix.world.clock.classes.ItemClickListener
import com.ixdetix.world.clock.classes.country_class

import java.util.Locale
import java.util.TimeZone

class CountryListAdapter(private val mcontext: Context,private var itemList: ArrayList<country_class>?) : RecyclerView.Adapter<CountryListHolder>(),
    Filterable
{

    // This is the same object as the constructor list and serves as the unfiltered source for
    // every search. Building the adapter with null throws here.
    private val filterList:ArrayList<country_class> = itemList!!
    internal var filter: CustomFilter? = null
    lateinit var timefont: Typeface
    internal lateinit var pd: ProgressDialog

    init
    {
        // Loaded once per adapter and shared by the clocks of all rows.
        timefont = Typeface.createFromAsset(mcontext.assets, "ds_digib.ttf");
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryListHolder
    {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.country_row, null)

        return CountryListHolder(view)
    }

    override fun onBindViewHolder(holder: CountryListHolder, position: Int)
    {
        holder.txt_country.text = itemList!![position].country_name
        val tz = TimeZone.getTimeZone(itemList!![position].timezone)
        // Gives the short name for standard time, because the daylight flag is false. getTimeZone
        // falls back to GMT for an ID it does not recognise, and the label then reads GMT.
        val offset = tz.getDisplayName(false, TimeZone.SHORT)
        Log.e("timezone", "$offset::" + Locale.getDefault())
        // For example, city "Paris" with zone Europe/Paris and short name CET shows "Paris(CET)".
        holder.txt_timezone.text = "${itemList!![position].cityname}(${offset})"
        Log.e("timezoneoffset", "" + itemList!![position].timezone)

        // TextClock keeps its own time in this zone, so the adapter runs no timer to refresh it.
        holder.txt_time.setTimeZone(itemList!![position].timezone)
        holder.txt_time.setTypeface(timefont)

        holder.setItemClickListener(object : ItemClickListener
        {
            override fun onItemClick(v: View, pos: Int)
            {

                val intent = Intent(mcontext, CityActivity::class.java)
                Constant.selected_countryinfo = itemList!![pos]

                mcontext.startActivity(intent)

            }

        })
    }

    override fun getItemCount(): Int {
        return itemList!!.size
    }

    override fun getFilter(): Filter {
        if (filter == null) {
            filter = CustomFilter()
        }

        return filter as CustomFilter
    }

    inner class CustomFilter : Filter() {

        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults
        {

            val results = FilterResults()
            if (constraint != null && constraint.isNotEmpty()) {
                //CONSTRAINT TO UPPER
                val constraint = constraint.toString().toUpperCase()
                //STORE THE MATCHING COUNTRIES
                val filters = ArrayList<country_class>()
                for (i in 0..filterList.size - 1) {
                    // Case-insensitive substring match on the country name only. The city name and
                    // the zone are not searched.
                    val filteredItems = filterList[i].country_name.toUpperCase()
                    if (filteredItems.contains(constraint)) {
                        filters.add(filterList[i])

                    }
                }
                results.count = filters.size
                results.values = filters
            } else {
                results.count = filterList.size
                results.values = filterList
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, filterResults: Filter.FilterResults) {
            itemList = filterResults.values as ArrayList<country_class>
            // Both branches redraw the full list, so an empty result simply shows no rows.
            if (itemList!!.size > 0)
            {
                notifyDataSetChanged()
            }
            else
            {
                notifyDataSetChanged()
            }
        }

    }
}
