/*
 * Keeps the chosen language code in the default shared preferences and applies it to Context
 * configurations. onAttach reads the stored code, using English when none is saved, and returns a
 * context whose resources use that locale. switchLocale and setLanguage store the new code first
 * and then apply it.
 */
package com.telteren.shababmall.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import java.util.Locale

object LocalizationHelper {

    private const val PREF_LOCALE = "PREF_LOCALE"

    const val LANG_ENGLISH = "en"
    const val LANG_ARABIC = "ar"

    private fun getSharedPreferences(context: Context): SharedPreferences {
       return PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun setLocale(context: Context, langCode: String): Context {
        val resources = context.resources
        val configuration = resources!!.configuration
        val locale = Locale(langCode)

        // Also changes the process-wide default Locale, not just this configuration.
        Locale.setDefault(locale)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }

    fun onAttach(context: Context): Context {
        return setLocale(context, getCurrentLocale(context))
    }

    fun switchLocale(context: Context) {
        val sharedPref = getSharedPreferences(context)

        // Flips between the two codes. "en" becomes "ar", and any other stored value, "ar"
        // included, becomes "en".
        val locale = when(getCurrentLocale(context)) {
            LANG_ENGLISH -> LANG_ARABIC
            else -> LANG_ENGLISH
        }

        sharedPref.edit().putString(PREF_LOCALE, locale).apply()
        setLocale(context, locale)
    }

    fun setLanguage(context: Context, languageCode: String) {
        val sharedPref = getSharedPreferences(context)

        sharedPref.edit().putString(PREF_LOCALE, languageCode).apply()
        setLocale(context, languageCode)
    }

    /**
     * Falls back to "en" when nothing is stored.
     */
    fun getCurrentLocale(context: Context) = getSharedPreferences(context).getString(PREF_LOCALE, LANG_ENGLISH)!!
}
