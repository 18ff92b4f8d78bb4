package com.paypal.android.p2pmobile.qrcode.generator.qrcode.core

import android.graphics.Color
import com.paypal.android.p2pmobile.qrcode.generator.RenderOptions
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.finder.body.SquareFinderBodyGenerator

/**
 * configuration object for QRC rendering
 *
 * @property value string to render
 * @property width QRC output width in px
 * @property height QRC output height in px, set to [width] by default
 * @property errorCorrectionLevel QRC error correction level
 * @property colorCode fill color of QRC body
 * @property colorBackground background fill color of QRC
 * @property bodyPatternConfig QRC body pattern configuration see [BodyPatternConfig] for details
 * @property finderFrameConfig QRC finder pattern generator for frame
 * @property finderBodyConfig QRC finder pattern generator for body
 * @property logoConfig optional logo configuration
 */

data class QrCodeRenderOptions(
    val value: String,
    val width: Int,
    val height: Int = width,
    val errorCorrectionLevel: QrcErrorCorrectionLevel = QrcErrorCorrectionLevel.M,
    val colorCode: Int = Color.BLACK,
    val colorBackground: Int = Color.WHITE,
    val bodyPatternConfig: BodyPatternConfig = BodyPatternConfig(),
    val finderFrameConfig: FinderPatternConfig = FinderPatternConfig(),
    val finderBodyConfig: FinderPatternConfig = FinderPatternConfig(SquareFinderBodyGenerator()),
    val logoConfig: LogoConfig? = null
) : RenderOptions
