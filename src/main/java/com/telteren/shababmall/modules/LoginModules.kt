/*
 * Declares a Koin module for login and registration, where both view models draw on one shared
 * auth repository and its remote and local data sources.
 */
package com.telteren.shababmall.modules

import android.content.Context
import com.telteren.shababmall.data.login.repository.AuthLocalDataSource
import com.telteren.shababmall.data.login.repository.AuthRemoteDataSource
import com.telteren.shababmall.data.login.repository.AuthRepository
import com.telteren.shababmall.remote.ApiEndpoints
import com.telteren.shababmall.ui.login.LoginViewModel
import com.telteren.shababmall.ui.registeration.RegisterViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val loginModule = module {

    // View models are created per owner scope, while the single entries below are shared across
    // all of them.
    viewModel { LoginViewModel(get(), get(), get()) }
    viewModel { RegisterViewModel(get(), get()) }

    // repository
    single { AuthRepository(get(), get(), get<Context>()) }

    // data sources
    single { AuthRemoteDataSource(get<ApiEndpoints>()) }
    single { AuthLocalDataSource(get<Context>()) }
}
