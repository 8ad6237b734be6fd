package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;
import android.support.annotation.Size;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Same lazy handle caching as the other programs, here for the clarity fragment shader; both vec2
 * and vec4 uniforms have a scalar and an array setter that share one cached handle.
 */
public abstract class GlProgramBase_Clarity extends GlProgram {

  public GlProgramBase_Clarity() {
    super(new GlVertexShader(ly.img.android.pesdk.backend.adjustment.R.raw.vertex_shader_default), new GlFragmentShader(ly.img.android.pesdk.backend.adjustment.R.raw.fragment_shader_clarity));
  }

  private int u_pixelDimension_handle = -1;

  /**
   * Uniform parameter u_pixelDimension
   * <p>
   * Glsl type: vec2
   * Java type: float2
   *
   * @see #setUniformPixelDimension(float[])
   * @see #setUniformPixelDimension(float,float)
   */
  public void setUniformPixelDimension(float u_pixelDimensionX, float u_pixelDimensionY) {
    // Both overloads test and fill the same field, so whichever runs first resolves the location
    // for the other.
    if (u_pixelDimension_handle == -1) {
      u_pixelDimension_handle = getUniform("u_pixelDimension");
    }
    GLES20.glUniform2f(u_pixelDimension_handle, u_pixelDimensionX, u_pixelDimensionY);
  }

  /**
   * Uniform parameter u_pixelDimension
   * <p>
   * Glsl type: vec2
   * Java type float.[2]
   *
   * @see #setUniformPixelDimension(float,float)
   * @see #setUniformPixelDimension(float[])
   */
  public void setUniformPixelDimension(@Size(2) float[] u_pixelDimension) {
    if (u_pixelDimension_handle == -1) {
      u_pixelDimension_handle = getUniform("u_pixelDimension");
    }
    // Reads two floats from offset 0 of the array; a shorter array will not supply the full vec2.
    GLES20.glUniform2fv(u_pixelDimension_handle, 1, u_pixelDimension, 0);
  }

  private int u_clarity_handle = -1;

  /**
   * Uniform parameter u_clarity
   * <p>
   * Glsl type: float
   *
   * @see #setUniformClarity(float)
   */
  public void setUniformClarity(float u_clarity) {
    if (u_clarity_handle == -1) {
      u_clarity_handle = getUniform("u_clarity");
    }
    GLES20.glUniform1f(u_clarity_handle, u_clarity);
  }

  private int u_colorOffset_handle = -1;

  /**
   * Uniform parameter u_colorOffset
   * <p>
   * Glsl type: vec4
   * Java type: float4
   *
   * @see #setUniformColorOffset(float[])
   * @see #setUniformColorOffset(float,float,float,float)
   */
  public void setUniformColorOffset(float u_colorOffsetX, float u_colorOffsetY, float u_colorOffsetZ, float u_colorOffsetW) {
    if (u_colorOffset_handle == -1) {
      u_colorOffset_handle = getUniform("u_colorOffset");
    }
    GLES20.glUniform4f(u_colorOffset_handle, u_colorOffsetX, u_colorOffsetY, u_colorOffsetZ, u_colorOffsetW);
  }

  /**
   * Uniform parameter u_colorOffset
   * <p>
   * Glsl type: vec4
   * Java type float.[4]
   *
   * @see #setUniformColorOffset(float,float,float,float)
   * @see #setUniformColorOffset(float[])
   */
  public void setUniformColorOffset(@Size(4) float[] u_colorOffset) {
    if (u_colorOffset_handle == -1) {
      u_colorOffset_handle = getUniform("u_colorOffset");
    }
    // Uploads one vec4 from the first four entries of the array.
    GLES20.glUniform4fv(u_colorOffset_handle, 1, u_colorOffset, 0);
  }

  private int u_colorMatrix_handle = -1;

  /**
   * Uniform parameter u_colorMatrix
   * <p>
   * Glsl type: mat4
   * Java type float.[16]
   *
   * @see #setUniformColorMatrix(float[])
   */
  public void setUniformColorMatrix(@Size(16) float[] u_colorMatrix) {
    if (u_colorMatrix_handle == -1) {
      u_colorMatrix_handle = getUniform("u_colorMatrix");
    }
    // The matrix is not transposed on upload; callers supply column-major order.
    GLES20.glUniformMatrix4fv(u_colorMatrix_handle, 1,false, u_colorMatrix, 0);
  }

  private int u_image_handle = -1;

  /**
   * Uniform parameter u_image
   * <p>
   * Glsl type: sampler2D
   * Java type {@link GlTexture}
   *
   * @see #setUniformImage(GlTexture)
   */
  public void setUniformImage(GlTexture u_image) {
    if (u_image_handle == -1) {
      u_image_handle = getUniform("u_image");
    }
    // Binds the texture to unit 0, the same unit the other programs use.
    u_image.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }

  /** @see GlProgram#onHandlesInvalid() */
  @Override
  public void onHandlesInvalid() {
    u_pixelDimension_handle = -1;
    u_clarity_handle = -1;
    u_colorOffset_handle = -1;
    u_colorMatrix_handle = -1;
    u_image_handle = -1;
  }
}
