/*
 * Rewrites each outgoing OkHttp request before it is sent. It adds a bearer token read from
 * AuthLocalDataSource, a JSON Content-Type when none is set, a JSON Accept header and an
 * Accept-Language header taken from LocalizationHelper, then forwards the request.
 */
package com.telteren.shababmall.remote

import android.content.Context
import com.telteren.shababmall.data.login.repository.AuthLocalDataSource
import com.telteren.shababmall.utils.LocalizationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import org.koin.core.component.KoinComponent

class AuthorizationInterceptor(private val authLocalDataSource: AuthLocalDataSource, val context: Context) :
    Interceptor , KoinComponent{
    override fun intercept(chain: Interceptor.Chain): Response {
        // The lock is held across chain.proceed, so requests through this interceptor instance run
        // one at a time, network exchange included.
        synchronized(this) {
            val originalRequest = chain.request()

            val requestBuilder = originalRequest.newBuilder()
            // Add access token header if its not null or empty
            val token = runBlocking(Dispatchers.IO) {
                authLocalDataSource.getAuthToken()
            }

            // A null or empty token adds no Authorization header, so the request is sent without
            // credentials.
            if (!token.isNullOrEmpty()) {
                requestBuilder.addHeader("Authorization", "Bearer $token")

            }

            //If Content-Type not set
            if (null == originalRequest.header("Content-Type")) {
                //Set Content-Type: application/json
                requestBuilder.addHeader("Content-Type", "application/json")
            }
            // addHeader appends rather than replaces, so a request that already has Accept ends up
            // carrying both values.
            requestBuilder.addHeader("Accept", "application/json")
            requestBuilder.addHeader("Accept-Language", LocalizationHelper.getCurrentLocale(context))
            // Keeps the original method and body on the rebuilt request.
            requestBuilder.method(originalRequest.method, originalRequest.body)
            return chain.proceed(requestBuilder.build())
        }
    }
}
