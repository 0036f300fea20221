package com.ixdetix.world.clock.classes

/**
 * One saved favourite city, as DbHelper stores it.
 */
class fav_class {
    var fav_city_id: Int = 0
    var fav_City_name: String = ""
    var fav_City_timezone: String = ""
    var fav_City_lat: String = ""
    var fav_City_long: String = ""
    var fav_County_name: String = ""
    var fav_County_code: String = ""
    var fav_County_currency: String = ""
}
