/*
 * Converts UsersCountResponse to and from a JSON object with the keys message, user_count and
 * floor, without reflection. fromJson matches each key to an index in the options table, keeps the
 * values in local nullable variables and skips unknown keys. It then builds the object, and it
 * fails if message or user_count was never seen. toJson always writes all three keys in a fixed
 * order, including floor when it is null.
 */
package com.telteren.shababmall.data.login.datamodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Reflection-free JsonAdapter for [UsersCountResponse].
 */
class UsersCountResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UsersCountResponse>() {

    /**
     * The index order here must match the when branches in fromJson: 0 is message, 1 is user_count
     * and 2 is floor.
     */
    private val options = JsonReader.Options.of("message", "user_count", "floor")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "usersCount")
    /**
     * The boxed Integer type makes a JSON null for floor read as Kotlin null instead of throwing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "floor")

    override fun fromJson(reader: JsonReader): UsersCountResponse {
        var message: String? = null
        var usersCount: Int? = null
        var floor: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws at once, before the missing-property check that runs
                // after the loop.
                0 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
                1 -> usersCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("usersCount", "user_count", reader)
                2 -> floor = nullableIntAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // A key that never appeared leaves its variable null. So a missing message or user_count
        // throws missingProperty, while a missing floor stays null.
        return UsersCountResponse(
            message ?: throw Util.missingProperty("message", "message", reader),
            usersCount ?: throw Util.missingProperty("usersCount", "user_count", reader),
            floor
        )
    }

    override fun toJson(writer: JsonWriter, value_: UsersCountResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("user_count")
        intAdapter.toJson(writer, value_.usersCount)
        writer.name("floor")
        nullableIntAdapter.toJson(writer, value_.floor)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(")
        append("UsersCountResponse")
        append(')')
    }
}
