package com.ixdetix.world.clock

import android.app.Activity

object AppConstants {

    /**
     * The opening screen slides in from the right while the one below it slides out to the left.
     */
    fun overridePendingTransitionEnter(activity: Activity) {
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
    }

    /**
     * Called right after finish(): the screen below slides back in from the left.
     */
    fun overridePendingTransitionExit(activity: Activity) {
        activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }
}
