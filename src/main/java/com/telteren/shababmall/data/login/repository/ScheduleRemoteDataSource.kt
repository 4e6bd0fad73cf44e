/*
 * Fetches a user's schedule list from the API endpoints and wraps either the result or any thrown
 * exception in a RepoResponse.
 */
package com.telteren.shababmall.data.login.repository

import com.telteren.shababmall.data.login.datamodel.Schedule
import com.telteren.shababmall.remote.ApiEndpoints
import com.telteren.shababmall.remote.RepoResponse

class ScheduleRemoteDataSource(private val endpoints: ApiEndpoints) {

    suspend fun getUserSchedule(userID: Int) : RepoResponse<List<Schedule>> {
        return try {
            val response = endpoints.getUserSchedule(userID)
            RepoResponse.create(response)
        }
        catch (e: Exception){
            // Failures come back to the caller as a response value instead of being thrown.
            RepoResponse.create(e)
        }
    }
}
