/*
 * Adds indexing operators to SharedPreferences, so callers can write prefs[key] = value and read
 * prefs.get<Type>(key). Each call picks the matching typed putter or getter from the value's
 * runtime type or from the reified type argument. Writes go through a private edit helper that
 * applies the change asynchronously. The object also holds the file name and key names used for
 * stored app data.
 */
package com.telteren.shababmall.utils

import android.content.Context
import android.content.SharedPreferences

object PreferenceHelper {

    fun customPrefs(context: Context, name: String): SharedPreferences {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    operator fun SharedPreferences.set(key: String, value: Any?) =
        when (value) {
            // Storing null goes through putString with a null value, which SharedPreferences
            // treats as removing the key.
            null -> {
                edit { it.putString(key, value as String?) }
            }
            is String? -> edit { it.putString(key, value) }
            is Int -> edit { it.putInt(key, value) }
            is Boolean -> edit { it.putBoolean(key, value) }
            is Float -> edit { it.putFloat(key, value) }
            is Long -> edit { it.putLong(key, value) }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }

    /**
     * Gives Java callers a plain static-style setter, which delegates to the extension operator.
     */
    @JvmName("setPreference")
    fun set(prefs: SharedPreferences, key: String, value: Any?) = prefs.set(key, value)

    /**
     * A missing key returns the given default, or -1, -1f or false for the numeric and boolean
     * types. For example, prefs.get<Int>("x") on an empty file returns -1.
     */
    inline operator fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T? = null): T? {
        return when (T::class) {
            String::class -> getString(key, defaultValue as? String) as T?
            Int::class -> getInt(key, defaultValue as? Int ?: -1) as T?
            Boolean::class -> getBoolean(key, defaultValue as? Boolean ?: false) as T?
            Float::class -> getFloat(key, defaultValue as? Float ?: -1f) as T?
            Long::class -> getLong(key, defaultValue as? Long ?: -1) as T?
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    val PREF_NAME = "ShababMallPref"

    val PREF_JWT_TOKEN = "PREF_JWT_TOKEN"

    val PREF_USER_NAME = "PREF_USER_NAME"

    val PREF_PASSWORD = "PREF_PASSWORD"

    val PREF_USER_DATA = "PREF_USER_DATA"
}
