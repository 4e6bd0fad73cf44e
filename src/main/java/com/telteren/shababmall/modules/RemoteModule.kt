/*
 * Wires the app's network stack as Koin singletons, each created on first request and then shared:
 * Moshi parses JSON, an interceptor built from the stored auth data and Context sits on the
 * OkHttpClient, and Retrofit joins both to produce the ApiEndpoints implementation callers use.
 */
package com.telteren.shababmall.modules

import android.content.Context
import com.telteren.shababmall.data.login.repository.AuthLocalDataSource
import com.telteren.shababmall.remote.ApiEndpoints
import com.telteren.shababmall.remote.AuthorizationInterceptor
import com.telteren.shababmall.utils.DefaultIfNullFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

val remoteModule = module {

    single<Moshi> {
        // Moshi tries factories in the order added, so DefaultIfNullFactory sees each type before
        // the reflective Kotlin adapter.
        Moshi.Builder()
            .add(DefaultIfNullFactory())
            .add(KotlinJsonAdapterFactory())
            .build()
    }

    single<AuthorizationInterceptor> {
        AuthorizationInterceptor(get<AuthLocalDataSource>(), get<Context>())
    }

    single<OkHttpClient> {
        OkHttpClient.Builder().apply {
            addInterceptor(get<AuthorizationInterceptor>())
            // Caps concurrent asynchronous calls at five across all hosts; further enqueued calls
            // wait in the dispatcher's queue.
            dispatcher(Dispatcher().apply { maxRequests = 5 })
        }.build()
    }

    single<Retrofit> {
        // Retrofit rejects a base URL whose path lacks a trailing slash, so an override must end
        // with one.
        Retrofit.Builder()
            // A run points the app at another server with -Dapi.base.url=...
            .baseUrl(System.getProperty("api.base.url", "https://shop.example/api/v1/"))
            .addConverterFactory(MoshiConverterFactory.create(get<Moshi>()))
            .client(get<OkHttpClient>())
            .build()
    }

    single<ApiEndpoints> {
        get<Retrofit>().create(ApiEndpoints::class.java)
    }
}
