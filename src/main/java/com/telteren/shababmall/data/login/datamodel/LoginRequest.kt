package com.telteren.shababmall.data.login.datamodel

import com.squareup.moshi.Json

/**
 *  data model : Request model of login api
 */
data class LoginRequest(
        @Json(name = "email")
        val email: String,
        @Json(name = "password")
        val password: String)
