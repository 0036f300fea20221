package com.ixdetix.world.clock.classes

/**
 * One entry of country.json, with the city and time zone CountryActivity pairs it with.
 */
class country_class {
    var country_name: String = ""
    var country_code: String = ""
    var currency: String = ""
    var currency_symbol: String = ""
    var cityname: String = ""
    var timezone: String = ""
}
