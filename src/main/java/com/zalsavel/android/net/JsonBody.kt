/*
 * Builds a request body by serializing a required entity to JSON and exposing the resulting bytes
 * as a stream, tagged as JSON with their byte count as length.
 */
package com.zalsavel.android.net

import com.zalsavel.android.serialization.JsonSerializer
import java.io.InputStream

/**
 * UTF-8 encoded JSON body for serializable entities
 */
class JsonBody private constructor(
    override val inputStream: InputStream,
    override val contentType: ContentType,
    override val contentLength: Long

) : RequestBody {

  @RequestDsl
  class Builder : RequestBody.Builder {
    var entity: Any? = null

    fun entity(entity: Any) = apply { this.entity = entity }

    override fun build(): JsonBody {
      // serialize the entity to a UTF-8 encoded JSON body
      val jsonString = JsonSerializer.serializeToString(requireNotNull(entity))
      // toByteArray encodes as UTF-8, so contentLength counts bytes rather than characters: "é" is
      // one character but two bytes.
      val inputBuffer = jsonString.toByteArray()
      return JsonBody(
          inputStream = inputBuffer.inputStream(),
          contentType = ContentType.APPLICATION_JSON,
          contentLength = inputBuffer.size.toLong()
      )
    }
  }
}
