/*
 * Loads a user's schedule from ScheduleRepository inside viewModelScope. It reports start, success
 * or failure through the BaseViewModel loading hooks and publishes a successful body to schedule
 * for the activity to observe.
 */
package com.telteren.shababmall.ui.schedule

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telteren.shababmall.base.BaseViewModel
import com.telteren.shababmall.data.login.datamodel.Schedule
import com.telteren.shababmall.data.login.repository.ScheduleRepository
import com.telteren.shababmall.remote.RepoErrorResponse
import com.telteren.shababmall.remote.RepoSuccessResponse
import kotlinx.coroutines.launch

class ScheduleViewModel(
    application: Application,
    val repository: ScheduleRepository
) : BaseViewModel(application) {

    /**
     * Holds the last successful result; a failed load leaves the previous value in place.
     */
    val schedule = MutableLiveData<List<Schedule>>()

    fun getUserSchedule(userID: Int) {
        viewModelScope.launch {
            onStartLoading()
            when (val response = repository.getUserSchedule(userID)) {
                is RepoSuccessResponse -> {
                    onLoadSuccess()
                    // Direct assignment works here because viewModelScope runs on the main
                    // dispatcher.
                    schedule.value = response.body
                }
                is RepoErrorResponse -> {
                    onLoadFailure(response.error, true)
                }
            }
        }
    }

}
