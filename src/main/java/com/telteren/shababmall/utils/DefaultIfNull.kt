/*
 * Declares a marker annotation for classes, kept at runtime so that reflection can read it.
 */
package com.telteren.shababmall.utils

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class DefaultIfNull
