/*
 * Assembles a related or form-data multipart body as one sequential input stream. A builder writes
 * each part's delimiter line and headers as text and appends them to a shared stream, while file
 * contents are appended as their own streams with their sizes, so files are not read into memory
 * while building. Parts appear in the order the builder methods are called. build then writes the
 * closing delimiter and wraps the stream, its accumulated length and a media type naming the
 * boundary.
 */
package com.zalsavel.android.net

import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.UUID

/**
 * Represent a multipart body readable as an [InputStream]
 */
class MultiPart private constructor(
    val inputStream: InputStream,
    val contentLength: Long,
    type: MultiPartType,
    boundary: String
) {

  /**
   * If type.value is form-data and the boundary is ===abc===, this yields multipart/form-data;
   * boundary="===abc===".
   */
  val mediaType = "multipart/${type.value}; boundary=\"$boundary\""

  @RequestDsl
  abstract class Builder private constructor(private val type: MultiPartType) {

    /**
     * A dashless random UUID wrapped in === makes a delimiter unlikely to appear inside part
     * content; it is fixed per builder, so every part and the closing line share it.
     */
    val boundary = "===${UUID.randomUUID().toString().replace("-", "")}==="
    /**
     * Gathers every header chunk and file stream in append order; its length becomes the body's
     * content length.
     */
    internal val inputStream = AppendableSequenceInputStream()

    fun build(): MultiPart {
      // A builder with no parts gets no closing delimiter; calling build twice appends the closing
      // line to the same stream again.
      if (inputStream.length > 0) {
        // close the last part
        useOutputStreamWithPrintWriter { (outputStream, writer) ->
          writer.append("--${boundary}--").flush()
          readAndAppendOutputStream(inputStream, outputStream)
        }
      }

      return MultiPart(inputStream, inputStream.length, type, boundary)
    }

    class Related : Builder(MultiPartType.RELATED) {

      /**
       * The file is opened at this call, so a missing file throws here rather than when the
       * request is sent, and the declared length is the size read now.
       */
      @Throws(FileNotFoundException::class)
      fun file(file: File, contentType: ContentType) = apply {
        // Header text must be appended before the file stream so the sequence reads delimiter,
        // headers, blank line, raw bytes, then the CRLF that ends the part.
        useOutputStreamWithPrintWriter { (outputStream, writer) ->
          writer.append("--${boundary}")
              .append("\r\n")
              .append("Content-Type: ${contentType.displayName}")
              .append("\r\n")
              .append("Content-Transfer-Encoding: binary")
              .append("\r\n")
              .append("\r\n")
              .flush()
          readAndAppendOutputStream(inputStream, outputStream)
        }

        // append file
        inputStream.append(file.inputStream(), file.length())

        // end file
        useOutputStreamWithPrintWriter { (outputStream, writer) ->
          writer.append("\r\n").flush()
          readAndAppendOutputStream(inputStream, outputStream)
        }
      }

      /**
       * Text content is written inline between the blank line after the headers and the
       * part-ending CRLF, unlike files, which go in as separate streams.
       */
      fun part(content: String, contentType: ContentType) = apply {
        useOutputStreamWithPrintWriter { (outputStream, writer) ->
          writer.append("--${boundary}")
              .append("\r\n")
              .append("Content-Type: ${contentType.displayName}")
              .append("\r\n")
              .append("\r\n")
              .append(content)
              .append("\r\n")
              .flush()
          readAndAppendOutputStream(inputStream, outputStream)
        }
      }

      fun part(block: RelatedPart.Builder.() -> Unit) = apply {
        // The DSL block only gathers content and type; the bytes are written by the plain part
        // overload.
        val contentPart = relatedPart(block)
        part(contentPart.content, contentPart.contentType)
      }

      @Throws(FileNotFoundException::class)
      fun file(block: RelatedFilePart.Builder.() -> Unit) = apply {
        val filePart = relatedFilePart(block)
        file(filePart.file, filePart.contentType)
      }
    }

    class FormData : Builder(MultiPartType.FORM_DATA) {

      /**
       * Add a field part : eg: `<key, value>`
       *
       * e.g:
       * ```plain/text
       * Content-Disposition: form-data; name="key"
       *
       * value
       * ```
       *
       * @param name the part non file name
       * @param value the part non file value
       * @param contentType [ContentType.TEXT_PLAIN_UTF_8] by default
       *
       * @return [MultiPart.Builder] instance
       */
      fun field(name: String, value: String, contentType: ContentType = ContentType.TEXT_PLAIN_UTF_8) = apply {
        // A field part is one text chunk: delimiter, Content-Disposition with the field name,
        // Content-Type, blank line, value and CRLF.
        useOutputStreamWithPrintWriter { (outputStream, writer) ->
          writer.append("--${boundary}")
              .append("\r\n")
              .append("""Content-Disposition: form-data; name="$name"""")
              .append("\r\n")
              .append("Content-Type: ${contentType.displayName}")
              .append("\r\n")
              .append("\r\n")
              .append(value)
              .append("\r\n")
              .flush()
          readAndAppendOutputStream(inputStream, outputStream)
        }
      }

      /**
       * Add a file part
       *
       * e.g:
       * ```plain/text
       * Content-Disposition: form-data; name="$name"; filename="$fileName"
       *
       * file binary data...
       * ```
       *
       * @param name the part field name
       * @param file the part file value
       * @param fileName the part file file name, same as file name by default
       * @param contentType [ContentType.APPLICATION_OCTET_STREAM] by default
       *
       * @return [MultiPart.Builder] instance
       */
      fun file(
          name: String,
          file: File,
          fileName: String? = null,
          contentType: ContentType = ContentType.APPLICATION_OCTET_STREAM
      ) = apply {
        useOutputStreamWithPrintWriter { (outputStream, writer) ->
          writer.append("--${boundary}")
              .append("\r\n")
              .append("""Content-Disposition: form-data; name="$name"; filename="${fileName ?: file.name}"""")
              .append("\r\n")
              .append("Content-Type: ${contentType.displayName}")
              .append("\r\n")
              .append("Content-Transfer-Encoding: binary")
              .append("\r\n")
              .append("\r\n")
              .flush()
          readAndAppendOutputStream(inputStream, outputStream)
        }

        // append file
        inputStream.append(file.inputStream(), file.length())

        // end file
        useOutputStreamWithPrintWriter { (outputStream, writer) ->
          writer.append("\r\n").flush()
          readAndAppendOutputStream(inputStream, outputStream)
        }
      }

      fun field(block: FormDataFieldPart.Builder.() -> Unit) = apply {
        // The DSL block gathers the name, value and type, then delegates to the plain field
        // overload.
        val fieldPart = formDataFieldPart(block)
        field(fieldPart.name, fieldPart.value, fieldPart.contentType)
      }

      fun file(block: FormDataFilePart.Builder.() -> Unit) = apply {
        // The DSL block gathers the name, file, optional file name and type, then delegates to the
        // plain file overload.
        val filePart = formDataFilePart(block)
        file(filePart.name, filePart.file, filePart.fileName, filePart.contentType)
      }
    }
  }
}
