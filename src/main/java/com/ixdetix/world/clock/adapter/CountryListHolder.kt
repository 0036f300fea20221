/*
 * Holds the views of one country row: name, zone label, live clock and container. It forwards taps
 * on the whole row, with the row's layout position, to the listener that the adapter sets on each
 * bind.
 */
package com.ixdetix.world.clock.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextClock
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.world.clock.R
import com.ixdetix.world.clock.classes.ItemClickListener

class CountryListHolder(itemView:View) : RecyclerView.ViewHolder(itemView), View.OnClickListener
{
    lateinit var txt_country:TextView
    lateinit var txt_timezone:TextView
    lateinit var txt_time:TextClock
    lateinit var rel_country:RelativeLayout
    // This must be assigned before the first tap, or onClick throws on the uninitialised property.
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
        // A lookup that throws ends this block, so the views after it stay unassigned and the row
        // gets no click listener.
        try
        {
            txt_country=itemView.findViewById(R.id.txt_country)
            txt_time=itemView.findViewById(R.id.txt_time)
            txt_timezone=itemView.findViewById(R.id.txt_timezone)
            rel_country=itemView.findViewById(R.id.rel_country)
            itemView.setOnClickListener(this)
        }
        catch (e:Exception)
        {
            e.toString()
        }
    }
}
