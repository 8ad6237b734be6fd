/*
 * Runs the three adjustment operations over a flat-coloured source under Robolectric, with any of
 * the twelve settings and the size given as system properties. Host links source, adjust, clarity
 * and sharpness in that order under one StateHandler, so the settings it changes are the ones
 * every operation gets for that class. Its shader resources must be set before any program is
 * first used. The test prints, for each operation after the source, whether it handed its source
 * texture on or drew into a texture of its own, then the colour matrix that the adjust operation
 * builds and the filter it puts on a Paint.
 */
package ly.img.android.pesdk.backend.adjustment

import android.graphics.Paint
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlShader
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation
import ly.img.android.pesdk.backend.operator.rox.RoxGlOperation
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Plays the host's part over the real classes, with the settings given as system properties:
 * `mvn -q test -Dtest=AdjustmentExample -Dexposure=0.5 -Dclarity=0.3 -Dwidth=640 -Dheight=480`.
 */
@RunWith(RobolectricTestRunner::class)
class AdjustmentExample {

    @Test
    fun run() {
        val host = Host()
        // Only the settings given as properties are changed; the rest keep their defaults, and a
        // value that is not a number throws NumberFormatException.
        for (name in SETTING_NAMES) System.getProperty(name)?.let { host.settings.set(name, it.toFloat()) }
        // Integer.getInteger falls back to 640 or 480 when the property is missing or not an
        // integer.
        val size = Requested(Integer.getInteger("width", 640), Integer.getInteger("height", 480))
        // Rendering the last operation first lets it pull its sources through the chain, so the
        // loop below compares, by identity, what each operation and the one before it return for
        // the same size.
        host.sharpness.render(size)
        // The source is skipped because its previousOperation is null, and the `!!` below would
        // throw on it.
        for (operation in host.operations.drop(1)) {
            val source = operation.previousOperation!!.render(size)!!
            val result = operation.render(size)!!
            print("${operation.javaClass.simpleName}: ")
            // The same texture object means the operation passed its source through, as it does
            // when its settings are at their defaults.
            println(if (result === source) "handed its source on (${source.width}x${source.height})"
                else "drew its source (${source.width}x${source.height}) into its own framebuffer texture (${result.width}x${result.height})")
        }
        // The 20 values of the 4 x 5 matrix, row by row.
        println("createColorMatrix: " + host.adjust.createColorMatrix(host.settings).array.joinToString())
        val paint = Paint().also { host.adjust.changePaintColorMatrix(it, host.settings) }
        // Prints "null" when no filter was set.
        println("changePaintColorMatrix set a ${paint.colorFilter?.javaClass?.simpleName} on a new Paint")
    }
}

/**
 * One name for each of the twelve properties of ColorAdjustmentSettings, spelt as in the class, so
 * that set can find each one's setter.
 */
val SETTING_NAMES = listOf("blacks", "whites", "temperature", "gamma", "shadow", "highlight",
    "exposure", "contrast", "saturation", "brightness", "clarity", "sharpness")

fun ColorAdjustmentSettings.set(name: String, value: Float) {
    // "gamma" becomes setGamma(float), the setter of the Kotlin property; a name that matches no
    // property throws NoSuchMethodException.
    javaClass.getMethod("set" + name.replaceFirstChar(Char::uppercaseChar), Float::class.java).invoke(this, value)
}

/** The chain's source: a texture of the requested size, cleared to one colour (loading an image is the host's job). */
class SourceOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 1f

    /**
     * The framebuffer texture and its GL handles are made on the first doOperation, on the GL
     * thread.
     */
    private val texture by SetupInit { GlFrameBufferTexture() }

    override fun doOperation(requested: Requested): GlTexture = texture.apply {
        // The temporary GlTexture only carries the size; its handle is never used, so it makes no
        // GL texture. Storage is allocated on the first call, when the width is 0, and again only
        // when the requested size changes.
        changeSize(GlTexture(requested.width, requested.height))
        // No clear to transparent here, because the next two lines clear to an opaque colour.
        startRecord(false)
        GLES20.glClearColor(0.8f, 0.5f, 0.3f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // Binds the default framebuffer again, so later GL calls no longer go into this texture.
        stopRecord()
    }
}

/** The host's part: the app's resources for the shaders, and the chain of operations under one state handler. */
class Host {
    val stateHandler = StateHandler()
    /**
     * StateHandler keeps one instance for each class, so this is the same object any operation
     * gets when it asks this handler for ColorAdjustmentSettings.
     */
    val settings = stateHandler[ColorAdjustmentSettings::class.java]
    val source = SourceOperation()
    val adjust = RoxAdjustOperation()
    val clarity = RoxClarityOperation()
    val sharpness = RoxSharpnessOperation()
    val operations = listOf(source, adjust, clarity, sharpness)

    init {
        // GlShader.resources is lateinit and is read when a program first compiles its shaders, so
        // it is set before anything renders.
        GlShader.resources = RuntimeEnvironment.getApplication().resources
        // zipWithNext gives (source, adjust), (adjust, clarity) and (clarity, sharpness); the
        // source keeps a null previous operation.
        for ((before, operation) in operations.zipWithNext()) operation.previousOperation = before
        // stateHandler is lateinit and must be set before any operation resolves its settings.
        for (operation in operations) operation.stateHandler = stateHandler
    }
}
