/*
 * One Robolectric test opens the policy from the home screen and checks that the WebView loads the
 * policy URL. The page client must show a loading dialog while a page loads and hide it when the
 * page finishes, and back must finish the screen.
 */
package com.ixdetix.world.clock

import android.content.Intent
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyTest {

    @Test
    fun loadsPolicyWithLoadingDialogAndBackCloses() {
        val home = AppHost.launch(Intent(RuntimeEnvironment.getApplication(), StartActivity::class.java))
        home.findViewById<Button>(R.id.btn_privacy_policy).performClick()
        val policy = Screens.next() as PrivacyPolicyActivity
        val web = policy.findViewById<WebView>(R.id.webView)
        val url = shadowOf(web).lastLoadedUrl
        assertEquals(EUGeneralHelper.privacy_policy_url, url)

        val client = shadowOf(web).webViewClient
        // The client is driven by hand because Robolectric's WebView loads nothing and fires no
        // page callbacks.
        client.onPageStarted(web, url, null)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Fetching Privacy & Policy",
            dialog.findViewById<TextView>(R.id.dialog_loading_txt_message).text.toString())
        client.onPageFinished(web, url)
        assertFalse(dialog.isShowing)
        // A redirect starts the page twice before it finishes once.
        client.onPageStarted(web, url, null)
        client.onPageStarted(web, url, null)
        client.onPageFinished(web, url)
        // Two starts followed by a single finish must leave no loading dialog showing, so a second
        // start cannot leave a dialog the finish never hides.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })

        policy.onBackPressed()
        assertTrue(policy.isFinishing)
    }
}
