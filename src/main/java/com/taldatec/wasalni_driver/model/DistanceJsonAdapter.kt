/*
 * Reads and writes a Distance as a two-key JSON object. fromJson walks the object once, storing
 * text and value as they appear and skipping any other key, then constructs the Distance after the
 * closing brace. toJson writes text, then value. Both keys are required, and neither may be JSON
 * null.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DistanceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Distance>() {
  private val options: JsonReader.Options = JsonReader.Options.of("text", "value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  /**
   * This adapter is looked up with Int, so the value must be a whole number that fits in an int. A
   * value such as 2.5 makes the read fail.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "value")

  override fun toString(): String = "GeneratedJsonAdapter(Distance)"

  override fun fromJson(reader: JsonReader): Distance {
    var text: String? = null
    var value_: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> text = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'text' was null at ${reader.path}")
        1 -> value_ = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'value_' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, an object holding only {"text": "5 km"} reaches this point with value_ still
    // null and fails with the 'value_' message.
    return Distance(
        text = text ?: throw JsonDataException("Required property 'text' missing at ${reader.path}"),
        value = value_ ?:
            throw JsonDataException("Required property 'value_' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: Distance?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value.text)
    writer.name("value")
    intAdapter.toJson(writer, value.value)
    writer.endObject()
  }
}
