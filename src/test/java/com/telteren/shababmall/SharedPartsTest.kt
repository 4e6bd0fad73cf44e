/*
 * Covers pieces shared across screens: the schedule list and its empty state, the YouTube player
 * screen, and switching language on the main screen. It also covers the data-binding adapters for
 * text and images, the bordered rounded-corner Glide transformation, the notifications adapter,
 * the Koin-provided Moshi and the typed preference accessors. Native graphics mode is set for the
 * whole class so bitmaps hold real pixels for the pixel and size checks.
 */
package com.telteren.shababmall

import android.app.Notification
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.text.TextPaint
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.squareup.moshi.Moshi
import com.telteren.shababmall.base.RoundedCornersWithStroke
import com.telteren.shababmall.data.login.datamodel.User
import com.telteren.shababmall.data.login.repository.AuthRepository
import com.telteren.shababmall.ui.VideoPlayerActivity
import com.telteren.shababmall.ui.registeration.UserNotificationsAdapter
import com.telteren.shababmall.ui.schedule.ScheduleActivity
import com.telteren.shababmall.utils.LocalizationHelper
import com.telteren.shababmall.utils.PreferenceHelper
import com.telteren.shababmall.utils.PreferenceHelper.get
import com.telteren.shababmall.utils.PreferenceHelper.set
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SharedPartsTest : AppTest() {

    /**
     * Adapters come from the default data-binding component, the one generated bindings use, so
     * the tests call the app's implementation.
     */
    private val adapters get() = DataBindingUtil.getDefaultComponent()!!.getBindingAdapters()

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match of the type, or null.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), type) }.firstOrNull()
        else -> null
    }

    private fun openSchedule(): ScheduleActivity {
        // The schedule needs a registered user, so one is registered first and its server id is
        // passed as userId.
        runBlocking { GlobalContext.get().get<AuthRepository>().registerUser("sara@mail.test", "secret", "Sara", "0500", null, null) }
        val intent = Intent(app, ScheduleActivity::class.java).putExtra("userId", server.users.single().id)
        return Robolectric.buildActivity(ScheduleActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun scheduleShowsTheReservationsAndATapOpensItsLink() {
        server.addReservation(1, "Opening", "Main hall", "2026-12-20", "https://meet.example/opening")
        val activity = openSchedule()
        val list = activity.findViewById<RecyclerView>(R.id.rvSchedules)
        waitUntil { list.childCount == 1 }
        // The row shows the title, the place and the date as formatDate renders it. Once loaded,
        // the no-items text is gone and isLoading is false.
        assertEquals(listOf("Opening", "Main hall", "Sun 20 Dec"), visibleTexts(list))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvNoItems).visibility)
        assertEquals(false, activity.viewModel.isLoading.value)
        // Tapping the row starts an activity for the reservation's link.
        list.getChildAt(0).performClick()
        assertEquals("https://meet.example/opening", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun scheduleWithoutReservationsKeepsTheNoItemsText() {
        val activity = openSchedule()
        // The empty schedule is awaited through its request, then the looper is idled so the
        // response is applied before only the no-items text is expected.
        waitUntil { server.requests.any { it.first == "reservations/user_reservations/1" } }
        idle()
        assertEquals(listOf(app.getString(R.string.no_items)), visibleTexts(activity.findViewById(android.R.id.content)))
    }

    @Test
    fun videoPlayerLoadsTheVideoIdOnceThePlayerIsReady() {
        for (videoId in listOf("vid-1", null)) {
            val intent = Intent(app, VideoPlayerActivity::class.java).putExtra("videoId", videoId)
            val activity = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            idle()
            val webView = find(activity.window.decorView, WebView::class.java)!!
            // Robolectric's WebView runs no page script, so the test takes the registered
            // JavaScript bridge and fires the API-ready and ready callbacks itself.
            val bridge = shadowOf(webView).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
            bridge.sendYouTubeIFrameAPIReady()
            bridge.sendReady()
            idle()
            // Player commands reach the WebView through loadUrl, so the last URL holds the
            // loadVideo call only when a videoId was given; with null, no video loads.
            assertEquals(videoId != null, shadowOf(webView).lastLoadedUrl.orEmpty().contains("loadVideo('vid-1'"))
        }
    }

    @Test
    fun languageButtonTurnsTheScreensArabicRightToLeftAndBack() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        fun screen() = controller.get().window.decorView
        fun press(): List<String> {
            // Each press rebuilds the screen, so the button is looked up again before pressing and
            // waited for afterwards.
            waitUntil { controller.get().findViewById<View>(R.id.btnLanguage) != null }
            controller.get().findViewById<View>(R.id.btnLanguage).performClick()
            idle()
            waitUntil { controller.get().findViewById<View>(R.id.btnLanguage) != null }
            return visibleTexts(screen())
        }
        // The first press shows the expected hint and a right-to-left layout; the second press
        // returns to the English text and left-to-right.
        assertTrue("البريد الإلكتروني" in press())
        assertEquals(View.LAYOUT_DIRECTION_RTL, screen().layoutDirection)
        assertTrue("E-mail" in press())
        assertEquals(View.LAYOUT_DIRECTION_LTR, screen().layoutDirection)
        // A language changed elsewhere recreates the activity when it resumes.
        LocalizationHelper.switchLocale(app)
        controller.pause().resume()
        idle()
        assertEquals(View.LAYOUT_DIRECTION_RTL, screen().layoutDirection)
    }

    @Test
    fun textBindingAdaptersFormatDatesHtmlStyleAndErrors() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = MaterialTextView(activity)
        adapters.formatDate(view, "2026-12-20")
        // A parseable date becomes weekday, day and short month; an unparseable string is shown
        // unchanged.
        assertEquals("Sun 20 Dec", view.text.toString())
        adapters.formatDate(view, "not a date")
        assertEquals("not a date", view.text.toString())

        adapters.setHTMLText(view, "<p><a href=\"https://portal.example\">Visit</a></p>\n")
        // The HTML renders to its plain text, and the link span turns underlining off when drawn:
        // a paint that starts underlined ends without it.
        assertEquals("Visit", view.text.toString())
        val paint = TextPaint().apply { isUnderlineText = true }
        (view.text as android.text.Spanned).getSpans(0, 5, UnderlineSpan::class.java).forEach { it.updateDrawState(paint) }
        assertFalse(paint.isUnderlineText)

        adapters.setStyle(view, android.R.style.TextAppearance_Large)
        // TextAppearance_Large is 22sp, so the size is 22 times scaledDensity in pixels, within
        // half a pixel.
        assertEquals(22f * app.resources.displayMetrics.scaledDensity, view.textSize, 0.5f)

        val input = TextInputLayout(activity)
        // A string resource id sets the error text, and -1 clears it to null.
        adapters.setInputError(input, R.string.message_fill_email)
        assertEquals(app.getString(R.string.message_fill_email), input.error)
        adapters.setInputError(input, -1)
        assertNull(input.error)
    }

    @Test
    fun imageBindingAdaptersLoadThroughGlide() {
        val file = File(app.cacheDir, "shop.png")
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val container = LinearLayout(activity).also { activity.setContentView(it) }
        // Five 40×40 views are attached to the activity's window so Glide can size and finish each
        // request.
        val views = List(5) { AppCompatImageView(activity).also { container.addView(it, 40, 40) } }
        with(adapters) {
            // Each view takes a different argument combination, plus blur and the
            // top-corners-with-blur adapter, and all must end with a drawable.
            views[0].loadImage(file, 0f, 2f, Color.RED, true, 0)
            views[1].loadImage(file, 0f, 0f, 0, true, 0)
            views[2].loadImage(file, 0f, 0f, 0, false, 0)
            views[3].blur(file)
            loadImageWithTopCornersAndBlur(views[4], file.path)
        }
        waitUntil { views.all { it.drawable != null } }
        val failed = AppCompatImageView(activity)
        // Port 1 on loopback refuses the connection, yet the view holds a drawable right after the
        // call, before any load result.
        with(adapters) { failed.loadImage("http://127.0.0.1:1/none.png", 0f, 0f, 0, false, 0) }
        assertNotNull(failed.drawable)
    }

    @Test
    fun roundedCornersWithStrokeBordersTheRoundedBitmap() {
        val source = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val resource = BitmapResource(source, Glide.get(app).bitmapPool)
        // With radius 6 and stroke 2, a 20-pixel source comes out 24 wide because the border adds
        // 2 on each side. So (1,12) lies in the red border, (12,12) in the blue image, and the
        // corner pixel outside the rounding is transparent.
        val result = RoundedCornersWithStroke(6, 2, Color.RED).transform(app, resource, 20, 20).get()
        assertEquals(24, result.width)
        assertEquals(Color.RED, result.getPixel(1, 12))
        assertEquals(Color.BLUE, result.getPixel(12, 12))
        assertEquals(Color.TRANSPARENT, result.getPixel(0, 0))
        // A radius of 0 is rejected by the constructor.
        assertThrows(IllegalArgumentException::class.java) { RoundedCornersWithStroke(0, 2, Color.RED) }
        // Glide caches by equality and by the disk key, so the border must tell them apart.
        fun key(key: Key) = MessageDigest.getInstance("SHA-256").also { key.updateDiskCacheKey(it) }.digest().toList()
        val red = RoundedCornersWithStroke(6, 2, Color.RED)
        // Changing the stroke width or colour, or having no stroke as RoundedCorners does, must
        // change both equality and the SHA-256 digest of the disk key.
        for (other in listOf(RoundedCornersWithStroke(6, 4, Color.RED), RoundedCornersWithStroke(6, 2, Color.BLUE), RoundedCorners(6))) {
            assertNotEquals(red, other)
            assertNotEquals(key(red), key(other))
        }
    }

    @Test
    fun notificationsAdapterBindsItsRows() {
        val adapter = UserNotificationsAdapter()
        // Two default notifications are enough: binding position 1 must not fail, each row root is
        // a MaterialTextView, and clear empties the list.
        adapter.setItems(listOf(Notification(), Notification()))
        val parent = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app) }
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, 1)
        assertTrue(holder.binding.root is MaterialTextView)
        assertEquals(2, adapter.itemCount)
        adapter.clear()
        assertEquals(0, adapter.itemCount)
    }

    @Test
    fun moshiUsesDefaultsForNullsOnlyInMarkedClasses() {
        val moshi = GlobalContext.get().get<Moshi>()
        // A null name and null coins in User take defaults, giving User(4, "", "", "0", "t").
        // LoginRequest keeps strict null checks and throws JsonDataException for a null email.
        val user = moshi.adapter(User::class.java).fromJson("""{"id":4,"name":null,"coins":null,"api_token":"t"}""")!!
        assertEquals(User(4, "", "", "0", "t"), user)
        assertThrows(com.squareup.moshi.JsonDataException::class.java) {
            moshi.adapter(com.telteren.shababmall.data.login.datamodel.LoginRequest::class.java)
                .fromJson("""{"email":null,"password":"p"}""")
        }
    }

    @Test
    fun preferenceHelperStoresEachTypeAndRefusesOthers() {
        val prefs = PreferenceHelper.customPrefs(app, PreferenceHelper.PREF_NAME)
        // The set operator picks the putter from the value's runtime type, and get picks the
        // reader from the type argument; Double has neither, so both throw
        // UnsupportedOperationException.
        prefs["s"] = "text"
        prefs["i"] = 3
        prefs["b"] = true
        prefs["f"] = 1.5f
        prefs["l"] = 9L
        assertEquals("text", prefs.get<String>("s"))
        assertEquals(3, prefs.get<Int>("i"))
        assertEquals(true, prefs.get<Boolean>("b"))
        assertEquals(1.5f, prefs.get<Float>("f"))
        assertEquals(9L, prefs.get<Long>("l"))
        // A missing Int reads as -1, and after setting null a String reads back as null.
        assertEquals(-1, prefs.get<Int>("missing"))
        prefs["s"] = null
        assertNull(prefs.get<String>("s"))
        assertThrows(UnsupportedOperationException::class.java) { prefs["d"] = 2.0 }
        assertThrows(UnsupportedOperationException::class.java) { prefs.get<Double>("d") }
    }
}
