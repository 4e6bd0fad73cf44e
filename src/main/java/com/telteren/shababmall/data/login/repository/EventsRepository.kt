/*
 * Sends an event name and media id to the remote data source on the IO dispatcher and returns its
 * wrapped coins-event response.
 */
package com.telteren.shababmall.data.login.repository

import com.telteren.shababmall.data.login.datamodel.CoinsEventResponse
import com.telteren.shababmall.remote.RepoResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EventsRepository(private val remoteDataSource: EventsRemoteDataSource) {
    /**
     * withContext returns the data source's result unchanged.
     */
    suspend fun sendEvent(event: String, mediaId: String): RepoResponse<CoinsEventResponse> = withContext(Dispatchers.IO) {
        remoteDataSource.sendEvent(event, mediaId)
    }
}
