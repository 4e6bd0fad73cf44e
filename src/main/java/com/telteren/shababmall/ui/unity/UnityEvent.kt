/*
 * Lists the mall and booth click events, each paired with the string name held in eventName.
 */
package com.telteren.shababmall.ui.unity

enum class UnityEvent(val eventName: String) {
    BOOTH_IMAGE_CLICKED("booth_image_click"),
    BOOTH_VIDEO_CLICKED("booth_video_click"),
    BOOTH_PRODUCT_CLICKED("booth_product_click"),
    MALL_VIDEO_CLICKED("mall_video_click"),
    MALL_FLOOR_IMAGE_CLICKED("mall_floor_image_click"),
    MALL_BANNER_CLICKED("mall_banner_image_click")
}
