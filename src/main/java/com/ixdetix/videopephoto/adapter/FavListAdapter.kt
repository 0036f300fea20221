/*
 * Binds a list of favourite cities to RecyclerView cards, each showing the city name, the current
 * date and a live clock in that city's time zone. onCreateViewHolder inflates fav_raw_list rows
 * into FavHolder, and onBindViewHolder fills them by position from fav_array_list. Construction
 * loads a digital font from assets and opens a shared database access object.
 */
package com.ixdetix.videopephoto.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextClock
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdetix.world.clock.R
import com.ixdetix.world.clock.classes.fav_class
import com.ixdetix.world.clock.database.SQLiteDatabaseAccess

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

class FavListAdapter(var mcontext: Context, var fav_array_list: ArrayList<fav_class>) : RecyclerView.Adapter<FavListAdapter.FavHolder>() {
    var timefont:Typeface;

    lateinit var databaseAccess: SQLiteDatabaseAccess
    /**
     * Card backgrounds, reused in turn as the list grows longer than this array.
     */
    var cards:Array<Int> = arrayOf(
        R.drawable.time_bg1,R.drawable.time_bg2,R.drawable.time_bg3,R.drawable.time_bg4,R.drawable.time_bg5,R.drawable.time_bg6,R.drawable.time_bg7,R.drawable.time_bg8,R.drawable.time_bg9
    )
    private val inflater: LayoutInflater

    /**
     * Runs once per adapter, so the font file is read and the database opened once rather than on
     * every bind.
     */
    init {
        inflater= LayoutInflater.from(mcontext)
        timefont = Typeface.createFromAsset(mcontext.assets, "ds_digib.ttf")
        databaseAccess = SQLiteDatabaseAccess.getInstance(mcontext)
        databaseAccess.open()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavListAdapter.FavHolder {
        val view = inflater.inflate(R.layout.fav_raw_list,parent,false)
        return FavHolder(view)
    }

    override fun onBindViewHolder(holder: FavListAdapter.FavHolder, position: Int) {
        // Cycles through the backgrounds by position, e.g. position 10 with 9 cards gives 10 % 9 =
        // 1, so time_bg2.
        val p=position%cards.size
        if(p==0) holder.rel_card.setBackgroundResource(cards[0])
        else holder.rel_card.setBackgroundResource(cards[p])
        val city = fav_array_list.get(position).fav_City_name
        val timezone = fav_array_list.get(position).fav_City_timezone

        holder.txt_city.text=city
        val currentTime = Calendar.getInstance().time
        println("Current time => $currentTime")
        // Formats with the device's default locale, in the city's time zone.
        val sdf = SimpleDateFormat("EEEE, dd MMMM")
        // An unrecognised zone ID makes TimeZone.getTimeZone fall back to GMT, so the date is then
        // shown in GMT.
        sdf.timeZone = TimeZone.getTimeZone(timezone)
        val currentDateTime = sdf.format(currentTime)
        // The date is fixed when the row is bound and changes only when the row is bound again.
        holder.txt_date.text=currentDateTime
        holder.txt_time.typeface = timefont;
        // TextClock keeps ticking by itself in this zone, so the time needs no further updates
        // from the adapter.
        holder.txt_time.timeZone=timezone
    }

    override fun getItemCount(): Int {
        return fav_array_list.size
    }

    /**
     * Looks up the row's views once so that each rebind only sets their values.
     */
    inner class FavHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txt_city: TextView = itemView.findViewById(R.id.txt_city)
        var txt_date: TextView = itemView.findViewById(R.id.txt_date)
        var txt_time: TextClock = itemView.findViewById(R.id.txt_time)
        var rel_card: RelativeLayout = itemView.findViewById(R.id.rel_card)

    }
}
