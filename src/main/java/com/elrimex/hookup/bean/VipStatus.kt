/*
 * Holds the days left on three service tiers; Gson fills them from the JSON keys writeDay,
 * diamondDay and supremacyDay.
 */
package com.elrimex.hookup.bean

import com.google.gson.annotations.SerializedName

data class VipStatus(
    @SerializedName("writeDay")
    val standardServiceLeftDays: Int,
    @SerializedName("diamondDay")
    val premiumServiceLeftDays: Int,
    @SerializedName("supremacyDay")
    val firstClassServiceLeftDays: Int
)
