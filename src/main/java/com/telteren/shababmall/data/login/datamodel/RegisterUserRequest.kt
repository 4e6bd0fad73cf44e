package com.telteren.shababmall.data.login.datamodel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**

 *  data model : Request model of register user api

 * Json adapter code is generated via moshi annotations which avoid Reflection overhead
 */
@JsonClass(generateAdapter = true)
data class RegisterUserRequest(
        @Json(name = "email")
        val email: String,
        @Json(name = "password")
        val password: String,
        @Json(name = "password_confirmation")
        val passwordConfirmation: String,
        @Json(name = "name")
        val name: String,
        @Json(name = "phone")
        val phone: String,
        @Json(name = "company")
        val company: String?,
        @Json(name = "position")
        val position: String?)
