/*
 * Moshi model of the events reply: an optional user and a coins log whose coins count arrives as
 * text.
 */
package com.telteren.shababmall.data.login.datamodel

import com.squareup.moshi.Json

/**
 *  data model : Response model of events api, the user and the coins the event gave
 */
data class CoinsEventResponse(
        @Json(name = "user")
        val user: User?,
        @Json(name = "coins_log")
        val coinsLog: CoinsLog) {

    data class CoinsLog(
            @Json(name = "coins")
            val coins: String?)
}
