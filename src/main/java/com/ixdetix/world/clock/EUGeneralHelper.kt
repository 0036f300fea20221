/*
 * A singleton holds app-wide settings: contact and store strings, ad unit IDs, storage key names
 * and a few flags. Every field is global state, so a value assigned anywhere is seen by all
 * readers.
 */
package com.ixdetix.world.clock

object EUGeneralHelper {

    var feedback_email_id = "feedback@example.com"
    var roboto_font_path = "Roboto-Regular.ttf"
    var rate_url = "https://play.google.com/store/apps/details?id="
    var more_url = "https://play.google.com/store/apps/developer?id=Sample+Studio"
    /**
     * Holds the same text as remove_ads_sku, but they are separate variables, so changing one
     * leaves the other unchanged.
     */
    var REMOVE_ADS_PRODUCT_ID = "ad.free_remove.ads"
    var remove_ads_sku = "ad.free_remove.ads"

    /**
     * Stays null until assigned, so readers must handle null.
     */
    var ad_mob_app_id: String? = null

    var ad_mob_native_ad_id: String? = null
    var ad_mob_banner_ad_id: String? = null
    var ad_mob_banner_rectangle_ad_id: String? = null

    var ad_mob_interstitial_ad_id: String? = null
    var ad_mob_open_ads_ad_id: String? = null
    var ad_mob_pub_id: String? = null

    val privacy_policy_url = "http://apps.example/privacy_policy.html"

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var MERCHANT_ID: String

    @JvmField
    var GOOGLE_PLAY_STORE_USER_KEY = "GOOGLE_PLAY_STORE_USER_ONLY"
    @JvmField
    var REMOVE_ADS_KEY = "REMOVE_ADS"
    @JvmField
    var SHOW_NON_PERSONALIZE_ADS_KEY = "SHOW_NON_PERSONALIZE_ADS"
    val ADS_CONSENT_SET_KEY = "ADS_CONSENT_SET"
    val EEA_USER_KEY = "EEA_USER"

    var fire_base_key = ""
    var fire_base_morning_message = "If you want to know the current local time of cities around the world." + "Click here..."
    var fire_base_evening_message = "If you want to know the current Weather Info & Weather Forecast of cities around the world." + "Click here..."

    var FAVOURITE_SHOW_CASE_KEY = "favourite_show_case"
    var WEATHER_SHOW_CASE_KEY = "weather_show_case"
    var CITY_DETAIL_SHOW_CASE_KEY = "city_detail_show_case"

    var is_ad_closed = false

    val STAMP_MAP_TYPE = 1
    /**
     * Both flags start true until something assigns them.
     */
    var is_show_open_ad = true
    var is_show_interstitial_ad = true
}
