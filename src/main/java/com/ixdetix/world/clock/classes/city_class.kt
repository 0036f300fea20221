package com.ixdetix.world.clock.classes

/**
 * One row of CityList in all_worlds.db. Coordinates are kept as text in degrees.
 */
class city_class {
    var cityname: String = ""
    var city_lat: String = ""
    var city_long: String = ""
    var county_name: String = ""
    var timezone: String = ""
}
