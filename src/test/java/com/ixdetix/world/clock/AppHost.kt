package com.ixdetix.world.clock

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.startup.InitializationProvider

import com.ixdetix.world.clock.classes.Constant

import openweathermap.WeatherServer

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part, as a phone would do it, for Robolectric: starts the weather replacement and
 * points the app at it, launches the manifest's launcher activity with the manifest's Application,
 * runs the main looper through the splash's delays, starts each activity the app asks for, then
 * prints the screen that shows and saves it as target/screen.png. README: how to run it.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun start() {
        val activity = launchApp()
        println("Showing: " + activity.javaClass.simpleName)
        texts(activity.window.decorView).forEach { println("  " + it) }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }

    companion object {
        /** The weather replacement, started once on loopback; startWeatherServer points Constant's URLs at it. */
        val weatherServer: WeatherServer by lazy {
            WeatherServer.start(0, File("src/main/assets/databases/all_worlds.db").absolutePath)
        }

        fun startWeatherServer() {
            Constant.Openweb_weather_url = weatherServer.baseUrl() + "weather"
            Constant.forecast_weather_url = weatherServer.baseUrl() + "forecast"
        }

        /** What the system does at start: the startup provider, then the launcher activity. */
        fun launchApp(): Activity {
            startWeatherServer()
            val app = RuntimeEnvironment.getApplication()
            Robolectric.setupContentProvider(InitializationProvider::class.java, app.packageName + ".androidx-startup")
            return follow(launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
        }

        fun launch(intent: Intent): Activity {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            return Robolectric.buildActivity(type, intent).setup().get()
        }

        /** Runs the looper 20 s of clock time, starting each activity the app asked for on the way. */
        fun follow(first: Activity): Activity {
            var current = first
            val app = shadowOf(RuntimeEnvironment.getApplication())
            repeat(20) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                while (true) {
                    val next = app.nextStartedActivity ?: break
                    // Only the app's own screens: a system one (such as the permission prompt) is left unanswered.
                    if (next.component != null) current = launch(next) else println("System asked: " + next.action)
                }
            }
            return current
        }

        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
