/*
 * Defines the weather choices, each pairing a numeric id with an icon resource and a label
 * resource.
 */
package com.evvador.datas

import com.evvador.R

enum class Weather(
    val id : Int,
    val drawable: Int,
    val string: Int,
) {
    sun(
        1,
        R.drawable.ic_weather_soleil,
        R.string.ic_weather_soleil
    ),
    few_cloudy(
        2,
        R.drawable.ic_weather_nuageux,
        R.string.ic_weather_nuageux
    ),
    cloudy(
        3,
        R.drawable.ic_weather_eclaircies,
        R.string.ic_weather_eclaircies
    ),
    rain(
        4,
        R.drawable.ic_weather_averses,
        R.string.ic_weather_averses
    ),
    /**
     * Ids run from 1 to 4 and then jump to 7 for snow, so an id does not match a constant's
     * position in the list.
     */
    snow(
        7,
        R.drawable.ic_weather_neige,
        R.string.ic_weather_neige
    );
    
    companion object {
        const val TAG: String = "Weather"
    }
}
