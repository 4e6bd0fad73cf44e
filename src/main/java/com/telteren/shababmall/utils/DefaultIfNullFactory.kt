/*
 * Moshi registers this factory to wrap the adapter that would otherwise handle a marked class.
 * nextAdapter skips this factory, so the wrapper never wraps itself. Reading goes through a
 * generic JSON tree; writing passes straight through.
 */
package com.telteren.shababmall.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * For classes marked [DefaultIfNull], drops the JSON nulls of an object before the next adapter
 * reads it, so that the class's default values stand in for them.
 */
class DefaultIfNullFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null lets Moshi try the next factory for unmarked types.
        if (!Types.getRawType(type).isAnnotationPresent(DefaultIfNull::class.java)) return null
        val delegate = moshi.nextAdapter<Any>(this, type, annotations)
        return object : JsonAdapter<Any>() {
            override fun fromJson(reader: JsonReader): Any? {
                val value = reader.readJsonValue()
                return delegate.fromJsonValue(
                    if (value is Map<*, *>) value.filterValues { it != null } else value
                )
            }

            override fun toJson(writer: JsonWriter, value: Any?) = delegate.toJson(writer, value)
        }
    }
}
