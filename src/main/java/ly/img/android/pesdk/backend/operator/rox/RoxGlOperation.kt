package ly.img.android.pesdk.backend.operator.rox

import android.support.annotation.AnyThread
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested

/**
 * One render operation of the host's chain. The host binds a [stateHandler] to it, links it to the
 * [previousOperation] that gives its source, and asks the last operation for a result with [render].
 */
abstract class RoxGlOperation {

    abstract val estimatedMemoryConsumptionFactor: Float

    lateinit var stateHandler: StateHandler

    var previousOperation: RoxGlOperation? = null

    /**
     * Volatile, because flagAsDirty may run on any thread while render runs on the GL thread.
     */
    @Volatile
    private var isDirty = true
    private var lastResult: GlTexture? = null

    /** Makes the next result render again. */
    @AnyThread
    open fun flagAsDirty() {
        isDirty = true
    }

    /**
     * This walks the whole chain back, so a flag on any earlier operation counts.
     */
    private fun needsRender(): Boolean = isDirty || previousOperation?.needsRender() == true

    /**
     * Renders at the requested size when this operation, or one before it, was flagged since its
     * last result; otherwise hands on that result.
     */
    fun render(requested: Requested): GlTexture? {
        if (needsRender()) {
            // The flag is cleared before rendering, so a flag raised during doOperation survives
            // until the next call.
            isDirty = false
            lastResult = doOperation(requested)
        }
        // A null result is kept as well, and returned until something is flagged again.
        return lastResult
    }

    protected abstract fun doOperation(requested: Requested): GlTexture?

    /** Renders the operation before this one at the request's size and returns its texture. */
    protected fun requestSourceAsTexture(request: Request): GlTexture =
        checkNotNull(previousOperation?.render(request)) { "${javaClass.simpleName} got no source texture" }

    /** A value created once, on its first use, which is on the GL thread. */
    protected fun <T> SetupInit(setup: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, setup)
}
