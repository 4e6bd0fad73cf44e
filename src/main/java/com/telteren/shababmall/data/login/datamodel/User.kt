package com.telteren.shababmall.data.login.datamodel

import com.telteren.shababmall.utils.DefaultIfNull

/**
 *  data model : the user; its property names are the JSON keys, which Gson also writes for Unity
 */
@DefaultIfNull
data class User(
        val id: Int,
        val name: String = "",
        val email: String = "",
        val coins: String? = "0",
        val api_token: String = "")
