/*
 * Hosts the Unity mall scene, answers the calls Unity makes into the activity, and runs one
 * audio-only Jitsi conference at a time for whichever room Unity enters. EnterRoom and
 * EnterBoothRoom store a room name and call joinChatRoom. That method gets the microphone
 * permission, joins through jitsiView and shows the audio card, and the CONFERENCE_JOINED
 * broadcast later clears the connecting flag. ExitRoom, ExitBoothRoom, floor changes, logout, a
 * CONFERENCE_TERMINATED broadcast and onDestroy all call hangUp, which hides the card and then
 * leaves and disposes the view on the main thread. Click callbacks parse Unity's JSON, report an
 * event through the view model and open a video screen or an image dialog, while an overlay added
 * onto the Unity player holds the coins, mute, logout, schedule and floor controls.
 */
package com.telteren.shababmall.ui.unity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ClickIT.Virfair.OverrideUnityActivity
import com.telteren.shababmall.MainActivity
import com.telteren.shababmall.R
import com.telteren.shababmall.databinding.CoinsLayoutBinding
import com.telteren.shababmall.ui.VideoPlayerActivity
import com.telteren.shababmall.ui.schedule.ScheduleActivity
import com.telteren.shababmall.utils.AppUtils
import com.telteren.shababmall.utils.AppUtils.showAlertDialog
import com.telteren.shababmall.utils.AppUtils.showConfirmationDialog
import com.telteren.shababmall.utils.AppUtils.showImageDialog
import com.telteren.shababmall.utils.LocalizationHelper
import com.example.baseapp.makeVisible
import com.facebook.react.modules.core.PermissionListener
import com.google.android.material.card.MaterialCardView
import com.permissionx.guolindev.PermissionX
import com.unity3d.player.UnityPlayer
import java.net.MalformedURLException
import java.net.URL
import org.jitsi.meet.sdk.BroadcastEvent
import org.jitsi.meet.sdk.JitsiMeet
import org.jitsi.meet.sdk.JitsiMeetActivityDelegate
import org.jitsi.meet.sdk.JitsiMeetActivityInterface
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions
import org.jitsi.meet.sdk.JitsiMeetUserInfo
import org.jitsi.meet.sdk.JitsiMeetView
import org.json.JSONException
import org.json.JSONObject
import org.koin.java.KoinJavaComponent.get

/**
 * Extends OverrideUnityActivity, whose capitalised overrides below are the entry points Unity
 * calls, and implements JitsiMeetActivityInterface for the Jitsi SDK's activity hooks.
 */
class MainUnityActivity : OverrideUnityActivity(), JitsiMeetActivityInterface {

    /**
     * Resolved from Koin's global container when the activity is constructed. Its LiveData drives
     * the coins text, the mall-full alert and floor changes, and sendEvent records clicks.
     */
    private val viewModel: UnityEventsViewModel = get(UnityEventsViewModel::class.java)

    /**
     * Must be set before joinChatRoom passes it to setUserInfo. It stays unset if reading the User
     * extra throws before this object is created.
     */
    private lateinit var jitsiUserInfo: JitsiMeetUserInfo

    /**
     * The one conference view. hangUp leaves and disposes it, and onDestroy clears the reference.
     */
    private var jitsiView: JitsiMeetView? = null

    /**
     * Set once in onCreate and passed as the server on every join.
     */
    var serverURL: URL? = null

    /**
     * Comes from the latest EnterRoom or EnterBoothRoom. joinChatRoom reads it and hangUp logs it.
     */
    private var jitsiRoomName = ""

    /**
     * GetDefaultFloor sets it from the "floor" extra and SetFloor sets it from Unity. The floors
     * menu hides the item that matches it.
     */
    private var currentFloor = 1

    // A run points the mall's images at another server with -Dstorage.base.url=...
    private val storageUrl = System.getProperty("storage.base.url", "https://portal.example/storage/")

    /**
     * Inflated in addControlsToUnityFrame during onCreate. Both joinChatRoom and the join receiver
     * write isConnecting on it, so they rely on onCreate having finished.
     */
    private lateinit var coinsLayoutBinding: CoinsLayoutBinding

    /**
     * Cached from the binding. They are nullable, so every use goes through ?.
     */
    private var tvCoins: TextView? = null
    private var tvMute: TextView? = null
    private var audioCard: MaterialCardView? = null

    private var userInfo = ""
    /**
     * Stays 0 if the User extra has no int "id". It is passed to ScheduleActivity.
     */
    private var userId = 0

    /**
     * Clears the connecting indicator that joinChatRoom set once Jitsi reports the conference
     * joined. The write is posted to the main looper because it touches views.
     */
    private val joinConferenceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("UNITY->", "3- Joined chat room")
            runOnUiThread {
                Handler(Looper.getMainLooper()).post {
                    coinsLayoutBinding.isConnecting = false
                }
            }
        }
    }

    /**
     * A conference that ends on the Jitsi side resets local state through the same hangUp that a
     * local exit uses.
     */
    private val conferenceTerminatedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("UNITY->", "conferenceTerminatedReceiver")
            hangUp()
        }
    }

    /**
     * The order matters here: super.onCreate creates mUnityPlayer, and hideSystemUI and
     * addControlsToUnityFrame both use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hideSystemUI()

        jitsiView = JitsiMeetView(this)

        try {
            // The User extra is expected to be a JSON object with string "email" and "name" and an
            // int "id". The first key that is missing throws, and every field after it keeps its
            // old value, so a missing "id" leaves userId at 0.
            userInfo = intent.getStringExtra("User").toString()
            val user = JSONObject(intent.getStringExtra("User"))
            jitsiUserInfo = JitsiMeetUserInfo()
            jitsiUserInfo.email = user.getString("email")
            jitsiUserInfo.displayName = user.getString("name")
            userId = user.getInt("id")
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        serverURL = try {
            URL("https://jitsi.portal.example")
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            throw RuntimeException("Invalid server URL!")
        }

        // Builds the overlay before the observers are attached. LiveData delivers its current
        // value as soon as an observer is added, so tvCoins must already exist to receive the
        // first coins update.
        addControlsToUnityFrame()

        // observeForever delivers values no matter the lifecycle state, so coins updates reach the
        // overlay even while the activity is paused.
        viewModel.userCoins.observeForever {
            tvCoins?.text = it
        }

        viewModel.newCoins.observeForever {
        }

        // Only true shows the mall-full alert; false is ignored.
        viewModel.countFullError.observeForever {
            if (it) {
                showAlertDialog(this, getString(R.string.message_mall_full))
            }
        }

        // Each value ends any current call and then tells Unity to switch to that floor.
        viewModel.changeFloor.observeForever {
            changeFloor(it)
        }

        val joinConferenceFilter = IntentFilter()
        joinConferenceFilter.addAction(BroadcastEvent.Type.CONFERENCE_JOINED.action)
        // These are in-process local broadcasts sent by the Jitsi SDK. Both receivers are
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            joinConferenceReceiver,
            joinConferenceFilter
        )

        val conferenceTerminatedFilter = IntentFilter()
        conferenceTerminatedFilter.addAction(
            BroadcastEvent.Type.CONFERENCE_TERMINATED.action
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            conferenceTerminatedReceiver,
            conferenceTerminatedFilter
        )

        // Clearing the defaults means each join uses only the options built in joinChatRoom.
        JitsiMeet.setDefaultConferenceOptions(null)
    }

    override fun onNewIntent(intent: Intent) {
        Log.d("UNITY->", "onNewIntent")
        super.onNewIntent(intent)
        // handleIntent receives the new intent directly, before setIntent replaces the stored one,
        // and the intent is then forwarded to Jitsi.
        handleIntent(intent)
        setIntent(intent)
        JitsiMeetActivityDelegate.onNewIntent(intent)
    }

    /**
     * Back does not close the mall straight away. Only the positive button finishes the activity,
     * and the negative button just lets the dialog close.
     */
    override fun onBackPressed() {
        showConfirmationDialog(
            this,
            getString(R.string.exit),
            getString(R.string.are_you_sure_message),
            getString(R.string.yes),
            getString(R.string.no),
            object : AppUtils.ConfirmationDialogCallBack {
                override fun onPositiveButtonClick() {
                    finish()
                }

                override fun onNegativeButtonClick() {

                }
            }
        )
    }

    /**
     * Only the presence of the "doQuit" key matters; its value is never read. The activity
     * finishes only when a Unity player exists.
     */
    fun handleIntent(intent: Intent?) {
        Log.d("UNITY->", "handleIntent")
        if (intent == null || intent.extras == null) {
        } else {
            val extras = intent.extras
            if (extras != null) {
                if (extras.containsKey("doQuit")) {
                    if (mUnityPlayer == null) {
                    } else {
                        finish()
                    }
                }
            }
        }
    }

    override fun requestPermissions(
        permissions: Array<String>,
        requestCode: Int,
        listener: PermissionListener
    ) {
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * hangUp runs first and captures jitsiView before this method nulls it. The receivers are
     * removed so that a late terminated broadcast cannot reach a dead activity. The Unity player
     * is unloaded and destroyed before super.onDestroy.
     */
    override fun onDestroy() {
        hangUp()
        jitsiView = null
        LocalBroadcastManager.getInstance(this).unregisterReceiver(joinConferenceReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(conferenceTerminatedReceiver)
        mUnityPlayer.unload()
        mUnityPlayer.destroy()
        JitsiMeetActivityDelegate.onHostDestroy(this)
        super.onDestroy()
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with LocalizationHelper before onCreate, so every resource lookup
        // here uses the chosen locale.
        super.attachBaseContext(LocalizationHelper.onAttach(newBase))
    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
        // Immersive mode is applied again on each resume, and the screen is kept on for as long as
        // the window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        JitsiMeetActivityDelegate.onHostResume(this)
    }

    override fun onStop() {
        super.onStop()
        // The Jitsi host is paused in onStop rather than in onPause, so a conference keeps running
        // while the activity is only partly covered.
        JitsiMeetActivityDelegate.onHostPause(this)
    }

    private fun changeFloor(floorNumber: Int) {
        hangUp()
        // Hanging up first means the user leaves the old floor's room. Unity receives method
        // "ChangeFloor" on its "Bridge" object with the floor as text, for example 2 becomes "2".
        UnityPlayer.UnitySendMessage("Bridge", "ChangeFloor", floorNumber.toString())
    }

    /**
     * Routes audio to the loudspeaker. It only changes the mode and the speaker when the
     * speakerphone is off.
     */
    fun openSpeaker() {
        val audioManager =
            applicationContext.getSystemService(AUDIO_SERVICE) as AudioManager
        if (!audioManager.isSpeakerphoneOn) {
            audioManager.mode = AudioManager.MODE_NORMAL
            audioManager.isSpeakerphoneOn = true
        }
    }

    /**
     * runOnUiThread followed by post defers the work to a later pass of the main loop, even when
     * the caller is already on the UI thread. Without RECORD_AUDIO the user sees a toast and
     * nothing is joined.
     */
    private fun joinChatRoom() {
        runOnUiThread {
            Handler(Looper.getMainLooper()).post {
                PermissionX.init(this)
                    .permissions(
                        Manifest.permission.RECORD_AUDIO
                    )
                    .request { allGranted, _, _ ->
                        if (allGranted) {
                            Log.d("UNITY->", "2- Joining chat room: $jitsiRoomName")
                            // Builds an audio-only join with video muted, no welcome page and call
                            // integration turned off, for the room currently in jitsiRoomName.
                            val options = JitsiMeetConferenceOptions.Builder()
                                .setServerURL(serverURL)
                                .setRoom(jitsiRoomName)
                                .setWelcomePageEnabled(false)
                                .setUserInfo(jitsiUserInfo)
                                .setFeatureFlag("call-integration.enabled", false)
                                .setVideoMuted(true)
                                .setAudioOnly(true)
                                .build()
                            jitsiView?.join(options)

                            // Stays true until joinConferenceReceiver receives CONFERENCE_JOINED.
                            coinsLayoutBinding.isConnecting = true

                            // Each new room starts with the microphone on, and the control shows
                            // "mute".
                            (applicationContext.getSystemService(AUDIO_SERVICE) as AudioManager)
                                .isMicrophoneMute = false
                            tvMute?.setTextColor(ContextCompat.getColor(this, R.color.light_blue_900))
                            tvMute?.text = getString(R.string.mute)
                            audioCard?.makeVisible()

                            openSpeaker()
                        } else {
                            Toast.makeText(
                                this,
                                getString(R.string.microphone_permission_denied),
                                Toast.LENGTH_LONG,
                            ).show()
                        }
                    }
            }
        }
    }

    /**
     * Returns the raw User extra JSON, the same string that onCreate parses.
     */
    override fun GetUserInfo(): String {
        return intent.getStringExtra("User")!!
    }

    /**
     * A URL that no app can open is ignored.
     */
    override fun GoTo(url: String) {
        val goToIntent = Intent(Intent.ACTION_VIEW)
        goToIntent.data = Uri.parse(url)
        try {
            startActivity(goToIntent)
        } catch (_: ActivityNotFoundException) {
        }
    }

    /**
     * Hangs up at once, before the confirmation is shown. logoutUser hangs up again if the user
     * confirms.
     */
    override fun Logout() {
        hangUp()
        logoutUser()
    }


    /**
     * Chat is not offered here; every request only shows an alert.
     */
    override fun OpenChat(userId: Int) {
        showAlertDialog(this, getString(R.string.message_chat_not_available))
    }

    override fun SetFloor(number: Int) {
        currentFloor = number
    }

    override fun GetDefaultFloor(): Int {
        // Each call reads the intent again, so it replaces any floor that SetFloor stored earlier.
        // The default is 1.
        currentFloor = intent.getIntExtra("floor", 1)
        return currentFloor
    }

    override fun OnOpenStand(json: String) {

    }

    /**
     * Expects string keys "video" and "id". If either is missing, the method stops before the
     * event is sent or the player opens.
     */
    override fun OpenVideo(json: String) {
        try {
            val data = JSONObject(json)

            val videoId = data.getString("video")
            val itemId = data.getString("id")

            viewModel.sendEvent(UnityEvent.MALL_VIDEO_CLICKED.eventName, itemId)

            // The new local intent shadows the activity's intent inside this block.
            val intent = Intent(this, VideoPlayerActivity::class.java)
            intent.putExtra("videoId", videoId)
            startActivity(intent)

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    override fun OpenBanner(json: String) {
        try {
            val data = JSONObject(json)

            val itemId = data.getString("id")
            // The click is reported before "link" and "image" are read. A banner missing either
            // key is still counted but shows no dialog.
            viewModel.sendEvent(UnityEvent.MALL_BANNER_CLICKED.eventName, itemId)
            val url = data.getString("link")
            val image = data.getString("image")

            // The dialog touches views, so it runs on the UI thread. runOnUiThread runs it
            // immediately if the caller is already on that thread.
            runOnUiThread {
                // The relative image path is appended directly to storageUrl, for example "a.png"
                // becomes storageUrl + "a.png". This works because storageUrl ends with a slash.
                val imageUrl = "$storageUrl$image"

                showImageDialog(this, imageUrl, url)
            }

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    override fun OpenImage(json: String) {
        try {
            val data = JSONObject(json)

            val itemId = data.getString("id")
            val image = data.getString("image")
            val url = data.getString("link")

            // Unlike OpenBanner, this one reads all three keys before reporting. A missing "link"
            // therefore means no event is recorded.
            viewModel.sendEvent(UnityEvent.MALL_FLOOR_IMAGE_CLICKED.eventName, itemId)

            runOnUiThread {
                val imageUrl = "$storageUrl$image"

                showImageDialog(this, imageUrl, url)
            }

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    /**
     * The Unity room name is used as the Jitsi room name as it is.
     */
    override fun EnterRoom(name: String) {
        Log.d("UNITY->", "1- Enter Room")
        jitsiRoomName = name
        joinChatRoom()
    }

    override fun ExitRoom(name: String) {
        Log.d("UNITY->", "4- Exit Room")
        hangUp()
    }

    override fun EnterBoothRoom(json: String) {
        Log.d("UNITY->", "1- Enter Booth Room")
        try {
            val data = JSONObject(json)
            // The booth's Jitsi room comes from the "jitsi_room_name" key. If that key is missing,
            // no join is attempted.
            jitsiRoomName = data.getString("jitsi_room_name")
            joinChatRoom()
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    override fun ExitBoothRoom(json: String) {
        Log.d("UNITY->", "4- Exit Booth Room")
        hangUp()
    }

    override fun OpenBoothImage(json: String) {
        try {
            val data = JSONObject(json)

            val itemId = data.getString("id")
            viewModel.sendEvent(UnityEvent.BOOTH_IMAGE_CLICKED.eventName, itemId)

            val image = data.getString("image")

            runOnUiThread {
                // Booth images are looked up under booth-images/images/ below storageUrl. An empty
                // link is passed to the dialog.
                val imageUrl = "${storageUrl}booth-images/images/$image"
                showImageDialog(this, imageUrl, "")
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    /**
     * Only reports the click; nothing is opened for a booth video.
     */
    override fun OpenBoothVideo(json: String) {
        try {
            val data = JSONObject(json)

            val itemId = data.getString("id")
            viewModel.sendEvent(UnityEvent.BOOTH_VIDEO_CLICKED.eventName, itemId)

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

    }

    override fun OpenBoothProduct(json: String) {
        try {
            val data = JSONObject(json)

            val itemId = data.getString("id")
            viewModel.sendEvent(UnityEvent.BOOTH_PRODUCT_CLICKED.eventName, itemId)

            // Booth products use the "url" key rather than "link". Both exceptions are caught
            // without logging.
            val url = data.getString("url")
            val image = data.getString("image")

            runOnUiThread {
                val imageUrl = "$storageUrl$image"

                showImageDialog(this, imageUrl, url)
            }
        } catch (_: ActivityNotFoundException) {

        } catch (_: JSONException) {

        }
    }

    /**
     * Reads "coins" as a string from the User extra and shows an empty string when it is missing.
     * It then wires the overlay buttons and attaches the overlay to the Unity player.
     */
    fun addControlsToUnityFrame() {
        var userCoins = ""

        try {
            val user = JSONObject(intent.getStringExtra("User"))
            userCoins = user.getString("coins")

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        coinsLayoutBinding = CoinsLayoutBinding.inflate(layoutInflater)
        tvCoins = coinsLayoutBinding.tvCoins
        tvMute = coinsLayoutBinding.tvMute
        audioCard = coinsLayoutBinding.audioCard

        tvCoins?.text = userCoins

        tvMute?.setOnClickListener {
            muteAudio()
        }

        coinsLayoutBinding.tvLogout.setOnClickListener {
            logoutUser()
        }

        coinsLayoutBinding.tvSchedule.setOnClickListener {
            val intent = Intent(this, ScheduleActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        }

        // The menu is rebuilt on every tap so the current floor's item can be hidden. Only floors
        // 1 and 2 are handled.
        coinsLayoutBinding.tvFloors.setOnClickListener {
            val popupMenu = PopupMenu(this, coinsLayoutBinding.tvFloors)
            popupMenu.menuInflater.inflate(R.menu.floors_menu, popupMenu.menu)

            // hide current floor item
            when(currentFloor) {
                1 -> {
                    popupMenu.menu.findItem(R.id.one).isVisible = false
                }
                2 -> {
                    popupMenu.menu.findItem(R.id.two).isVisible = false
                }
            }

            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.one -> {
                        // Picking a floor does not switch it directly. It asks the view model for
                        // that floor's user count, which may raise countFullError or changeFloor.
                        viewModel.getUsersCount(1)
                    }

                    R.id.two -> {
                        viewModel.getUsersCount(2)
                    }

                    else -> {}
                }

                // Returning true marks the item click as consumed.
                true
            }
            popupMenu.show()
        }

        // The overlay sits on top of Unity's view, offset 20 px from the top-left corner.
        coinsLayoutBinding.root.x = 20f
        coinsLayoutBinding.root.y = 20f

        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Adding the overlay as a child of the Unity player makes it draw above the scene. The
        // MATCH_PARENT width starts at the 20 px offset.
        mUnityPlayer.addView(coinsLayoutBinding.root, params)
    }

    /**
     * Toggles the system microphone mute and flips the button label between unmute (gray) and mute
     * (blue). Every toggle sets MODE_IN_CALL, and nothing changes unless MODIFY_AUDIO_SETTINGS is
     * granted.
     */
    private fun muteAudio() {
        PermissionX.init(this)
            .permissions(
                Manifest.permission.MODIFY_AUDIO_SETTINGS
            )
            .request { allGranted, _, _ ->
                if (allGranted) {
                    val audioManager =
                        applicationContext.getSystemService(AUDIO_SERVICE) as AudioManager
                    audioManager.mode = AudioManager.MODE_IN_CALL
                    if (!audioManager.isMicrophoneMute) {
                        audioManager.isMicrophoneMute = true

                        tvMute?.setTextColor(
                            ContextCompat.getColor(
                                this,
                                android.R.color.darker_gray
                            )
                        )
                        tvMute?.text = getString(R.string.unmute)
                    } else {
                        audioManager.isMicrophoneMute = false

                        tvMute?.setTextColor(ContextCompat.getColor(this, R.color.light_blue_900))
                        tvMute?.text = getString(R.string.mute)
                    }
                }
            }
    }

    /**
     * Asks for confirmation first. On yes it hangs up, finishes this activity and starts
     * MainActivity with "logout" set to true.
     */
    private fun logoutUser() {
        showConfirmationDialog(
            this,
            getString(R.string.logout),
            getString(R.string.are_you_sure_message),
            getString(R.string.yes),
            getString(R.string.no),
            object : AppUtils.ConfirmationDialogCallBack {
                override fun onPositiveButtonClick() {
                    hangUp()
                    finish()
                    val intent = Intent(this@MainUnityActivity, MainActivity::class.java)
                    intent.putExtra("logout", true)
                    startActivity(intent)
                }

                override fun onNegativeButtonClick() {

                }
            }
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        Log.d("UNITY->", "onRequestPermissionsResult")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A grant in the first result slot, whatever the request code, retries joinChatRoom with
        // the stored room name. The results are then forwarded to Jitsi.
        if (grantResults.isNotEmpty() && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
            joinChatRoom()
        }

        JitsiMeetActivityDelegate.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    /**
     * Everything runs in a posted block, so it can be called from the broadcast receivers, the
     * Unity callbacks and onDestroy alike. System UI is hidden again because the conference view
     * can change it.
     */
    private fun hangUp() {
        // The view is taken now, so a hang-up that onDestroy starts still leaves and disposes it.
        val view = jitsiView
        runOnUiThread {
            Handler(Looper.getMainLooper()).post {
                Log.d("UNITY->", "5- hangup: $jitsiRoomName")

                audioCard?.visibility = View.INVISIBLE

                view?.apply {
                    leave()
                    dispose()
                }

                hideSystemUI()
            }
        }
    }

    /**
     * Immersive mode is reapplied whenever the window gains focus, for example after a dialog or
     * popup closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Log.d("UNITY->", "onWindowFocusChanged")
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    /**
     * Below API 30 the legacy visibility flags are set on the Unity view. From API 30 the insets
     * controller hides the system bars, and a swipe shows them only for a short time.
     */
    private fun hideSystemUI() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            mUnityPlayer.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
                            or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    )
        } else {
            window.setDecorFitsSystemWindows(false)

            // Hide system bars.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val windowInsetsController =
                WindowInsetsControllerCompat(window, mUnityPlayer)
            windowInsetsController.apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }

    }
}
