/*
 * Converts Schedule to and from a JSON object keyed by title, description, date_from and
 * zoom_link. fromJson collects each value and tracks in an int mask whether description was
 * present, then picks a constructor from that mask so an absent description gets the class
 * default. The reflected default-value constructor is looked up once and cached in a volatile
 * field shared across calls.
 */
package com.telteren.shababmall.data.login.datamodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScheduleJsonAdapter(moshi: Moshi) : JsonAdapter<Schedule>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "description",
      "date_from", "zoom_link")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "title")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "link")

  @Volatile
  private var constructorRef: Constructor<Schedule>? = null

  override fun toString(): String = buildString(30) { append("GeneratedJsonAdapter(").append("Schedule").append(')') }

  override fun fromJson(reader: JsonReader): Schedule {
    var title: String? = null
    var description: String? = null
    var date: String? = null
    var link: String? = null
    // All bits set means every defaultable parameter is still missing; bit 1 (value 2) stands for
    // description, the second parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = nullableStringAdapter.fromJson(reader)
        1 -> {
          description = nullableStringAdapter.fromJson(reader)
          // Clearing bit 1 records that description was present even when its value was JSON null,
          // so that null is kept instead of the default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> date = nullableStringAdapter.fromJson(reader)
        3 -> link = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("link",
            "zoom_link", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xfffffffd only when description was read, so the plain constructor can take
    // all four values directly.
    if (mask0 == 0xfffffffd.toInt()) {
      return Schedule(
          title = title,
          description = description,
          date = date,
          link = link ?: throw Util.missingProperty("link", "zoom_link", reader)
      )
    } else {
      // With bit 1 still set, the constructor taking the mask and a marker fills in description's
      // declared default, so JSON lacking description yields an empty string.
      val localConstructor = constructorRef ?:
          Schedule::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      return localConstructor.newInstance(
          title,
          description,
          date,
          link ?: throw Util.missingProperty("link", "zoom_link", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Schedule?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("date_from")
    nullableStringAdapter.toJson(writer, value_.date)
    writer.name("zoom_link")
    stringAdapter.toJson(writer, value_.link)
    writer.endObject()
  }
}
