/*
 * UI helpers shared by the screens: navigation by action id, alert and two-button dialogs, a
 * tappable image dialog loaded with Glide, dp-to-pixel conversion and a bordered copy of a bitmap.
 * Each call builds what it needs and keeps no state between calls.
 */
package com.telteren.shababmall.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.TypedValue
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.telteren.shababmall.R

object AppUtils {

    /**
     * Both answers arrive through this callback after the dialog has closed itself.
     */
    interface ConfirmationDialogCallBack {
        fun onPositiveButtonClick()
        fun onNegativeButtonClick()
    }

    fun navigateToFragment(fragment: Fragment, actionId: Int) {
        // Throws if the fragment is not inside a navigation host or the action is not valid from
        // the current destination.
        fragment.findNavController().navigate(actionId)
    }

    fun showAlertDialog(context: Context, message: String) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    fun showConfirmationDialog(
        context: Context,
        title: String,
        message: String,
        positiveText: String,
        negativeText: String,
        callBack: ConfirmationDialogCallBack
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText) { _, _ -> callBack.onPositiveButtonClick() }
            .setNegativeButton(negativeText) { _, _ -> callBack.onNegativeButtonClick() }
            .show()
    }

    /**
     * Shows the image, with the logo while it loads or when it fails; a tap opens the link, if any
     * app can.
     */
    fun showImageDialog(context: Context, imageUrl: String, link: String) {
        // adjustViewBounds keeps the image's aspect ratio when the dialog sizes the view.
        val imageView = AppCompatImageView(context).apply { adjustViewBounds = true }
        Glide.with(context)
            .load(imageUrl)
            .placeholder(R.drawable.logo)
            .error(R.drawable.logo)
            .into(imageView)
        if (link.isNotEmpty()) {
            imageView.setOnClickListener {
                // When no app can open the link, the tap does nothing instead of crashing.
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                } catch (_: ActivityNotFoundException) {
                }
            }
        }
        AlertDialog.Builder(context).setView(imageView).show()
    }

    /**
     * Scales by the display density: 8 dp on a screen of density 2.0 gives 16 px.
     */
    fun convertDpToPixel(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /**
     * Draws the bitmap inside a border of the given width and colour, its corners rounded by the
     * given radius.
     */
    fun addBorderToBitmap(bitmap: Bitmap, borderWidth: Int, borderColor: Int, radius: Int): Bitmap {
        // The output grows by the border on every side: a 100 by 50 bitmap with a 10 px border
        // becomes 120 by 70, with the source drawn at (10, 10).
        val bordered = Bitmap.createBitmap(
            bitmap.width + borderWidth * 2, bitmap.height + borderWidth * 2, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bordered)
        canvas.drawBitmap(bitmap, borderWidth.toFloat(), borderWidth.toFloat(), null)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = borderColor
            style = Paint.Style.STROKE
            strokeWidth = borderWidth.toFloat()
        }
        // A stroke is centred on its path, so insetting the rectangle by half the width, 5 for a
        // 10 px border, lays the stroke over pixels 0 to 10, the added margin. Outside the rounded
        // corners the new bitmap stays transparent.
        val half = borderWidth / 2f
        val rect = RectF(half, half, bordered.width - half, bordered.height - half)
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        return bordered
    }
}
