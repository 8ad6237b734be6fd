package ly.img.android.pesdk.backend.opengl.programs

import android.graphics.ColorMatrix

/**
 * Hands Android's 4 x 5 row-major colour matrix to a program: its first four columns as the
 * column-major `u_colorMatrix`, its fifth (0 to 255) divided by 255 as `u_colorOffset`.
 */
internal inline fun ColorMatrix.toGl(setMatrix: (FloatArray) -> Unit, setOffset: (FloatArray) -> Unit) {
    val values = array
    // Entry it is column it / 4 and row it % 4. For example, it = 1 reads values[5], which is row
    // 1, column 0.
    setMatrix(FloatArray(16) { values[it % 4 * 5 + it / 4] })
    // The offset column is in 0..255 units, while GL colours run from 0 to 1.
    setOffset(FloatArray(4) { values[it * 5 + 4] / 255f })
}
