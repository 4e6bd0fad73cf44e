package com.telteren.shababmall.data.login.datamodel

import com.squareup.moshi.Json

/**
 *  data model : Response model of login and register api; a message means the login was refused
 */
data class LoginResponse(
        @Json(name = "message")
        val message: String? = null,
        @Json(name = "user")
        val user: User? = null)
