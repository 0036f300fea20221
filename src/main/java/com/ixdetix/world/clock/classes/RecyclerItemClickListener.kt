/*
 * Touches on the RecyclerView pass through onInterceptTouchEvent into a GestureDetector. A
 * finished single tap over a row is reported as onItemClick and the event is claimed. A long press
 * is reported from the detector's own callback as onItemLongClick. Positions come from
 * getChildAdapterPosition, so they can be RecyclerView.NO_POSITION for a row that is no longer
 * bound.
 */
package com.ixdetix.world.clock.classes

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Reports a tap or a long press on a row of the RecyclerView, with the row's view and adapter
 * position.
 */
class RecyclerItemClickListener(context: Context, recyclerView: RecyclerView, private val listener: OnItemClickListener) :
    RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Returning true here makes onTouchEvent true only when the finger lifts after a tap,
            // so a down or a scroll never counts as a click.
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null) {
                listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child))
            }
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child))
            return true
        }
        return false
    }

    /**
     * Nothing more to do here, because a tap has already been reported when the event is
     * intercepted.
     */
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
