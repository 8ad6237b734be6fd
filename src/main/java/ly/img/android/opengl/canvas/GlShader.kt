package ly.img.android.opengl.canvas

import android.content.res.Resources
import android.opengl.GLES20
import android.support.annotation.RawRes

/** GLSL source kept in a raw resource, compiled as a shader of the given type. */
abstract class GlShader(private val type: Int, private val resourceId: Int) {

    /** Compiles the source into a new shader and returns its handle. */
    fun compile(): Int {
        // This throws if the host never set resources. The source is read again on every compile.
        val source = resources.openRawResource(resourceId).bufferedReader().use { it.readText() }
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        // On failure the shader is deleted, and the message carries the resource entry name and
        // GL's log.
        if (status[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw IllegalStateException("GL shader ${resources.getResourceEntryName(resourceId)} failed to compile: $log")
        }
        return shader
    }

    companion object {
        /** The app's resources, which hold the shader sources; the host sets them once. */
        @JvmStatic
        lateinit var resources: Resources
    }
}

class GlVertexShader(@RawRes resourceId: Int) : GlShader(GLES20.GL_VERTEX_SHADER, resourceId)

class GlFragmentShader(@RawRes resourceId: Int) : GlShader(GLES20.GL_FRAGMENT_SHADER, resourceId)
