/*
 * Drives the mall activity that hosts Unity. Each test registers one user through the repository
 * and opens MainUnityActivity with that user as Gson JSON and floor 1. It then calls the
 * activity's public methods directly and checks views, dialogs, started intents, the server's
 * recorded users, requests and events, and the messages collected by UnityPlayer. Conference rooms
 * are watched through the Jitsi join and terminate events on the local broadcast manager, and the
 * microphone through AudioManager.
 */
package com.telteren.shababmall

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.telteren.shababmall.data.login.repository.AuthRepository
import com.telteren.shababmall.remote.RepoSuccessResponse
import com.telteren.shababmall.ui.VideoPlayerActivity
import com.telteren.shababmall.ui.schedule.ScheduleActivity
import com.telteren.shababmall.ui.unity.MainUnityActivity
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.jitsi.meet.sdk.BroadcastEvent
import java.io.ByteArrayOutputStream
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MallTest : AppTest() {

    /**
     * Kept so tests can drive the lifecycle and deliver new intents; mall reads the controller's
     * current activity on each access.
     */
    private lateinit var controller: ActivityController<MainUnityActivity>
    private val mall get() = controller.get()
    /**
     * single() fails unless the server holds exactly one user, which the one registration in
     * openMall gives.
     */
    private val user get() = server.users.single()

    /** Registers a user through the app and opens the mall as a login does. */
    private fun openMall(vararg permissions: String = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
        // Both audio permissions are granted by default so entering a room asks for nothing; the
        // denied-microphone test passes a shorter list.
        shadowOf(app).grantPermissions(*permissions)
        val response = runBlocking {
            GlobalContext.get().get<AuthRepository>().registerUser("sara@mail.test", "secret", "Sara", "0500", null, null)
        } as RepoSuccessResponse
        val intent = Intent(app, MainUnityActivity::class.java)
            .putExtra("User", Gson().toJson(response.body.user)).putExtra("floor", 1)
        // sentMessages lives on the UnityPlayer class, so it is cleared before the activity is
        // built and only this test's messages count.
        UnityPlayer.sentMessages.clear()
        controller = Robolectric.buildActivity(MainUnityActivity::class.java, intent).setup()
        idle()
    }

    private fun text(id: Int) = mall.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = mall.findViewById<View>(id).performClick().also { idle() }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * When there is no message view, the safe call yields the text null, so the assertion fails
     * with a mismatch instead of an exception.
     */
    private fun dialogMessage() = dialog().findViewById<TextView>(android.R.id.message)?.text.toString()

    /**
     * Each call takes the next recorded start from the mall's shadow, so two calls see two
     * different intents.
     */
    private fun startedIntent(): Intent = shadowOf(mall).nextStartedActivity

    private fun pressDialogButton(which: Int) = dialog().getButton(which).performClick().also { idle() }

    /** Records what the Jitsi stand-in broadcasts. */
    private fun conferenceEvents(): MutableList<Intent> {
        // The receiver stays registered for the rest of the test and appends every joined and
        // terminated broadcast in arrival order.
        val received = mutableListOf<Intent>()
        val filter = IntentFilter(BroadcastEvent.Type.CONFERENCE_JOINED.action)
        filter.addAction(BroadcastEvent.Type.CONFERENCE_TERMINATED.action)
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                received.add(intent)
            }
        }, filter)
        return received
    }

    @Test
    fun floorsMenuHidesTheCurrentFloorAndChangesFloorWhenThereIsRoom() {
        openMall()
        assertEquals("0", text(R.id.tvCoins))
        // Setting the default floor first makes floor one current, so its menu item is hidden.
        mall.SetFloor(mall.GetDefaultFloor())
        click(R.id.tvFloors)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertFalse(menu.menu.findItem(R.id.one).isVisible)
        // The item listener is called directly. The floor change waits on a server call, so the
        // test polls until Unity receives ChangeFloor(2).
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.two))
        waitUntil { UnityPlayer.sentMessages == listOf("Bridge.ChangeFloor(2)") }

        mall.SetFloor(2)
        // After setCapacity(1, 0), choosing floor one is refused: the mall-full dialog appears and
        // no second message reaches Unity.
        server.setCapacity(1, 0)
        click(R.id.tvFloors)
        val next = ShadowPopupMenu.getLatestPopupMenu()
        assertFalse(next.menu.findItem(R.id.two).isVisible)
        shadowOf(next).onMenuItemClickListener.onMenuItemClick(next.menu.findItem(R.id.one))
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals(app.getString(R.string.message_mall_full), dialogMessage())
        assertEquals(1, UnityPlayer.sentMessages.size)
    }

    @Test
    fun muteFlipsTheMicrophoneAndItsLabel() {
        openMall()
        val audio = app.getSystemService(AudioManager::class.java)
        // Each click flips the system microphone mute, and the label names the action the next
        // click will take.
        click(R.id.tvMute)
        assertTrue(audio.isMicrophoneMute)
        assertEquals(app.getString(R.string.unmute), text(R.id.tvMute))
        click(R.id.tvMute)
        assertFalse(audio.isMicrophoneMute)
        assertEquals(app.getString(R.string.mute), text(R.id.tvMute))
        // A new room starts unmuted, as its label says.
        click(R.id.tvMute)
        mall.EnterRoom("hall")
        idle()
        assertFalse(audio.isMicrophoneMute)
        assertEquals(app.getString(R.string.mute), text(R.id.tvMute))
    }

    @Test
    fun logoutAsksThenStartsMainActivityWithLogout() {
        openMall()
        // Logout only asks at first; the positive button then starts MainActivity with logout set
        // to true and finishes the mall.
        mall.Logout()
        idle()
        assertEquals(app.getString(R.string.are_you_sure_message), dialogMessage())
        pressDialogButton(AlertDialog.BUTTON_POSITIVE)
        val intent = startedIntent()
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertTrue(intent.getBooleanExtra("logout", false))
        assertTrue(mall.isFinishing)
    }

    @Test
    fun scheduleOpensWithTheUserIdAndBackAsksBeforeExit() {
        openMall()
        click(R.id.tvSchedule)
        val intent = startedIntent()
        assertEquals(ScheduleActivity::class.java.name, intent.component?.className)
        // The user's server id travels as userId; the -1 default makes a missing extra fail the
        // check.
        assertEquals(user.id, intent.getIntExtra("userId", -1))

        // The negative button keeps the mall open. A second back press shows the dialog again, and
        // its exit button finishes the mall.
        mall.onBackPressed()
        idle()
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(mall.isFinishing)
        mall.onBackPressed()
        idle()
        assertTrue(app.getString(R.string.exit) in visibleTexts(dialog().window!!.decorView))
        pressDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(mall.isFinishing)
    }

    @Test
    fun bridgeGivesUserAndFloorAndOpensLinksAndChat() {
        openMall()
        // GetUserInfo returns the stored user as JSON, and GetDefaultFloor returns the floor extra
        // given in openMall.
        assertEquals("sara@mail.test", JSONObject(mall.GetUserInfo()).getString("email"))
        assertEquals(1, mall.GetDefaultFloor())
        // GoTo hands the link to the system as an ACTION_VIEW intent.
        mall.GoTo("https://portal.example/booth")
        val view = startedIntent()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://portal.example/booth", view.dataString)
        // OpenChat answers with the chat-not-available dialog.
        mall.OpenChat(7)
        idle()
        assertEquals(app.getString(R.string.message_chat_not_available), dialogMessage())
    }

    /**
     * An 8×8 PNG of one colour, so the image a dialog shows can be identified by a single pixel.
     */
    private fun png(color: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * The dialog's image is the first child of AlertDialog's custom-view container.
     */
    private fun dialogImage() = dialog().findViewById<android.view.ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as ImageView

    private fun dialogPixel() = (dialogImage().drawable as BitmapDrawable).bitmap.getPixel(1, 1)

    /**
     * Native graphics mode gives decoded bitmaps real pixels, which dialogPixel compares.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun clickEventsEarnCoinsAndOpenTheirContent() {
        openMall()
        mall.OpenVideo("""{"video":"vid-1","id":"11"}""")
        val video = startedIntent()
        assertEquals(VideoPlayerActivity::class.java.name, video.component?.className)
        assertEquals("vid-1", video.getStringExtra("videoId"))
        // Coins update only after the server call, so the test waits until tvCoins shows 5.
        waitUntil { text(R.id.tvCoins) == "5" }

        // Floor images are served from the storage root and booth images from booth-images/images,
        // as the two paths show.
        server.addFile("floor.png", png(Color.RED))
        server.addFile("booth-images/images/booth.png", png(Color.GREEN))
        mall.OpenImage("""{"id":"12","image":"floor.png","link":"https://portal.example/floor"}""")
        waitUntil { dialogPixel() == Color.RED }
        dialogImage().performClick()
        assertEquals("https://portal.example/floor", startedIntent().dataString)
        mall.OpenBoothImage("""{"id":"13","image":"booth.png"}""")
        waitUntil { dialogPixel() == Color.GREEN }
        mall.OpenBoothProduct("""{"id":"14","url":"https://portal.example/product","image":"missing.png"}""")
        // missing.png is not on the server. Once its request is seen, the dialog falls back to the
        // logo drawable, compared by one pixel, and a click still opens the product link.
        waitUntil { server.requests.any { it.first == "storage/missing.png" } }
        idle()
        assertEquals(BitmapFactory.decodeResource(app.resources, R.drawable.logo).getPixel(1, 1), dialogPixel())
        dialogImage().performClick()
        assertEquals("https://portal.example/product", startedIntent().dataString)

        mall.OpenBoothVideo("""{"id":"15"}""")
        mall.OpenVideo("""{"id":"16"}""")
        // The OpenVideo call without a video field records no event. Five events, ids 11 to 15,
        // bring the coins from 0 to 25, and no firebase token request is sent.
        waitUntil { user.events.size == 5 && text(R.id.tvCoins) == "25" }
        assertTrue(server.requests.none { it.first == "user/firebase" })
        assertEquals(listOf("mall_video_click" to "11", "mall_floor_image_click" to "12", "booth_image_click" to "13",
            "booth_product_click" to "14", "booth_video_click" to "15"), user.events)
    }

    @Test
    fun roomsJoinAudioOnlyWithTheUserAndHangUp() {
        openMall()
        val events = conferenceEvents()
        mall.EnterRoom("hall")
        idle()
        val joined = events.single()
        // The room name is appended to the Jitsi base address, and the user's name and email go
        // along with audioOnly set.
        assertEquals("https://jitsi.portal.example/hall", joined.getStringExtra("url"))
        assertEquals("Sara", joined.getStringExtra("displayName"))
        assertEquals("sara@mail.test", joined.getStringExtra("email"))
        assertTrue(joined.getBooleanExtra("audioOnly", false))
        // Once the room is joined, the audio card is shown, the connecting text is hidden and the
        // speakerphone is on.
        assertEquals(View.VISIBLE, mall.findViewById<View>(R.id.audioCard).visibility)
        assertEquals(View.GONE, mall.findViewById<View>(R.id.tvConnecting).visibility)
        assertTrue(app.getSystemService(AudioManager::class.java).isSpeakerphoneOn)

        mall.ExitRoom("hall")
        idle()
        assertEquals(BroadcastEvent.Type.CONFERENCE_TERMINATED.action, events.last().action)
        // Leaving hides the card as INVISIBLE, not GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, mall.findViewById<View>(R.id.audioCard).visibility)

        // Booth rooms take their name from jitsi_room_name. A terminated broadcast sent from
        // outside the mall hides the card too.
        mall.EnterBoothRoom("""{"jitsi_room_name":"booth-4"}""")
        idle()
        assertEquals("https://jitsi.portal.example/booth-4", events.last().getStringExtra("url"))
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(BroadcastEvent.Type.CONFERENCE_TERMINATED.action))
        idle()
        assertEquals(View.INVISIBLE, mall.findViewById<View>(R.id.audioCard).visibility)
    }

    @Test
    fun destroyingTheMallHangsUpAndHearsNoMoreConferenceEvents() {
        openMall()
        val events = conferenceEvents()
        mall.EnterRoom("hall")
        idle()
        val card = mall.findViewById<View>(R.id.audioCard)
        // Destroying the activity ends the room. Its receiver is gone afterwards, so a later
        // terminated broadcast leaves the card as the test set it.
        controller.pause().stop().destroy()
        idle()
        assertEquals(BroadcastEvent.Type.CONFERENCE_TERMINATED.action, events.last().action)
        card.visibility = View.VISIBLE
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(BroadcastEvent.Type.CONFERENCE_TERMINATED.action))
        idle()
        assertEquals(View.VISIBLE, card.visibility)
    }

    @Test
    fun deniedMicrophoneShowsItsToastAndJoinsNothing() {
        openMall(Manifest.permission.MODIFY_AUDIO_SETTINGS)
        val events = conferenceEvents()
        mall.EnterRoom("hall")
        idle()
        // Without RECORD_AUDIO the mall requests a permission. The result is fed back by hand as
        // denied, which shows the toast and sends no conference broadcast.
        val request = shadowOf(mall).lastRequestedPermission
        mall.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals(app.getString(R.string.microphone_permission_denied), ShadowToast.getTextOfLatestToast())
        assertTrue(events.isEmpty())
    }

    @Test
    fun doQuitIntentFinishesTheMall() {
        openMall()
        // A new intent carrying doQuit finishes the mall.
        controller.newIntent(Intent().putExtra("doQuit", true))
        assertTrue(mall.isFinishing)
    }
}
