package com.ixdetix.world.clock

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

/**
 * Home screen: opens the favourites world clock and the privacy policy, and asks for location
 * permission.
 */
class StartActivity : AppCompatActivity() {
    var btn_world_clock: Button? = null
    var btn_privacy_policy: Button? = null
    var permissionClass: PermissionClass? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)
        setContentView(R.layout.activity_start)

        btn_world_clock = findViewById(R.id.btn_world_clock)
        btn_privacy_policy = findViewById(R.id.btn_privacy_policy)
        btn_world_clock!!.setOnClickListener {
            startActivity(Intent(this@StartActivity, FavoriteActivity::class.java))
        }
        btn_privacy_policy!!.setOnClickListener {
            startActivity(Intent(this@StartActivity, PrivacyPolicyActivity::class.java))
        }

        permissionClass = PermissionClass(this)
        if (!permissionClass!!.HasPermission()) {
            permissionClass!!.RequestPermissions()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial with no rationale to show means "don't ask again": only Settings can grant it now.
        val denied = grantResults.any { it != PackageManager.PERMISSION_GRANTED }
        if (denied && !permissionClass!!.checkRequestPermissionRationale()) {
            permissionClass!!.openSettingDialog()
        }
    }
}
