/*
 * Sends a media event through the endpoints and wraps its result, or any thrown Exception, in a
 * RepoResponse instead of letting it propagate.
 */
package com.telteren.shababmall.data.login.repository

import com.telteren.shababmall.remote.ApiEndpoints
import com.telteren.shababmall.remote.RepoResponse

class EventsRemoteDataSource(private val endpoints: ApiEndpoints) {
    suspend fun sendEvent(event: String, mediaId: String) = try {
        RepoResponse.create(endpoints.sendEvent(event, mediaId))
    } catch (e: Exception) {
        RepoResponse.create(e)
    }
}
