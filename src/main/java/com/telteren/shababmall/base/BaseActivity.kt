/*
 * Base activity that applies the stored app language. It wraps the base context through
 * LocalizationHelper, sets the layout direction from the current locale, and recreates itself on
 * resume if the locale changed in the meantime. currentLanguage holds the language seen at
 * creation and is the value onResume compares against.
 */
package com.telteren.shababmall.base

import android.os.Bundle
import android.view.LayoutInflater
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.telteren.shababmall.utils.LocalizationHelper
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.getDefaultScope

open class BaseActivity : AppCompatActivity() {

    private val preferencesHelper: SharedPreferences by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getDefaultScope().get<SharedPreferences>()
    }

    var inflater: LayoutInflater? = null
    /**
     * Filled in onCreate; it stays empty only until onCreate runs.
     */
    var currentLanguage: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only Arabic switches to right-to-left, and the direction is set before super.onCreate.
        currentLanguage = LocalizationHelper.getCurrentLocale(this)
        if (currentLanguage == LocalizationHelper.LANG_ARABIC) {
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // check language
        val currentLocale: String? = LocalizationHelper.getCurrentLocale(this)

        // For example, an activity created in Arabic whose language is switched in another screen
        // finds a different locale on return. recreate then runs onCreate again, which resets the
        // direction and currentLanguage.
        if (currentLanguage != currentLocale) { //when user change the language

            //recreate the current activity
            recreate()
        }
    }

    /**
     * Wraps the context before any resources load, so they resolve in the stored locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LocalizationHelper.onAttach(
                newBase
            )
        )
    }
}
