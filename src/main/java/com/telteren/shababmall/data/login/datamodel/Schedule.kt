package com.telteren.shababmall.data.login.datamodel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**

 *  data model : Response model of class schedule  api

 * Json adapter code is generated via moshi annotations which avoid Reflection overhead
 */
@JsonClass(generateAdapter = true)
data class Schedule(
        @Json(name = "title")
        val title: String?,
        @Json(name = "description")
        val description: String? = "",
        @Json(name = "date_from")
        val date: String?,
        @Json(name = "zoom_link")
        val link: String
)
