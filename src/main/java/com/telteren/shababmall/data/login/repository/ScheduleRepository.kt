/*
 * Runs the schedule fetch on the IO dispatcher and passes the data source's wrapped list through
 * unchanged.
 */
package com.telteren.shababmall.data.login.repository

import com.telteren.shababmall.data.login.datamodel.Schedule
import com.telteren.shababmall.remote.RepoResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScheduleRepository (private val remoteDataSource: ScheduleRemoteDataSource) {

    /**
     * Callers on the main thread suspend here and resume on their own dispatcher.
     */
    suspend fun getUserSchedule(userID: Int) : RepoResponse<List<Schedule>> = withContext(Dispatchers.IO) {
        remoteDataSource.getUserSchedule(userID)
    }
}
