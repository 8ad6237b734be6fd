/*
 * Applies color adjustments to an image on the GPU. doOperation fetches the source as a texture
 * and returns it unchanged when the settings hold only defaults. Otherwise it renders the texture
 * through the adjust shader into a reusable framebuffer texture. Blacks, whites, temperature,
 * gamma, shadows and highlights go in as shader uniforms. Exposure, saturation, contrast and
 * brightness are folded into one ColorMatrix by setColorMatrixValues, which also backs the
 * Paint-based createColorMatrix and changePaintColorMatrix.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.opengl.GLES20
import android.support.annotation.AnyThread

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.backend.opengl.programs.GlProgramAdjust
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.ColorMatrixUtils

class RoxAdjustOperation : RoxGlOperation() {

  override val estimatedMemoryConsumptionFactor: Float = 1f

  private val adjustProgram by SetupInit { GlProgramAdjust() }
  private val frameBufferTexture by SetupInit { GlFrameBufferTexture().apply { setBehave(GLES20.GL_LINEAR) } }

  private val adjustmentSettings: ColorAdjustmentSettings by stateHandlerResolve()
  private val colorMatrix = ColorMatrix()

  @AnyThread
  override fun flagAsDirty() =  super.flagAsDirty()

  override fun doOperation(requested: Requested): GlTexture? {
    val request = Request.generateSourceRequest(requested = requested)
    val texture = requestSourceAsTexture(request = request)
    // The request is recycled as soon as the texture is obtained and is not read afterwards.
    request.recycle()
    if (!adjustmentSettings.hasNonDefaults()) {
      return texture
    }

    // Sizing the framebuffer to the source first makes the output match the input dimensions.
    frameBufferTexture.changeSize(texture)

    try {
      frameBufferTexture.startRecord(true)

      with(adjustProgram) {
        use()
        setUniformImage(texture)
        setUniformBlacks(adjustmentSettings.blacks)
        setUniformWhites(adjustmentSettings.whites)
        setUniformTemperature(adjustmentSettings.temperature)
        setUniformGamma(adjustmentSettings.gamma)
        setUniformShadows(adjustmentSettings.shadow)
        setUniformHighlights(adjustmentSettings.highlight)
        // The shared colorMatrix field is refilled on every render instead of allocating a new
        // matrix.
        setAndroidColorMatrix(colorMatrix = setColorMatrixValues(adjustmentSettings, colorMatrix))
        blitToViewPort()
      }
    } catch (e: Exception) {
      // On failure the trace is printed and the framebuffer is still returned.
      e.printStackTrace()
    } finally {
      // stopRecord runs whether or not rendering threw.
      frameBufferTexture.stopRecord()
    }

    return frameBufferTexture
  }

  fun setColorMatrixValues(settings:ColorAdjustmentSettings, colorMatrix:ColorMatrix):ColorMatrix {
    // Reset to identity is needed because callers may pass a reused matrix; without it each call
    // would compound onto the previous result.
    colorMatrix.reset()

    val exposure = settings.exposure
    val contrast = settings.contrast
    val saturation = settings.saturation
    val brightness = settings.brightness

    // postConcat applies each new matrix after the existing ones, so colors pass through exposure,
    // then saturation, contrast and brightness; reordering changes the result.
    colorMatrix.postConcat(ColorMatrixUtils.generateExposureMatrix(exposure))
    colorMatrix.postConcat(ColorMatrixUtils.generateSaturationMatrix(saturation))
    colorMatrix.postConcat(ColorMatrixUtils.generateContrastMatrix(contrast))
    colorMatrix.postConcat(ColorMatrixUtils.generateBrightnessMatrix(brightness))

    return colorMatrix
  }

  fun createColorMatrix(settings:ColorAdjustmentSettings):ColorMatrix {
    val colorMatrix = ColorMatrix()
    // A fresh matrix keeps Paint filters independent of the colorMatrix field used by doOperation.
    this.setColorMatrixValues(settings, colorMatrix)
    return colorMatrix
  }

  fun changePaintColorMatrix(paint: Paint, settings:ColorAdjustmentSettings) {
    paint.colorFilter = ColorMatrixColorFilter(this.createColorMatrix(settings))
  }
}
