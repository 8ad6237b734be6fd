/*
 * Checks, under the RecordingGLES20 shadow, what each adjustment operation draws and which uniform
 * values it sets. It also checks the filter that the adjust operation puts on a Paint, and when
 * kept results are reused along the chain. Each test builds a fresh Host and reads the recorder's
 * static lists and draw counter. Uniforms are compared by name, and only glDrawArrays counts as a
 * draw.
 */
package ly.img.android.pesdk.backend.adjustment

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.operator.rox.RoxGlOperation
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingGLES20::class])
class AdjustmentJobsTest {

    /**
     * The recorder's state is static, and JUnit makes a new instance for each test, so each test
     * starts with empty records.
     */
    private val host = Host().also { RecordingGLES20.reset() }
    /**
     * With 64 x 32, the expected pixel dimension is (1/64, 1/32).
     */
    private val size = Requested(64, 32)

    /**
     * getValue throws, failing the test, when a uniform was never set.
     */
    private fun uniform(name: String) = RecordingGLES20.uniforms.getValue(name)

    /** At default settings the source comes back; after [move] and a flag, one draw into a texture of the source's size. */
    private fun assertPassesThroughThenDraws(operation: RoxGlOperation, move: ColorAdjustmentSettings.() -> Unit) {
        val source = operation.previousOperation!!.render(size)
        // At default settings, the operation must return the very texture it was given as its
        // source.
        assertSame(source, operation.render(size))
        host.settings.move()
        // ColorAdjustmentSettings sends no notice when it changes; without this flag, render would
        // return the kept result.
        operation.flagAsDirty()
        val result = operation.render(size)!!
        assertNotSame(source, result)
        assertEquals(listOf(64, 32), listOf(result.width, result.height))
        // The source clears rather than draws, and the operation before this one is still at its
        // defaults, so a count of one means this operation drew once.
        assertEquals(1, RecordingGLES20.draws)
    }

    @Test
    fun adjustPassDrawsWithTheSettings() {
        assertPassesThroughThenDraws(host.adjust) {
            blacks = 0.1f; whites = 0.2f; temperature = 0.3f; gamma = 1.5f; shadow = 0.4f; highlight = 0.6f
            saturation = -1f; brightness = 0.5f
        }
        for ((name, value) in listOf("u_blacks" to 0.1f, "u_whites" to 0.2f, "u_temperature" to 0.3f,
                "u_gamma" to 1.5f, "u_shadows" to 0.4f, "u_highlights" to 0.6f)) {
            // A delta of 0: each setting must reach its uniform unchanged.
            assertEquals(name, value, uniform(name)[0], 0f)
        }
        // Saturation -1 gives every channel the luminance weights: in column-major order, one weight a column.
        assertArrayEquals(floatArrayOf(0.213f, 0.213f, 0.213f, 0f, 0.715f, 0.715f, 0.715f, 0f,
            0.072f, 0.072f, 0.072f, 0f, 0f, 0f, 0f, 1f), uniform("u_colorMatrix"), 1e-6f)
        // Brightness 0.5 adds 127.5 on the 0 to 255 scale, and toGl divides it by 255 to give 0.5.
        // Saturation adds no offset, and alpha gets none.
        assertArrayEquals(floatArrayOf(0.5f, 0.5f, 0.5f, 0f), uniform("u_colorOffset"), 1e-6f)
    }

    @Test
    fun clarityPassDrawsWithClarityAndItsColorMatrix() {
        assertPassesThroughThenDraws(host.clarity) { clarity = 1f }
        // The reciprocal of the 64 x 32 size.
        assertArrayEquals(floatArrayOf(1f / 64, 1f / 32), uniform("u_pixelDimension"), 0f)
        assertEquals(1f, uniform("u_clarity")[0], 0f)
        // Saturation 0.7, then contrast 1.1 about 128: red into green, and green into red, in column-major order.
        assertEquals(1.1f * 0.213f * 0.3f, uniform("u_colorMatrix")[1], 1e-6f)
        assertEquals(1.1f * 0.715f * 0.3f, uniform("u_colorMatrix")[4], 1e-6f)
        // The contrast step's offset, -128 x 0.1 = -12.8, divided by 255 as toGl does.
        assertArrayEquals(floatArrayOf(-12.8f / 255, -12.8f / 255, -12.8f / 255, 0f), uniform("u_colorOffset"), 1e-6f)
    }

    @Test
    fun sharpnessPassDrawsWithSharpness() {
        assertPassesThroughThenDraws(host.sharpness) { sharpness = 0.4f }
        assertArrayEquals(floatArrayOf(1f / 64, 1f / 32), uniform("u_pixelDimension"), 0f)
        assertEquals(0.4f, uniform("u_sharpness")[0], 0f)
    }

    @Test
    fun canvasColorFilterCarriesTheAdjustColorMatrix() {
        // Each of the four values moves its matrix off the identity, so the check at 557 has
        // something to catch.
        host.settings.apply { exposure = 0.5f; saturation = 0.2f; contrast = -0.3f; brightness = 0.1f }
        val paint = Paint()
        host.adjust.changePaintColorMatrix(paint, host.settings)
        // getColorMatrix copies the filter's matrix into the new ColorMatrix.
        val matrix = ColorMatrix().also { (paint.colorFilter as ColorMatrixColorFilter).getColorMatrix(it) }
        assertArrayEquals(host.adjust.createColorMatrix(host.settings).array, matrix.array, 0f)
        assertFalse(ColorMatrix().array.contentEquals(matrix.array))
    }

    @Test
    fun resultsAreHandedOnUntilAnOperationOrOneBeforeItIsFlagged() {
        // Only clarity is moved off its default; adjust and sharpness stay at theirs.
        host.settings.clarity = 1f
        val result = host.sharpness.render(size)
        assertEquals(2, RecordingGLES20.draws)
        // Nothing was flagged, so the kept texture comes back and no draw is added.
        assertSame(result, host.sharpness.render(size))
        assertEquals(2, RecordingGLES20.draws)
        host.clarity.flagAsDirty()
        // needsRender also asks the operations before this one, so flagging clarity makes
        // sharpness render again; one more draw is recorded.
        host.sharpness.render(size)
        assertEquals(3, RecordingGLES20.draws)
        host.source.flagAsDirty()
        // Flagging the source makes the whole chain render again: two more draws, as on the first
        // render.
        host.sharpness.render(size)
        assertEquals(5, RecordingGLES20.draws)
    }
}
