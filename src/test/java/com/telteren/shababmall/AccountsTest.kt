/*
 * Robolectric tests of the account flows end to end: stored and cached credentials at launch,
 * logout, the login form, social sign-in and registration. Each runs against the AppTest server
 * and is checked through the started intent, shared preferences, dialogs, field errors or the list
 * of requests the server received. Helpers drive the real views by id and wait for asynchronous
 * work with waitUntil, so each test asserts what a user would see.
 */
package com.telteren.shababmall

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.telteren.shababmall.data.login.repository.AuthRepository
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.telteren.shababmall.ui.registeration.RegisterFragment
import com.telteren.shababmall.ui.registeration.RegisterViewModel
import com.telteren.shababmall.ui.unity.MainUnityActivity
import com.telteren.shababmall.utils.PreferenceHelper
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountsTest : AppTest() {

    /**
     * The same preference file the app reads, so tests can seed it and inspect what the app
     * stores.
     */
    private val prefs get() = PreferenceHelper.customPrefs(app, PreferenceHelper.PREF_NAME)

    /**
     * Registers straight through the app's AuthRepository, without the UI, so a later login has an
     * account to match; runBlocking waits for the call.
     */
    private fun register(email: String = "sara@mail.test", password: String = "secret") = runBlocking {
        GlobalContext.get().get<AuthRepository>().registerUser(email, password, "Sara", "0500", null, null)
    }

    /**
     * Setting no room on floors 1 and 2 is what makes the app report the mall full in the tests
     * below.
     */
    private fun fillTheMall() {
        server.setCapacity(1, 0)
        server.setCapacity(2, 0)
    }

    private fun Activity.input(id: Int): TextInputLayout = findViewById(id)

    /**
     * Setting the EditText's text fires the binding's text listeners, so the view model receives
     * it as if typed.
     */
    private fun Activity.type(id: Int, text: String) = input(id).editText!!.setText(text)

    private fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

    /** Types the registered user's e-mail and the given password into the login screen. */
    private fun Activity.fillLogin(password: String) = apply {
        type(R.id.inputEmail, "sara@mail.test")
        type(R.id.inputPassword, password)
    }

    private fun Activity.currentDestination() =
        findNavController(R.id.nav_host_fragment_activity_main).currentDestination?.id

    /** The next activity the app started, once it has started one. */
    private fun waitForStart(activity: Activity): Intent {
        // Peeks while waiting so nothing is consumed, then takes the intent off the queue so the
        // next wait looks for a newer one.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    private fun latestDialogMessage(): String? {
        // Null when no dialog has been shown or the latest one is not an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return null
        return dialog.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    private fun assertOpensMall(intent: Intent, email: String, floor: Int) {
        // The User extra is JSON, so the e-mail is read back through JSONObject; the default of -1
        // makes a missing floor fail the check.
        assertEquals(MainUnityActivity::class.java.name, intent.component?.className)
        assertEquals(email, JSONObject(intent.getStringExtra("User")!!).getString("email"))
        assertEquals(floor, intent.getIntExtra("floor", -1))
    }

    @Test
    fun storedCredentialsLogInAgainAndOpenTheFloorWithRoom() {
        register()
        prefs.edit().putString(PreferenceHelper.PREF_USER_NAME, "sara@mail.test")
            .putString(PreferenceHelper.PREF_PASSWORD, "secret").commit()
        // With floor 1 set to no room the expected floor is 2, and the launching activity finishes
        // once the mall has started.
        server.setCapacity(1, 0)
        val activity = launch()
        assertOpensMall(waitForStart(activity), "sara@mail.test", 2)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cachedUserAloneOpensTheMallWithoutAsking() {
        // Only cached user data and no credentials: the mall opens on floor 1 and no request is
        // sent.
        prefs.edit().putString(PreferenceHelper.PREF_USER_DATA, """{"id":3,"email":"x@y.z"}""").commit()
        assertOpensMall(waitForStart(launch()), "x@y.z", 1)
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun rejectedStoredCredentialsShowTheLoginScreen() {
        // The server has no account for these credentials, so the stored login fails and
        // navigation ends on the login screen.
        prefs.edit().putString(PreferenceHelper.PREF_USER_NAME, "nobody@mail.test")
            .putString(PreferenceHelper.PREF_PASSWORD, "wrong").commit()
        val activity = launch()
        waitUntil { activity.currentDestination() == R.id.loginFragment }
    }

    @Test
    fun fullMallOnSplashShowsTheAlert() {
        register()
        prefs.edit().putString(PreferenceHelper.PREF_USER_NAME, "sara@mail.test")
            .putString(PreferenceHelper.PREF_PASSWORD, "secret").commit()
        fillTheMall()
        launch()
        waitUntil { latestDialogMessage() == app.getString(R.string.message_mall_full) }
    }

    @Test
    fun logoutBlanksStoredUserAndShowsLogin() {
        // Seeded with values to show that logout overwrites each key with an empty string, all
        // without contacting the server.
        prefs.edit().putString(PreferenceHelper.PREF_USER_NAME, "sara@mail.test")
            .putString(PreferenceHelper.PREF_PASSWORD, "secret")
            .putString(PreferenceHelper.PREF_USER_DATA, "{}").commit()
        val activity = launch { putExtra("logout", true) }
        waitUntil { activity.currentDestination() == R.id.loginFragment }
        for (key in listOf(PreferenceHelper.PREF_USER_NAME, PreferenceHelper.PREF_PASSWORD, PreferenceHelper.PREF_USER_DATA)) {
            assertEquals("", prefs.getString(key, null))
        }
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun loginWithEmptyFieldsShowsBothErrorsAndSendsNothing() {
        val activity = launch()
        // With both fields empty, each field gets its own fill-in message and nothing is sent.
        activity.click(R.id.btnLogin)
        waitUntil { activity.input(R.id.inputPassword).error == app.getString(R.string.message_fill_password) }
        assertEquals(app.getString(R.string.message_fill_email), activity.input(R.id.inputEmail).error)
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun keptLoginStoresTokenAndCredentialsThenOpensTheMall() {
        register()
        val activity = launch().fillLogin("secret")
        // Turning the switch on is what makes the login store the token, the password and the user
        // JSON checked below.
        activity.click(R.id.switchKeepLoggedIn)
        activity.click(R.id.btnLogin)
        assertOpensMall(waitForStart(activity), "sara@mail.test", 1)
        assertEquals(server.users[0].apiToken, prefs.getString(PreferenceHelper.PREF_JWT_TOKEN, null))
        assertEquals("secret", prefs.getString(PreferenceHelper.PREF_PASSWORD, null))
        assertEquals("sara@mail.test", JSONObject(prefs.getString(PreferenceHelper.PREF_USER_DATA, null)!!).getString("email"))
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndKeepsNothing() {
        register()
        val activity = launch().fillLogin("wrong")
        activity.click(R.id.btnLogin)
        // The server's refusal text appears on screen, and the e-mail is not stored for the next
        // launch.
        waitUntil { "These credentials do not match our records." in visibleTexts(activity.window.decorView) }
        assertEquals(null, prefs.getString(PreferenceHelper.PREF_USER_NAME, null))
    }

    @Test
    fun loginIntoAFullMallShowsTheAlert() {
        register()
        fillTheMall()
        val activity = launch().fillLogin("secret")
        activity.click(R.id.btnLogin)
        waitUntil { latestDialogMessage() == app.getString(R.string.message_mall_full) }
        // No activity was started, so the full mall stopped the login before MainUnityActivity.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
    }

    /** Runs the sign-in screen that the app started for a result and hands its answer back, as Android does. */
    private fun answerSignIn(activity: Activity) {
        val started = shadowOf(activity).nextStartedActivity
        // Builds the started sign-in activity from its own intent; it sets its result on create,
        // and that result is then delivered back as the activity result.
        val type = Class.forName(started.component!!.className).asSubclass(Activity::class.java)
        val screen = Robolectric.buildActivity(type, started).create().get()
        shadowOf(activity).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
    }

    @Test
    fun facebookAndGoogleButtonsSignInThePersonOnTheDeviceAndOpenTheMall() {
        val activity = launch()
        // Puts a person with this token on the device before the click, so the Facebook flow
        // returns it; the server's user for that token has the e-mail fb-token@facebook.
        LoginManager.signInOnDevice("fb-token")
        activity.click(R.id.btnFacebook)
        answerSignIn(activity)
        val mall = waitForStart(activity)
        assertOpensMall(mall, "fb-token@facebook", 1)
        shadowOf(activity).receiveResult(mall, Activity.RESULT_CANCELED, null) // back from the mall
        GoogleSignIn.signInOnDevice("g-token")
        activity.click(R.id.btnGoogle)
        answerSignIn(activity)
        assertOpensMall(waitForStart(activity), "g-token@google", 1)
        // The Google login creates the second account on the server, so its token belongs to
        // users[1] and replaces the Facebook token in preferences.
        assertEquals(server.users[1].apiToken, prefs.getString(PreferenceHelper.PREF_JWT_TOKEN, null))
        assertTrue(prefs.getString(PreferenceHelper.PREF_USER_DATA, null)!!.contains("g-token@google"))
    }

    @Test
    fun facebookAndGoogleButtonsWithNobodySignedInSendNothing() {
        // With nobody on the device, both sign-in screens return without a token, so no request is
        // sent, no mall opens and the login screen stays.
        LoginManager.signInOnDevice(null)
        GoogleSignIn.signInOnDevice(null)
        val activity = launch()
        for (button in listOf(R.id.btnFacebook, R.id.btnGoogle)) {
            activity.click(button)
            answerSignIn(activity)
        }
        assertTrue(server.requests.isEmpty())
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
        assertEquals(R.id.loginFragment, activity.currentDestination())
    }

    private fun openRegistration(): FragmentActivity {
        val activity = launch() as FragmentActivity
        activity.click(R.id.btnCreateAccount)
        idle()
        assertEquals(R.id.registerFragment, activity.currentDestination())
        return activity
    }

    /**
     * Position is left empty and registration still succeeds; the confirmation defaults to the
     * same password.
     */
    private fun FragmentActivity.fillRegistration(email: String, confirmation: String = "secret") {
        type(R.id.inputName, "Sara")
        type(R.id.inputEmail, email)
        type(R.id.inputPhone, "0500")
        type(R.id.inputPassword, "secret")
        type(R.id.inputConfirmPassword, confirmation)
        type(R.id.inputCompany, "Telteren")
    }

    @Test
    fun registrationRegistersLogsInAndOpensTheMall() {
        val activity = openRegistration()
        activity.fillRegistration("new@mail.test")
        activity.click(R.id.btnRegister)
        assertOpensMall(waitForStart(activity), "new@mail.test", 1)
        assertEquals("Telteren", server.users.single().company)
        // One register call is followed by an automatic login and the floor check, in that order.
        assertEquals(listOf("user/register", "user/login", "themes/floor-availability"), server.requests.map { it.first })
    }

    @Test
    fun registrationIntoAFullMallShowsTheAlert() {
        fillTheMall()
        val activity = openRegistration()
        activity.fillRegistration("new@mail.test")
        activity.click(R.id.btnRegister)
        waitUntil { latestDialogMessage() == app.getString(R.string.message_mall_full) }
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun registrationChecksEmptyFieldsAndMismatchBeforeSending() {
        val activity = openRegistration()
        // Name, e-mail and phone stay empty and the confirmation differs, so four errors appear at
        // once and nothing is sent.
        activity.type(R.id.inputPassword, "secret")
        activity.type(R.id.inputConfirmPassword, "other")
        activity.click(R.id.btnRegister)
        waitUntil { activity.input(R.id.inputName).error == app.getString(R.string.message_fill_name) }
        assertEquals(app.getString(R.string.message_fill_email), activity.input(R.id.inputEmail).error)
        assertEquals(app.getString(R.string.message_fill_phone), activity.input(R.id.inputPhone).error)
        assertEquals(app.getString(R.string.message_confirm_password_not_equal_password),
            activity.input(R.id.inputConfirmPassword).error)
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun registrationErrorsFromTheServerGoUnderTheirFieldsOrToASnackbar() {
        register("taken@mail.test")
        val activity = openRegistration()
        activity.fillRegistration("taken@mail.test")
        activity.click(R.id.btnRegister)
        waitUntil { activity.input(R.id.inputEmail).error == "The email has already been taken." }
        // The register screen is the nav host's primary child fragment; the test reaches it to
        // feed a server-style error straight into its view model.
        val fragment = activity.supportFragmentManager.primaryNavigationFragment!!
            .childFragmentManager.primaryNavigationFragment as RegisterFragment
        (fragment.getViewModel() as RegisterViewModel).apiResponseError.value =
            JSONObject("""{"company":["The company is unknown."]}""")
        waitUntil { "The company is unknown." in visibleTexts(activity.window.decorView) }
        server.stop()
        // A kept-alive connection may still be answered just after stop, so the next call connects anew.
        GlobalContext.get().get<OkHttpClient>().connectionPool.evictAll()
        // With the server gone the call fails to connect; its message is shown and no activity
        // starts.
        activity.click(R.id.btnRegister)
        waitUntil { visibleTexts(activity.window.decorView).any { it.startsWith("Failed to connect") } }
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
    }
}
