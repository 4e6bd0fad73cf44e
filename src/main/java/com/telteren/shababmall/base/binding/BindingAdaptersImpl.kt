package com.telteren.shababmall.base.binding

import android.graphics.Bitmap
import android.text.Spannable
import android.text.TextPaint
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.telteren.shababmall.R
import com.telteren.shababmall.utils.AppUtils
import com.example.baseapp.setInputError
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import java.text.SimpleDateFormat
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class BindingAdaptersImpl : BindingAdapters {

    private val inDateFormat = SimpleDateFormat("yyyy-MM-dd")
    private val outDateFormat = SimpleDateFormat("E dd MMM")

    /**
     * Using Glide to set the image of the Image view
     *
     */
    override fun <T> AppCompatImageView.loadImage(model: T, corners: Float, strokeWidth: Float, strokeColor: Int, isCircle: Boolean, placeHolder: Int) {
        // A null model skips loading entirely, so the view keeps whatever image it already shows.
        model?.let {
            // The stroke only applies to circles, and its width is truncated to whole pixels, so
            // 1.9f draws a 1-pixel border.
            val transformation: Transformation<Bitmap> =
                    if (isCircle && strokeWidth > 0.0f)
                          CropCircleWithBorderTransformation( strokeWidth.toInt(), strokeColor)

                    else if (isCircle) CircleCrop()
                    else if (corners > 0.0f) MultiTransformation(FitCenter(), RoundedCorners(corners.toInt()))
                    else MultiTransformation(FitCenter())

            // The given placeholder, or the logo when none is given, is shown while loading, on
            // failure and when the model is null at load time.
            val placeHolderImage = if (placeHolder != 0) placeHolder else R.drawable.logo
            Glide.with(context)
                    .load(it)
                    .placeholder(placeHolderImage)
                    .error(placeHolderImage)
                    .fallback(placeHolderImage)
                    .transform(transformation)
                    .into(this)
        }
    }

    /**
     * Using Glide to set the image of the Image view
     *
     */
    override fun <T> AppCompatImageView.blur(url: T) {
        // give a check is the url not null
        url?.let {
            // The blur runs before the center crop, with a blur radius of 30.
            val transformation = MultiTransformation(BlurTransformation(30), CenterCrop())
            Glide.with(context)
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(transformation))
                    .into(this)
        }
    }

    /**
     * Using Glide to set the image of the Image view with Blur and Crop Top Corners
     *
     */
    override fun loadImageWithTopCornersAndBlur(view: AppCompatImageView, url: String?) {
        // give a check is the url not null
        url?.let {
            // The image is cropped before blurring so the blur covers the final framing, then only
            // the top corners are rounded by 5dp with no margin.
            Glide.with(view.context)
                    .load(it)
                    .transform(MultiTransformation(CenterCrop(),
                            BlurTransformation(25),
                            RoundedCornersTransformation(AppUtils.convertDpToPixel(5f, view.context).toInt(),
                                    0, RoundedCornersTransformation.CornerType.TOP)))
                    .into(view)
        }
    }



    /**
     * Using Simple date Format To Format the date to String
     *
     */
    override fun formatDate(view: MaterialTextView, strDate: String) {
        // A string that does not parse as year-month-day is shown as it is.
        try {
            view.text = outDateFormat.format(inDateFormat.parse(strDate))
        } catch (ignored: Exception) {
            view.text = strDate
        }
    }

    /**
     * Set the HTML Format in the TextView
     *
     */
    override fun setHTMLText(textView: MaterialTextView, text: String?) {
        // Check if the text value not null
        text?.let {

            // The legacy mode output is cast to Spannable so spans can be added to it in place.
            val htmlText = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY) as Spannable// for Html text
            htmlText.getSpans(0, htmlText.length, URLSpan::class.java)  // for extract the All URL span
                    .forEach {
                        htmlText.setSpan(object : UnderlineSpan() { // span that keeps links from being underlined
                            override fun updateDrawState(tp: TextPaint) {
                                tp.isUnderlineText = false // remove the underline
                            }
                        }, htmlText.getSpanStart(it), htmlText.getSpanEnd(it), 0)
                    }
            // Trimming removes leading and trailing whitespace, such as line breaks added after
            // block tags, while keeping the spans.
            textView.text = htmlText.trim()
        }
    }

    /**
     * Set the text appearance of the TextView
     *
     */
    override fun setStyle(view: MaterialTextView, style: Int) {
        TextViewCompat.setTextAppearance(view, style)
    }




    /**
     * set input filed err
     */
    override fun setInputError(view: TextInputLayout, error: Int) {
        view.setInputError(error)
    }




}
