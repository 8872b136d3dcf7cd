/*
 * Holds one weather reading that Gson fills from JSON, with every value kept as a String exactly
 * as it arrives.
 */
package com.valravia.sku.weather.beans

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName key decides which JSON field fills its property, so a property can be
 * renamed without changing the JSON it reads.
 */
data class WeatherResp(

    @SerializedName("fl")
    val fl: String,

    @SerializedName("tmp")
    val tmp: String,

    @SerializedName("cond_code")
    val cond_code: String,

    @SerializedName("cond_txt")
    val cond_txt: String,

    @SerializedName("wind_deg")
    val wind_deg: String,

    @SerializedName("wind_dir")
    val wind_dir: String,

    @SerializedName("wind_sc")
    val wind_sc: String,

    @SerializedName("wind_spd")
    val wind_spd: String,

    @SerializedName("hum")
    val hum: String,

    @SerializedName("pcpn")
    val pcpn: String,

    @SerializedName("pres")
    val pres: String,

    @SerializedName("vis")
    val vis: String,

    @SerializedName("cloud")
    val cloud: String,
)
