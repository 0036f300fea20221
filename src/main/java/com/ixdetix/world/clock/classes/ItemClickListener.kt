/*
 * Callback for a click on a view at a list position.
 */
package com.ixdetix.world.clock.classes

import android.view.View

/**
 * Click Interface.
 */
interface ItemClickListener {
    fun onItemClick(v: View, pos: Int)
}
