package com.elrimex.hookup.bean

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON keys photoid and picAddress to id and path.
 */
data class Image(@SerializedName("photoid") val id: Int,
                 @SerializedName("picAddress") val path: String)
