/*
 * Declares a Koin module of app-wide singletons: the binding adapters implementation and the
 * shared preferences opened by name.
 */
package com.telteren.shababmall.modules

import android.content.Context
import android.content.SharedPreferences
import com.telteren.shababmall.base.binding.BindingAdapters
import com.telteren.shababmall.base.binding.BindingAdaptersImpl
import com.telteren.shababmall.utils.PreferenceHelper
import org.koin.dsl.module

val appModule = module {

    /****** SINGLES ********/
    single<BindingAdapters>() { BindingAdaptersImpl() }

    //for shared preference
    single<SharedPreferences> { PreferenceHelper.customPrefs(get<Context>(), PreferenceHelper.PREF_NAME) }

}
