/*
 * Sharpens the upstream image on the GPU as one step of a rendering chain. doOperation fetches the
 * source texture, then either passes it through when sharpness is zero or draws it with the
 * sharpness program into its own frame buffer texture and returns that.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import android.support.annotation.AnyThread
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.backend.opengl.programs.GlProgramSharpness
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested

class RoxSharpnessOperation : RoxGlOperation() {

    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override val estimatedMemoryConsumptionFactor = 1f

    private val sharpnessProgram by SetupInit { GlProgramSharpness() }

    private val frameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply {
            setBehave(GLES20.GL_LINEAR)
        }
    }

    private val adjustmentSettings: ColorAdjustmentSettings by lazy(stateHandlerResolve())

    override fun doOperation(requested: Requested): GlTexture? {
        val request = Request.generateSourceRequest(requested)
        val sourceTexture = requestSourceAsTexture(request)
        // The request can be recycled here because only the returned texture is needed from this
        // point on.
        request.recycle()

        // No sharpening requested, pass the source through unchanged
        if (adjustmentSettings.sharpness == 0f) {
            return sourceTexture
        } else {
            // The single output buffer is resized to match the source on every call.
            frameBufferTexture.changeSize(sourceTexture)
            try {
                frameBufferTexture.startRecord(true)
                sharpnessProgram.use()
                sharpnessProgram.setUniformImage(sourceTexture)
                // One pixel's step in texture coordinates, so a width of 1000 gives 0.001.
                sharpnessProgram.setUniformPixelDimension(1f / requested.width, 1f / requested.height)
                sharpnessProgram.setUniformSharpness(adjustmentSettings.sharpness)
                sharpnessProgram.blitToViewPort()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // This runs even if drawing throws, so recording always stops before the buffer is
                // returned.
                frameBufferTexture.stopRecord()
            }

            return frameBufferTexture
        }
    }
}
