/*
 * Shows a searchable list of cities in a RecyclerView and opens a detail screen for the tapped
 * city. The adapter keeps two lists: the full list it was built with, and the list it displays.
 * CustomFilter searches the full list, and publishResults swaps the matches in as the displayed
 * list. Binding and clicks always index into the displayed list. The tapped city is stored in
 * Constant.selected_cityinfo before CityDetailActivity starts, so the new screen reads it from
 * there.
 */
package com.ixdetix.world.clock.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.world.clock.CityDetailActivity
import com.ixdetix.world.clock.R
import com.ixdetix.world.clock.classes.Constant
import com.ixdetix.world.clock.classes.ItemClickListener
import com.ixdetix.world.clock.classes.city_class

class CityListAdapter(private val mcontext: Context,private var itemList: ArrayList<city_class>?) : RecyclerView.Adapter<CityListHolder>(),
    Filterable
{
    // This is the same list object that itemList holds at construction, and every search runs
    // against it, so an empty query brings back every city. Building the adapter with null throws
    // here.
    private val filterList:ArrayList<city_class> = itemList!!
    internal var filter: CustomFilter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityListHolder
    {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.city_row, null)
        return CityListHolder(view)
    }

    override fun onBindViewHolder(holder: CityListHolder, position: Int)
    {
        val list = itemList!![position]
        // Hyphens in stored names are shown as spaces, so "Ho-Chi-Minh" displays as "Ho Chi Minh".
        holder.txt_city.text = list.cityname.replace("-", " ")
        holder.setItemClickListener(object : ItemClickListener
        {
            override fun onItemClick(v: View, pos: Int)
            {
                val intent = Intent(mcontext, CityDetailActivity::class.java)
                // pos is the holder's layout position at the moment of the tap, looked up in
                // whatever list is displayed then.
                Constant.selected_cityinfo = itemList!![pos]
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

        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {

            val results = FilterResults()
            if (constraint != null && constraint.isNotEmpty()) {
                //CONSTRAINT TO UPPER
                val constraint = constraint.toString().toUpperCase()
                //STORE THE MATCHING CITIES
                val filters = ArrayList<city_class>()
                for (i in 0..filterList.size - 1) {
                    // The match is a case-insensitive substring test on the raw name, hyphens
                    // included. "MINH" matches "Ho-Chi-Minh", but "HO CHI" does not.
                    val filteredItems = filterList[i].cityname.toUpperCase()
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
            // Replaces the displayed list as a whole and redraws every row.
            itemList = filterResults.values as ArrayList<city_class>
            notifyDataSetChanged()
        }

    }
}
