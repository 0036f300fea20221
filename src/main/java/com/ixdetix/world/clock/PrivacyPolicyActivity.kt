/*
 * Shows the page at EUGeneralHelper.privacy_policy_url in a zoomable WebView, with a loading
 * dialog shown from each page start until that page finishes. Pressing back sets
 * EUGeneralHelper.is_show_open_ad before finishing with the exit transition.
 */
package com.ixdetix.world.clock

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

class PrivacyPolicyActivity : Activity() {
    lateinit var webView: WebView
    internal var dialog_message = "Fetching Privacy & Policy"
    private var loading_dialog: Dialog? = null
    private var loading_dialog_message: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        AppConstants.overridePendingTransitionEnter(this)
        setContentView(R.layout.activity_privacy_policy)

        webView = findViewById(R.id.webView)
        webView.webViewClient = MyWebViewClient()
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.loadUrl(EUGeneralHelper.privacy_policy_url)
    }

    private inner class MyWebViewClient : WebViewClient() {
        /**
         * Returning true after loading the URL in this same WebView keeps followed links inside
         * the activity instead of handing them to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Runs on every page start, including pages reached through links and redirects, and
            // builds a fresh dialog each time in place of one still showing.
            ShowLoadingDialog(dialog_message)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            DismissLoadingDialog()
        }
    }

    private fun ShowLoadingDialog(message: String) {
        LoadingDialog(message)
    }

    /**
     * Dismissing the previous dialog first keeps at most one loading dialog showing, and the field
     * holds the most recently built one for DismissLoadingDialog. If the font asset or a view
     * lookup throws, the error is printed and that dialog is not shown.
     */
    fun LoadingDialog(message: String) {
        try {
            loading_dialog?.dismiss()
            loading_dialog = Dialog(this, R.style.TransparentBackground)
            loading_dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            loading_dialog!!.setContentView(R.layout.dialog_loading)
            loading_dialog_message = loading_dialog!!.findViewById(R.id.dialog_loading_txt_message)
            val typefaceLight = Typeface.createFromAsset(assets, EUGeneralHelper.roboto_font_path)
            loading_dialog_message!!.typeface = typefaceLight
            loading_dialog_message!!.text = message
            loading_dialog!!.show()
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the most recent dialog is referenced, which suffices because LoadingDialog dismisses
     * each earlier one before replacing it.
     */
    private fun DismissLoadingDialog() {
        if(loading_dialog != null) {
            loading_dialog!!.dismiss()
        }
    }

    override fun onBackPressed() {
        BackScreen()
    }

    /**
     * onBackPressed routes here without calling super, so this finish is the only way back closes
     * the screen.
     */
    internal fun BackScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        AppConstants.overridePendingTransitionExit(this)
    }

}
