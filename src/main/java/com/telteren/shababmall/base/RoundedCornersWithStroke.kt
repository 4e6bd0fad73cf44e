package com.telteren.shababmall.base

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.util.Preconditions
import com.bumptech.glide.util.Util
import com.telteren.shababmall.utils.AppUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * A [com.bumptech.glide.load.Transformation] which produces rounded corners
 * with a border for a [Bitmap].
 */
class RoundedCornersWithStroke
/**
 * @param roundingRadius the radius of the corners of the output image in pixels.
 * @param boarderWidth the width of the Boarder.
 * @param boarderColor the color of the Boarder.
 */(private val roundingRadius: Int,
    private val boarderWidth: Int,
    private val boarderColor: Int) : BitmapTransformation() {

    // Throws IllegalArgumentException when the radius is zero or negative, so an instance always
    // has a positive radius.
    init {
        Preconditions.checkArgument(roundingRadius > 0,
                "roundingRadius must be greater than 0.")
    }

    protected override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int,
                                     outHeight: Int): Bitmap {
        // Corners are rounded first so that the border is drawn around the already rounded bitmap
        // using the same radius.
        val tempBitmap = TransformationUtils.roundedCorners(pool, toTransform, roundingRadius)
        return AppUtils.addBorderToBitmap(tempBitmap, boarderWidth, boarderColor, roundingRadius)

    }

    override fun equals(o: Any?): Boolean {
        return o is RoundedCornersWithStroke && roundingRadius == o.roundingRadius &&
                boarderWidth == o.boarderWidth && boarderColor == o.boarderColor
    }

    override fun hashCode(): Int {
        return Util.hashCode(ID.hashCode(),
                Util.hashCode(roundingRadius, Util.hashCode(boarderWidth, Util.hashCode(boarderColor))))
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)

        // The radius, border width and border colour go into the digest as four big-endian bytes
        // each, for example a radius of 8 becomes 00 00 00 08.
        val radiusData = ByteBuffer.allocate(12).putInt(roundingRadius).putInt(boarderWidth)
                .putInt(boarderColor).array()
        messageDigest.update(radiusData)
    }

    companion object {
        private const val ID = "com.telteren.shababmall.base.RoundedCornersWithStroke"
        /**
         * Encoded once with Glide's key charset and reused for every digest update.
         */
        private val ID_BYTES = ID.toByteArray(Key.CHARSET)
    }
}
