/*
 * Holds the city-name view of one row. It forwards taps on the whole row, with the row's layout
 * position, to the ItemClickListener that the adapter sets on each bind.
 */
package com.ixdetix.world.clock.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.world.clock.R
import com.ixdetix.world.clock.classes.ItemClickListener

class CityListHolder(itemView:View) : RecyclerView.ViewHolder(itemView), View.OnClickListener
{
    lateinit var txt_city:TextView
    lateinit var rel_city:RelativeLayout
    // This must be set through setItemClickListener before the first tap, or onClick throws on the
    // uninitialised property.
    internal lateinit var itemClickListener:ItemClickListener
    override fun onClick(v:View)
    {
        itemClickListener.onItemClick(v, layoutPosition)
    }

    fun setItemClickListener(ic: ItemClickListener)
    {
        this.itemClickListener = ic
    }

    init
    {
        // If a lookup throws, this block stops there, so later views stay unassigned and the row
        // gets no click listener.
        try
        {
            txt_city=itemView.findViewById(R.id.txt_city)
            rel_city=itemView.findViewById(R.id.rel_city)
            itemView.setOnClickListener(this)
        }
        catch (e:Exception)
        {
            e.toString()
        }
    }
}
