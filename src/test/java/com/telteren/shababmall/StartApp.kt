/*
 * Launches the app, logs the texts it shows and renders its whole window into a PNG file.
 */
package com.telteren.shababmall

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: starts the app from its launcher activity against the stand-in API
 * server, prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        val root = launch().window.decorView
        println("Screen texts: " + visibleTexts(root))
        // createBitmap throws if the decor view has no width or height yet, so launch must return
        // a laid-out window.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Fails if the target folder is missing; PNG is lossless, so the quality of 100 is
        // ignored.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }
}
