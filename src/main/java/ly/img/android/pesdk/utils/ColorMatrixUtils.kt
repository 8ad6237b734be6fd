package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix
import kotlin.math.pow

/** Colour matrices for the user's tone adjustments, on colours from 0 to 255; each is the identity at 0. */
object ColorMatrixUtils {

    /** Scales red, green and blue by 2 to the power of [exposure]. */
    fun generateExposureMatrix(exposure: Float): ColorMatrix = scaleAndOffset(2f.pow(exposure), 0f)

    /** Saturation 1 + [saturation]: -1 gives grey. */
    fun generateSaturationMatrix(saturation: Float): ColorMatrix = ColorMatrix().apply { setSaturation(1f + saturation) }

    /** Scales red, green and blue by 1 + [contrast] about mid-grey (128). */
    fun generateContrastMatrix(contrast: Float): ColorMatrix = scaleAndOffset(1f + contrast, -128f * contrast)

    /** Adds [brightness] times 255 to red, green and blue. */
    fun generateBrightnessMatrix(brightness: Float): ColorMatrix = scaleAndOffset(1f, 255f * brightness)

    /**
     * The alpha row stays identity, so only red, green and blue move.
     */
    private fun scaleAndOffset(scale: Float, offset: Float) = ColorMatrix(floatArrayOf(
        scale, 0f, 0f, 0f, offset,
        0f, scale, 0f, 0f, offset,
        0f, 0f, scale, 0f, offset,
        0f, 0f, 0f, 1f, 0f))
}
