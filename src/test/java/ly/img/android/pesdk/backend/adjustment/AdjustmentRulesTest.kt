/*
 * Checks the rules under the operations, using the recording GL shadow. It covers the
 * ColorMatrixUtils matrices on sample colours, and the order in which the adjust operation
 * combines them into a matrix it was handed. It checks that each program looks up each uniform
 * declared in its fragment shader once and again after onHandlesInvalid. It also checks the reuse
 * of pooled requests and that hasNonDefaults turns true for every setting.
 */
package ly.img.android.pesdk.backend.adjustment

import android.graphics.ColorMatrix
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.GlShader
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgramAdjust
import ly.img.android.pesdk.backend.opengl.programs.GlProgramClarity
import ly.img.android.pesdk.backend.opengl.programs.GlProgramSharpness
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.ColorMatrixUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingGLES20::class])
class AdjustmentRulesTest {

    /** Red, green and blue of a colour (alpha 255) after this matrix. */
    private fun ColorMatrix.transform(red: Float, green: Float, blue: Float) = FloatArray(3) { row ->
        val m = array.copyOfRange(row * 5, row * 5 + 5)
        // Alpha is fixed at 255, and the fifth column adds its offset on the 0 to 255 scale;
        // nothing is clamped, so results can pass 255.
        m[0] * red + m[1] * green + m[2] * blue + m[3] * 255f + m[4]
    }

    @Test
    fun colorMatricesAreIdentityAtZeroAndMoveColoursAsNamed() {
        with(ColorMatrixUtils) {
            for (generate in listOf(::generateExposureMatrix, ::generateSaturationMatrix, ::generateContrastMatrix, ::generateBrightnessMatrix)) {
                // At 0 each matrix is the identity: 2^0 = 1 for exposure, and a scale of 1 with no
                // offset for the others.
                assertArrayEquals(ColorMatrix().array, generate(0f).array, 1e-6f)
            }
            // Exposure 1 scales by 2: (100, 50, 25) becomes (200, 100, 50).
            assertArrayEquals(floatArrayOf(200f, 100f, 50f), generateExposureMatrix(1f).transform(100f, 50f, 25f), 1e-3f)
            // 21.3 + 35.75 + 1.8 = 58.85, the luminance each channel takes when saturation is -1.
            val grey = 0.213f * 100 + 0.715f * 50 + 0.072f * 25
            assertArrayEquals(floatArrayOf(grey, grey, grey), generateSaturationMatrix(-1f).transform(100f, 50f, 25f), 1e-3f)
            // Contrast 1 scales by 2 and adds -128: 64 gives 0, 128 stays 128, and 192 gives 256,
            // unclamped.
            assertArrayEquals(floatArrayOf(0f, 128f, 256f), generateContrastMatrix(1f).transform(64f, 128f, 192f), 1e-3f)
            // Brightness 0.5 adds 127.5 to each channel: 0, 100 and 127.5 become 127.5, 227.5 and
            // 255.
            assertArrayEquals(floatArrayOf(127.5f, 227.5f, 255f), generateBrightnessMatrix(0.5f).transform(0f, 100f, 127.5f), 1e-3f)
        }
    }

    @Test
    fun setColorMatrixValuesResetsThenAppliesExposureSaturationContrastBrightness() {
        val settings = ColorAdjustmentSettings().apply { exposure = 1f; saturation = -1f; contrast = 1f; brightness = 0.5f }
        // The matrix starts as a scale of 3, so if it were not reset first, the expected values
        // below could not come out.
        val matrix = ColorMatrix().apply { setScale(3f, 3f, 3f, 1f) }
        RoxAdjustOperation().setColorMatrixValues(settings, matrix)
        // (100, 50, 0) doubled, made grey (114.1), doubled about 128 (100.2), then 127.5 brighter.
        assertArrayEquals(floatArrayOf(227.7f, 227.7f, 227.7f), matrix.transform(100f, 50f, 0f), 1e-3f)
    }

    /**
     * Calls each public setUniform method with dummy arguments: a new GlTexture for a texture, a
     * FloatArray(16) for any array, and 0f otherwise. A parameter of any other type would make
     * invoke throw.
     */
    private fun setEveryUniform(program: GlProgram) {
        for (setter in program.javaClass.methods.filter { it.name.startsWith("setUniform") }) {
            setter.invoke(program, *setter.parameterTypes.map {
                if (it == GlTexture::class.java) GlTexture() else if (it.isArray) FloatArray(16) else 0f
            }.toTypedArray())
        }
    }

    @Test
    fun programsLookUpEachUniformOfTheirShaderOnceAndAgainAfterHandlesInvalid() {
        // Set before use() compiles the shaders.
        val resources = RuntimeEnvironment.getApplication().resources.also { GlShader.resources = it }
        val lookups = RecordingGLES20.lookups
        for ((program, shader) in listOf(GlProgramAdjust() to R.raw.fragment_shader_adjust,
                GlProgramClarity() to R.raw.fragment_shader_clarity, GlProgramSharpness() to R.raw.fragment_shader_sharpness)) {
            val source = resources.openRawResource(shader).bufferedReader().use { it.readText() }
            // Collects each name declared as "uniform <type> <name>;" in the fragment shader
            // source, sorted for comparison.
            val declared = Regex("uniform \\w+ (\\w+);").findAll(source).map { it.groupValues[1] }.toList().sorted()
            program.use()
            // Cleared after use(), so only the look-ups the setters make are counted.
            lookups.clear()
            // Each setter runs twice, yet each uniform must be looked up only once, so a location
            // must be kept after its first look-up.
            repeat(2) { setEveryUniform(program) }
            assertEquals(declared, lookups.sorted())
            program.onHandlesInvalid()
            setEveryUniform(program)
            // After onHandlesInvalid, one more round looks up every uniform again, so each name
            // appears twice.
            assertEquals((declared + declared).sorted(), lookups.sorted())
        }
    }

    @Test
    fun recycledRequestIsHandedOutAgainWithTheNewSize() {
        val request = Request.generateSourceRequest(Requested(4, 3))
        request.recycle()
        // The pool hands out the request recycled last, and overwrites its size with the new one.
        val again = Request.generateSourceRequest(Requested(8, 6))
        assertSame(request, again)
        assertEquals(listOf(8, 6), listOf(again.width, again.height))
    }

    @Test
    fun hasNonDefaultsTurnsTrueForAnySettingMovedOffItsDefault() {
        assertFalse(ColorAdjustmentSettings().hasNonDefaults())
        for (name in SETTING_NAMES) {
            // 0.5 moves every setting off its default: gamma off 1, and the others off 0.
            assertTrue(name, ColorAdjustmentSettings().apply { set(name, 0.5f) }.hasNonDefaults())
        }
    }
}
