/*
 * Robolectric tests of the home screen. Launching it must ask for fine and coarse location in one
 * request. Its two buttons must start the favourites and privacy policy screens. A permission
 * result must offer the Settings dialog only for a denial whose rationale the system no longer
 * shows.
 */
package com.ixdetix.world.clock

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.provider.Settings
import android.widget.Button
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private fun home(): Activity =
        AppHost.launch(Intent(RuntimeEnvironment.getApplication(), StartActivity::class.java))

    @Test
    fun asksForLocationAndOpensWorldClockAndPrivacyPolicy() {
        val home = home()
        // The request is made in onCreate, so it is already recorded once the screen is set up.
        val asked = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), asked.requestedPermissions.toList())

        home.findViewById<Button>(R.id.btn_world_clock).performClick()
        assertEquals(FavoriteActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<Button>(R.id.btn_privacy_policy).performClick()
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun onlyPermissionDeniedForGoodOffersSettings() {
        val home = home()
        val perms = arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // When everything is granted, no dialog appears. When both are denied but a rationale can
        // still be shown, there is still no dialog.
        home.onRequestPermissionsResult(1, perms, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        shadowOf(home.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        home.onRequestPermissionsResult(1, perms, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        // No dialog exists at this point, which covers both results above.
        assertNull(ShadowDialog.getLatestDialog())

        shadowOf(home.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false)
        // With the rationale turned off, one denied entry among grants is enough to show the
        // dialog.
        home.onRequestPermissionsResult(1, perms, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.lbl_permission_denied),
            dialog.findViewById<TextView>(R.id.dialog_conform_txt_header).text.toString())
        val settings = dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        assertEquals("Settings", settings.text.toString())
        // The Settings button opens this app's details page in system settings and closes the
        // dialog.
        settings.performClick()
        val asked = shadowOf(home).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, asked.action)
        assertEquals(Uri.fromParts("package", home.packageName, null), asked.data)
        assertFalse(dialog.isShowing)
    }
}
