package com.ixdetix.world.clock

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/** What the tests do as the user and the system would: wait, tap a row, open the next screen. */
object Screens {

    /** Runs the main looper while real time passes too, so Volley's network thread can answer. */
    fun settle(millis: Long = 3000) {
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    /** Opens the screen the app asked for last, as the system would. */
    fun next(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return AppHost.launch(intent)
    }

    /** Leaves the screen and comes back to it: pause, then resume. */
    fun comeBack(activity: Activity) = InstrumentationRegistry.getInstrumentation().run {
        callActivityOnPause(activity)
        callActivityOnResume(activity)
    }

    fun clickRow(list: RecyclerView, position: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()
}
