/*
 * Applies a clarity effect on the GPU. If clarity is exactly 0f, the source texture is returned
 * untouched. Otherwise the texture is rendered through the clarity shader into a reusable
 * framebuffer texture. The shader gets the per-pixel step and the intensity, plus a color matrix
 * that scales saturation and contrast with the clarity value.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import android.support.annotation.AnyThread

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.backend.opengl.programs.GlProgramClarity
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.ColorMatrixUtils

class RoxClarityOperation : RoxGlOperation() {

  override val estimatedMemoryConsumptionFactor: Float = 1f

  private val clarityProgram by SetupInit { GlProgramClarity() }
  private val frameBufferTexture by SetupInit { GlFrameBufferTexture().apply { setBehave(GLES20.GL_LINEAR) } }

  private val adjustmentSettings: ColorAdjustmentSettings by stateHandlerResolve()

  private val colorMatrix = ColorMatrix()

  @AnyThread
  override fun flagAsDirty()  = super.flagAsDirty()

  override fun doOperation(requested: Requested): GlTexture? {
    val request = Request.generateSourceRequest(requested)
    val texture = requestSourceAsTexture(request)
    request.recycle()
    if (adjustmentSettings.clarity == 0f) {
      return texture
    }

    frameBufferTexture.changeSize(texture)

    try {
      frameBufferTexture.startRecord(true)

      val clarityIntensity = adjustmentSettings.clarity
      with(clarityProgram) {
        use()
        setUniformImage(texture)
        // The reciprocals of the requested size give one pixel as a fraction of width and height;
        // a 1000-pixel width gives 0.001.
        setUniformPixelDimension(1f / requested.width, 1f / requested.height)
        setUniformClarity(clarityIntensity)

        // Reduce saturation and slightly raise contrast in proportion to the clarity
        with(colorMatrix) {
          // Reset is required because the field is reused across renders.
          reset()
          // For clarity 0.5 this gives saturation -0.15 and contrast 0.05; a negative clarity
          // flips both signs.
          postConcat(ColorMatrixUtils.generateSaturationMatrix(clarityIntensity * -0.3f))
          postConcat(ColorMatrixUtils.generateContrastMatrix(clarityIntensity * 0.1f))
        }

        setAndroidColorMatrix(colorMatrix = colorMatrix)

        blitToViewPort()
      }
    } catch (e: Exception) {
      // On failure the trace is printed and the framebuffer is still returned; the finally block
      // stops recording either way.
      e.printStackTrace()
    } finally {
      frameBufferTexture.stopRecord()
    }

    return frameBufferTexture
  }
}
