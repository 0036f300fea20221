package com.ixdetix.world.clock

import android.location.Address
import android.location.Geocoder

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The geocoder's answer for every Geocoder the app makes (robolectric.properties); none unless a test sets one. */
@Implements(Geocoder::class)
class AnsweringGeocoder {
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = answer.take(maxResults)

    companion object {
        var answer: List<Address> = emptyList()
    }
}
