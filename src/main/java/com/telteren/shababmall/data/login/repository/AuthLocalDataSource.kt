/*
 * Stores and reads the JWT auth token in the shared preferences file named by
 * PreferenceHelper.PREF_NAME. Each call opens those preferences again.
 */
package com.telteren.shababmall.data.login.repository

import android.content.Context

import com.telteren.shababmall.utils.PreferenceHelper

class AuthLocalDataSource(private val context: Context) {

    /**
     * Save authentication token to shared preferences.
     */
    suspend fun saveAuthToken(token: String) {
        // Any exception thrown while storing is caught and dropped, so the call returns normally
        // even if nothing was saved.
        try {
            val prefs = PreferenceHelper.customPrefs(context, PreferenceHelper.PREF_NAME)
            PreferenceHelper.set(prefs, PreferenceHelper.PREF_JWT_TOKEN, token)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Get authentication token from shared preferences.
     */
     fun getAuthToken():String? {
        val prefs = PreferenceHelper.customPrefs(context, PreferenceHelper.PREF_NAME)
        // When no token has been saved, this returns an empty string rather than null.
        return prefs.getString(PreferenceHelper.PREF_JWT_TOKEN, "")
    }
}
