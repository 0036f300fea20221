/*
 * Wraps one Activity to check, request and explain the fine and coarse location permissions, and
 * to offer a dialog that opens the app's settings page. The two permission arrays hold the same
 * entries, so permissions(), HasPermission and checkRequestPermissionRationale behave the same on
 * either side of the API 33 check. Request results arrive in the wrapped Activity's
 * onRequestPermissionsResult under request code 1.
 */
package com.ixdetix.world.clock

import android.Manifest
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionClass(activity: Activity) {
    private var mActivity: Activity = activity
    companion object {
        private const val REQUEST_CODE_LOCATION_PERMISSION = 1
        /**
         * Both arrays are mutable vars on the companion, so reassigning one changes what every
         * instance requests.
         */
        var all_permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        var all_permissions_33 = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }
    fun permissions(): Array<String> {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) all_permissions_33
        else all_permissions
    }

    /**
     * Exceptions from the request are printed and dropped, so the caller gets no signal that the
     * request failed.
     */
    fun RequestPermissions() {
        try {
            ActivityCompat.requestPermissions(mActivity, permissions(), REQUEST_CODE_LOCATION_PERMISSION)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * True only when both permissions are granted; holding coarse alone, for example, returns
     * false.
     */
    fun HasPermission(): Boolean {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
             ContextCompat.checkSelfPermission(mActivity, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                     ContextCompat.checkSelfPermission(mActivity, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        } else ContextCompat.checkSelfPermission(mActivity, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }


    /**
     * True when either permission should show a rationale. The platform returns false both before
     * the first request and after the user chose not to be asked again, so false alone does not
     * tell those cases apart.
     */
    fun checkRequestPermissionRationale(): Boolean {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.shouldShowRequestPermissionRationale(mActivity, ACCESS_FINE_LOCATION) ||
            ActivityCompat.shouldShowRequestPermissionRationale(mActivity, ACCESS_COARSE_LOCATION)
        } else ActivityCompat.shouldShowRequestPermissionRationale(mActivity, ACCESS_FINE_LOCATION) ||
                ActivityCompat.shouldShowRequestPermissionRationale(mActivity, ACCESS_COARSE_LOCATION)
    }

    fun openSettingDialog() {
        // Reuses the rating dialog layout and overwrites its title, message and button labels.
        val dialog = Dialog(mActivity, R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_rate)
        val btn_yes = dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btn_no = dialog.findViewById<Button>(R.id.dialog_conform_btn_no)
        val txt_title = dialog.findViewById<TextView>(R.id.dialog_conform_txt_header)
        val txt_msg = dialog.findViewById<TextView>(R.id.dialog_conform_txt_message)
        txt_title.text = mActivity.resources.getString(R.string.lbl_permission_denied)
        txt_msg.text = mActivity.resources.getString(R.string.lbl_permission_denied_message)
        btn_yes.text = "Settings"
        btn_no.text = "Cancel"
        btn_yes.setOnClickListener {
            try {
                // Opens this app's details page in system settings, addressed by a package: URI
                // built from the activity's package name.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val uri: Uri = Uri.fromParts("package", mActivity.packageName, null)
                intent.data = uri
                mActivity.startActivity(intent)
            }catch (e: ActivityNotFoundException) { e.printStackTrace() }
            dialog.dismiss()
        }
        btn_no.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

}
