/*
 * Declares a Koin module that builds the Unity events view model from container dependencies
 * resolved by type, backed by one shared repository and remote data source.
 */
package com.telteren.shababmall.modules

import com.telteren.shababmall.data.login.repository.EventsRemoteDataSource
import com.telteren.shababmall.data.login.repository.EventsRepository
import com.telteren.shababmall.ui.unity.UnityEventsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val eventsModule = module {

    // Each get() is matched to a constructor parameter by type.
    viewModel { UnityEventsViewModel(get(), get(), get(), get()) }

    single { EventsRepository(get()) }
    single { EventsRemoteDataSource(get()) }
}
