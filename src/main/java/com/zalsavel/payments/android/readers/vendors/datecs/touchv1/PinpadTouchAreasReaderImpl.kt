/*
 * Reads touch-area rectangles from an XML resource whose id is stored in the metadata bundle, and
 * scales each area about its own centre to fit the display. read looks up the id, gets a pull
 * parser from xmlFetcher, then walks the tokens lazily. A viewport tag sets the width and height
 * scale factors used by the area tags after it, so a viewport only affects areas that come later
 * in the document. A missing id, or any resource or parse error, is logged and gives an empty
 * list.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics

import com.zalsavel.android.commons.util.Log

import java.io.IOException

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

@Suppress("BlockingMethodInNonBlockingContext")
internal class PinpadTouchAreasReaderImpl(
    private val displayMetrics: DisplayMetrics,
    private val metaData: Bundle,
    private val xmlFetcher: (Int) -> XmlResourceParser
) : PinpadTouchAreasReader {

    override fun read(): List<Rect> {
        // A value of -1 means no id; getInt returns this default when the key is absent.
        return metaData
            .getInt("com.zalsavel.payments.sdk.touch_areas", -1)
            .takeIf { metaDataXmlFileId -> metaDataXmlFileId != -1 }
            ?.let { metaDataXmlFileId ->
                try {
                    val parser = xmlFetcher(metaDataXmlFileId)
                    // The scales stay at 1 until a viewport with both width and height is read, so
                    // areas before it keep their size.
                    var widthScale = 1f
                    var heightScale = 1f

                    // Walk the parser tokens until the end of the document
                    generateSequence {
                        // nextToken also returns non-tag tokens; only START_TAG events are kept
                        // below.
                        val eventType = parser.nextToken()
                        if (eventType != XmlPullParser.END_DOCUMENT) (eventType to parser) else null
                    }
                        .mapNotNull { (eventType, parser) ->
                            if (eventType == XmlPullParser.START_TAG) (parser.name to parser) else null
                        }
                        .filter { (tag, _) ->
                            if (tag == "viewport") {
                                // This filter changes the scales as a side effect. Because the
                                // sequence is lazy, each change happens before any later area is
                                // mapped.
                                val surfaceWidth = parser.getAttributeIntValue(null, "width", -1)
                                val surfaceHeight = parser.getAttributeIntValue(null, "height", -1)
                                if (surfaceWidth != -1 && surfaceHeight != -1) {
                                    // Example: a display 1080 px wide with a viewport width of 540
                                    // gives widthScale 2.
                                    widthScale = displayMetrics.widthPixels.toFloat() / surfaceWidth.toFloat()
                                    heightScale = displayMetrics.heightPixels.toFloat() / surfaceHeight.toFloat()
                                }
                            }

                            tag == "area"
                        }
                        .mapNotNull { (_, parser) ->
                            val areaLeft = parser.getAttributeIntValue(null, "left", -1)
                            val areaRight = parser.getAttributeIntValue(null, "right", -1)
                            val areaTop = parser.getAttributeIntValue(null, "top", -1)
                            val areaBottom = parser.getAttributeIntValue(null, "bottom", -1)

                            // A missing attribute reads as -1. So an area is dropped if left or
                            // top is absent, or if right or bottom lies before it. A zero-width
                            // area is kept.
                            if (areaLeft < 0 || areaRight < areaLeft || areaTop < 0 || areaBottom < areaTop) {
                                return@mapNotNull null
                            }

                            val areaWidth = areaRight - areaLeft
                            val areaHeight = areaBottom - areaTop
                            // toInt truncates toward zero.
                            val newAreaWidth = (areaWidth * widthScale).toInt()
                            val newAreaHeight = (areaHeight * heightScale).toInt()

                            // Half the size change goes on each side. For left 100, right 200 and
                            // scale 2: width 100 becomes 200, the half-difference is 50, giving
                            // 50..250. A scale below 1 moves the edges inward. An odd difference
                            // loses a pixel, because 3/2 is 1.
                            Rect(
                                /* left   */ areaLeft   - (newAreaWidth  - areaWidth )/2,
                                /* top    */ areaTop    - (newAreaHeight - areaHeight)/2,
                                /* right  */ areaRight  + (newAreaWidth  - areaWidth )/2,
                                /* bottom */ areaBottom + (newAreaHeight - areaHeight)/2
                            )
                        }
                        .toList()
                } catch (e: Resources.NotFoundException) {
                    // Each caught failure yields null, which orEmpty turns into an empty list.
                    Log["AreasReader"].e("Error parsing touch areas metadata", e)
                    null
                } catch (e: XmlPullParserException) {
                    Log["AreasReader"].e("Error parsing touch areas metadata", e)
                    null
                } catch (e: IOException) {
                    Log["AreasReader"].e("Error parsing touch areas metadata", e)
                    null
                }
            }
            .orEmpty()
    }
}
