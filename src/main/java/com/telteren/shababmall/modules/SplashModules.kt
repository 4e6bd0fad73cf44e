/*
 * Binds the splash view model in Koin, filling its three constructor arguments by type.
 */
package com.telteren.shababmall.modules

import com.telteren.shababmall.ui.splash.SplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val splashModule = module {
    viewModel {
        SplashViewModel(
            get(),
            get(),
            get()
        )
    }
}
