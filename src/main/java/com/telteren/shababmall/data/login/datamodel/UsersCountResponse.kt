package com.telteren.shababmall.data.login.datamodel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 *  data model : Response model of floor availability and users count api; "full" means no room
 */
@JsonClass(generateAdapter = true)
data class UsersCountResponse(
        @Json(name = "message")
        val message: String,
        @Json(name = "user_count")
        val usersCount: Int,
        @Json(name = "floor")
        val floor: Int?)
