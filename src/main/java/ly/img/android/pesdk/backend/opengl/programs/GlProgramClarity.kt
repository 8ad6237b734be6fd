package ly.img.android.pesdk.backend.opengl.programs

import android.graphics.ColorMatrix

/**
 * Adds a bridge from an Android ColorMatrix to the matrix and offset uniforms.
 */
class GlProgramClarity : GlProgramBase_Clarity() {

    /** Sets `u_colorMatrix` and `u_colorOffset` from an Android colour matrix. */
    fun setAndroidColorMatrix(colorMatrix: ColorMatrix) = colorMatrix.toGl(::setUniformColorMatrix, ::setUniformColorOffset)
}
