/*
 * Wraps a map fragment's view in a FrameLayout that reports the first touch of each gesture to an
 * optional listener. onCreateView returns the wrapper to the framework, while getView returns the
 * inner map view.
 */
package com.ixdetix.world.clock

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.gms.maps.SupportMapFragment

class StaticMapFragment : SupportMapFragment() {
    var mapView: View? = null
    var touchView: TouchableWrapper? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mapView = super.onCreateView(inflater, parent, savedInstanceState)
        // The wrapper needs a non-null context; a null activity throws here.
        touchView = TouchableWrapper(activity)
        touchView!!.addView(mapView)
        return touchView!!
    }

    /**
     * Returns the inner map view, not the wrapper that onCreateView returned.
     */
    override fun getView(): View? {
        return mapView
    }

    interface OnTouchListener {
        fun onTouch()
    }

    inner class TouchableWrapper(context: Context?) : FrameLayout(context!!) {
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            return when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The down event is consumed without reaching the map, so only later events of
                    // the gesture are passed on to it.
                    if (listener != null) listener!!.onTouch()
                    true
                }
                MotionEvent.ACTION_MOVE -> super.dispatchTouchEvent(ev)
                MotionEvent.ACTION_CANCEL -> super.dispatchTouchEvent(ev)
                MotionEvent.ACTION_UP -> {
                    super.dispatchTouchEvent(ev)
                }
                else -> super.dispatchTouchEvent(ev)
            }
        }
    }

    /**
     * Set through this fragment method, not View's; while it is null, touches are reported to no
     * one.
     */
    private var listener: OnTouchListener? = null
    fun setOnTouchListener(listener: OnTouchListener?) {
        this.listener = listener
    }

    companion object {
        fun newInstance(): StaticMapFragment {
            return StaticMapFragment()
        }
    }
}
