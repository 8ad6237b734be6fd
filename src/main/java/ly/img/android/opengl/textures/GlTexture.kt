package ly.img.android.opengl.textures

import android.opengl.GLES20

/** An OpenGL texture of a given size; its handle is made on first use, on the GL thread. */
open class GlTexture(width: Int = 0, height: Int = 0) {

    var width = width
        protected set

    var height = height
        protected set

    /**
     * The handle is made lazily, so a texture may be constructed off the GL thread, but it must
     * first be read on that thread.
     */
    protected val textureHandle: Int by lazy(LazyThreadSafetyMode.NONE) {
        IntArray(1).also { GLES20.glGenTextures(1, it, 0) }[0]
    }

    /** Binds this texture to [textureUnit] and points the sampler uniform [uniformHandle] at that unit. */
    fun bindTexture(uniformHandle: Int, textureUnit: Int) {
        GLES20.glActiveTexture(textureUnit)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        // The sampler takes the unit's index, not its enum: GL_TEXTURE3 gives 3.
        GLES20.glUniform1i(uniformHandle, textureUnit - GLES20.GL_TEXTURE0)
    }
}
