/*
 * Base class for the Robolectric tests of the app. Before each test a new local API server starts
 * and its base and storage URLs are set as system properties. After each test Koin is stopped, so
 * the next test's application can start it again, and then the server is shut down. The helpers
 * start activities the way the system would, run the main looper, poll a condition against a
 * real-time timeout and collect the text a user sees.
 */
package com.telteren.shababmall

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import shop.example.api.StandInApiServer
import java.time.Duration

/**
 * Runs the app as a phone does, under Robolectric, against the stand-in API server on 127.0.0.1
 * (which also stands in for the image storage).
 */
abstract class AppTest {

    /**
     * Set in startServer before every test; reading it earlier throws.
     */
    lateinit var server: StandInApiServer

    val app: ShababMallApplication get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServer() {
        server = StandInApiServer().start()
        System.setProperty("api.base.url", server.baseUrl)
        System.setProperty("storage.base.url", server.storageUrl)
    }

    @After
    fun stopAll() {
        stopKoin()
        server.stop()
    }

    /** Starts the manifest's launcher activity, with the extras given. */
    fun launch(extras: Intent.() -> Unit = {}): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
        // The class comes from the intent's component, so the tests follow whatever activity the
        // manifest names as launcher.
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activityClass, intent).setup().get().also { idle() }
    }

    /** The activity the app started last, created as Android would create it. */
    fun <T : Activity> startedActivity(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        require(intent.component?.className == type.name) { "started $intent, not ${type.name}" }
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /**
     * Runs the main-looper tasks due within the next 50 ms of simulated time, which flushes posted
     * work and short delays.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Lets the main thread and the app's calls to the stand-in run until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        // The deadline is real time. Each pass sleeps 10 ms so the server and the app's background
        // threads can make progress, then idles the looper so their results reach the main thread.
        // After 10 s, check throws.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }

    /** The texts and hints that a user sees on the screen, in layout order. */
    fun visibleTexts(view: View): List<String> = when {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees add
        // nothing. A TextView gives its text and then its hint, dropping empty ones, so an empty
        // field with a hint adds only the hint.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull(view.text?.toString(), view.hint?.toString()).filter { it.isNotEmpty() }
        else -> emptyList()
    }
}
