/*
 * Registers the schedule screen's Koin bindings, filling each constructor argument by type from
 * the graph.
 */
package com.telteren.shababmall.modules

import com.telteren.shababmall.data.login.repository.ScheduleRemoteDataSource
import com.telteren.shababmall.data.login.repository.ScheduleRepository
import com.telteren.shababmall.ui.schedule.ScheduleViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val scheduleModule = module {
    viewModel {
        ScheduleViewModel(
            get(),
            get()
        )
    }
    // A single entry is created once and shared by every later request, unlike the view model
    // binding.
    single {
        ScheduleRepository(
            get()
        )
    }
    single {
        ScheduleRemoteDataSource(
            get()
        )
    }

}
