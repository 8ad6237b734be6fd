package ly.img.android.pesdk.backend.model.state

/** The user's colour adjustments; each is 0 when untouched, but gamma, which is 1. */
class ColorAdjustmentSettings {
    var blacks = 0f
    var whites = 0f
    var temperature = 0f
    var gamma = 1f
    var shadow = 0f
    var highlight = 0f
    var exposure = 0f
    var contrast = 0f
    var saturation = 0f
    var brightness = 0f
    var clarity = 0f
    var sharpness = 0f

    /** True when any setting differs from its default. */
    fun hasNonDefaults(): Boolean = gamma != 1f ||
        floatArrayOf(blacks, whites, temperature, shadow, highlight, exposure, contrast, saturation, brightness, clarity, sharpness)
            .any { it != 0f }
}
