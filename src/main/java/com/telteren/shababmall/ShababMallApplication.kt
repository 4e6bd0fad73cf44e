/*
 * Starts the Koin container with six modules when the process starts, then registers itself as the
 * app-wide data binding component and initialises OneSignal. The binding adapters it gives to data
 * binding are fetched lazily from Koin, so they can only resolve once startKoin in onCreate has
 * run. It also supplies a WorkManager configuration and installs MultiDex as soon as the base
 * context is attached.
 */
package com.telteren.shababmall

import android.content.Context
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import androidx.work.Configuration
import com.telteren.shababmall.base.binding.BindingAdapters
import com.telteren.shababmall.modules.appModule
import com.telteren.shababmall.modules.eventsModule
import com.telteren.shababmall.modules.loginModule
import com.telteren.shababmall.modules.remoteModule
import com.telteren.shababmall.modules.scheduleModule
import com.telteren.shababmall.modules.splashModule
import com.onesignal.OneSignal
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.getDefaultScope
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class ShababMallApplication: MultiDexApplication(), DataBindingComponent,
    Configuration.Provider{

    /**
     * A synchronized lazy means the Koin lookup runs at most once, even if bindings are inflated
     * from several threads, and it is deferred until data binding first asks for adapters.
     */
    private val appBindingAdapters: BindingAdapters by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getDefaultScope().get<BindingAdapters>()
    }
    private val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"


    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidLogger()
            androidContext(this@ShababMallApplication)
            modules(
                listOf(
                    loginModule,
                    remoteModule,
                    appModule,
                    eventsModule,
                    splashModule,
                    scheduleModule,
                )
            )
        }
        // This must follow startKoin, because getBindingAdapters resolves its adapters through
        // Koin.
        DataBindingUtil.setDefaultComponent(this)
        // Initialize OneSignal
        OneSignal.initWithContext(applicationContext)
        OneSignal.setAppId(ONESIGNAL_APP_ID)


    }


    override fun getBindingAdapters(): BindingAdapters = appBindingAdapters


    /**
     * Returns a configuration built with WorkManager's defaults and no custom settings.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed right after super so that secondary dex files are loaded before other classes
        // are used.
        MultiDex.install(this)
    }

}
