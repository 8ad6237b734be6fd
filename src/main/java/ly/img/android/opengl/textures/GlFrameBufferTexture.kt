package ly.img.android.opengl.textures

import android.opengl.GLES20

/** A texture with a framebuffer of its own, so that a program can draw into it. */
class GlFrameBufferTexture : GlTexture() {

    /**
     * The framebuffer is generated on first access, which must be on the GL thread. NONE takes no
     * lock, so only that thread may touch it.
     */
    private val frameBufferHandle: Int by lazy(LazyThreadSafetyMode.NONE) {
        IntArray(1).also { GLES20.glGenFramebuffers(1, it, 0) }[0]
    }

    /** Sets the filter used where the texture is sampled smaller or larger than it is. */
    fun setBehave(filter: Int) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter)
        // OpenGL ES 2.0 samples a texture of any size only when it is clamped to the edge.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
    }

    /** Gives this texture the size of [texture], allocating new storage only when the size changes. */
    fun changeSize(texture: GlTexture) {
        // When the size matches, storage and attachment stay as they are. A 0 x 0 source against a
        // fresh texture returns here with no storage allocated.
        if (texture.width == width && texture.height == height) return
        width = texture.width
        height = texture.height
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        // With null data, storage is allocated but nothing is uploaded, and its pixels are
        // undefined until drawn or cleared.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureHandle, 0)
        val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
        // The default framebuffer is bound again before the check, so it stays bound even when the
        // check throws.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        check(status == GLES20.GL_FRAMEBUFFER_COMPLETE) { "GL framebuffer incomplete: $status" }
    }

    /** Directs drawing into this texture, over its whole size, cleared to transparent when [clear]. */
    fun startRecord(clear: Boolean) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
        // The viewport must match this texture, or a draw would cover only part of it.
        GLES20.glViewport(0, 0, width, height)
        if (clear) {
            // Clears to transparent black.
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
    }

    /** Directs drawing to the default framebuffer again. */
    fun stopRecord() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }
}
