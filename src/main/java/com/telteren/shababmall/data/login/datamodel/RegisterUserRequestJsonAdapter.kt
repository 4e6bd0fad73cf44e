/*
 * Converts RegisterUserRequest to and from a JSON object whose keys are the snake_case names in
 * options. fromJson reads keys in any order into local nullable holders, then builds the request,
 * while toJson writes all seven keys in a fixed order. Both directions share two String adapters
 * from the Moshi instance: one that rejects null for the five required fields and one that allows
 * null for company and position.
 */
package com.telteren.shababmall.data.login.datamodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RegisterUserRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterUserRequest>() {
  /**
   * selectName returns a key's index in this list, so this order must match the branch numbers in
   * fromJson: 0 is email through 6 is position, and -1 means no match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email", "password",
      "password_confirmation", "name", "phone", "company", "position")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "email")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "company")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("RegisterUserRequest").append(')') }

  override fun fromJson(reader: JsonReader): RegisterUserRequest {
    var email: String? = null
    var password: String? = null
    var passwordConfirmation: String? = null
    var name: String? = null
    var phone: String? = null
    var company: String? = null
    var position: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present but holds JSON null fails here at once, so a null email is
        // reported as an unexpected null rather than as a missing property.
        0 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
            reader)
        1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
            "password", reader)
        2 -> passwordConfirmation = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("passwordConfirmation", "password_confirmation", reader)
        3 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        4 -> phone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phone", "phone",
            reader)
        // company and position accept null and stay null when their keys are absent, so a request
        // may omit them.
        5 -> company = nullableStringAdapter.fromJson(reader)
        6 -> position = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required holders still null here were never in the object; for example, a body with only
    // email and password throws missingProperty for passwordConfirmation, because the checks run
    // in argument order.
    return RegisterUserRequest(
        email = email ?: throw Util.missingProperty("email", "email", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader),
        passwordConfirmation = passwordConfirmation ?: throw
            Util.missingProperty("passwordConfirmation", "password_confirmation", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        phone = phone ?: throw Util.missingProperty("phone", "phone", reader),
        company = company,
        position = position
    )
  }

  override fun toJson(writer: JsonWriter, value_: RegisterUserRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.name("password_confirmation")
    stringAdapter.toJson(writer, value_.passwordConfirmation)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("phone")
    stringAdapter.toJson(writer, value_.phone)
    writer.name("company")
    nullableStringAdapter.toJson(writer, value_.company)
    writer.name("position")
    nullableStringAdapter.toJson(writer, value_.position)
    writer.endObject()
  }
}
