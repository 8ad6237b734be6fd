package ly.img.android.opengl.canvas

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * An OpenGL ES 2.0 program of a vertex and a fragment shader, compiled and linked on its first use,
 * on the GL thread.
 */
abstract class GlProgram(private val vertexShader: GlVertexShader, private val fragmentShader: GlFragmentShader) {

    /**
     * 0 means no program yet, and use() links whenever it sees it.
     */
    private var programHandle = 0

    /** Makes this program current, linking it first when it has no program handle yet. */
    fun use() {
        if (programHandle == 0) {
            programHandle = link()
            // This must follow every new handle, because uniform locations cached from an earlier
            // program would point into the wrong one.
            onHandlesInvalid()
        }
        GLES20.glUseProgram(programHandle)
    }

    /** Returns the location of the uniform [name] in the linked program. */
    fun getUniform(name: String): Int = GLES20.glGetUniformLocation(programHandle, name)

    /** Called for each new program handle: every cached uniform location must be looked up again. */
    abstract fun onHandlesInvalid()

    /** Draws the full-view quad into the bound framebuffer. */
    fun blitToViewPort() {
        // Each call reads from the buffer's current position, so position() must be set just
        // before it. The stride of 16 bytes is one corner's four floats, and the texture
        // coordinates start two floats in.
        GLES20.glVertexAttribPointer(POSITION, 2, GLES20.GL_FLOAT, false, 16, QUAD.position(0))
        GLES20.glVertexAttribPointer(TEXTURE_COORDINATE, 2, GLES20.GL_FLOAT, false, 16, QUAD.position(2))
        GLES20.glEnableVertexAttribArray(POSITION)
        GLES20.glEnableVertexAttribArray(TEXTURE_COORDINATE)
        // The four corners in strip order make two triangles that cover clip space from -1 to 1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(POSITION)
        GLES20.glDisableVertexAttribArray(TEXTURE_COORDINATE)
    }

    private fun link(): Int {
        val program = GLES20.glCreateProgram()
        val vertex = vertexShader.compile()
        val fragment = fragmentShader.compile()
        GLES20.glAttachShader(program, vertex)
        GLES20.glAttachShader(program, fragment)
        // Attribute bindings take effect only when the program links, so they must come before
        // glLinkProgram.
        GLES20.glBindAttribLocation(program, POSITION, "a_position")
        GLES20.glBindAttribLocation(program, TEXTURE_COORDINATE, "a_texCoord")
        GLES20.glLinkProgram(program)
        // Attached shaders are freed together with the program.
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        // On failure the program is deleted before the throw, and programHandle stays 0, so the
        // next use() links again.
        if (status[0] == 0) {
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            throw IllegalStateException("GL program failed to link: $log")
        }
        return program
    }

    private companion object {
        const val POSITION = 0
        const val TEXTURE_COORDINATE = 1

        /** x, y, u, v of each corner of the view, as a triangle strip. */
        val QUAD = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(floatArrayOf(-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f))
    }
}
