/*
 * Checks a cold start of the app with nothing stored. By then the application has started Koin,
 * set itself as the default data-binding component, and initialised OneSignal and WorkManager. The
 * launcher activity shows the login fragment inside the nav host, and a launch that is not the
 * task root finishes at once.
 */
package com.telteren.shababmall

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.work.WorkManager
import com.google.android.material.textfield.TextInputLayout
import com.onesignal.OneSignal
import com.telteren.shababmall.base.binding.BindingAdaptersImpl
import com.telteren.shababmall.ui.login.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {

    @Test
    fun launcherWithNothingStoredShowsTheLoginScreen() {
        assertNotNull(GlobalContext.getOrNull())
        assertSame(app, DataBindingUtil.getDefaultComponent())
        assertTrue(app.getBindingAdapters() is BindingAdaptersImpl)
        assertNotNull(OneSignal.getDeviceState())
        assertNotNull(WorkManager.getInstance(app))

        val activity = launch() as FragmentActivity
        assertTrue(activity is MainActivity)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
        // The nav host's primary navigation fragment is the destination on screen, which here is
        // the login screen because no login is stored.
        assertTrue(host.childFragmentManager.primaryNavigationFragment is LoginFragment)
        for (field in listOf(R.id.inputEmail, R.id.inputPassword)) {
            assertNotNull(activity.findViewById<TextInputLayout>(field).editText)
        }
        // visibleTexts walks the views in layout order, so moving a view breaks this list even
        // when every text is still shown.
        assertEquals(
            listOf("E-mail", "Password", "Keep me logged in", "Login", "Create an account", "Facebook", "Google", "عربي"),
            visibleTexts(activity.window.decorView)
        )
    }

    @Test
    fun aLaunchThatIsNotTheTaskRootClosesItself() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        // The task-root flag is set on the shadow before setup, so the activity already sees it
        // during its lifecycle calls.
        shadowOf(controller.get()).setIsTaskRoot(false)
        assertTrue(controller.setup().get().isFinishing)
    }
}
