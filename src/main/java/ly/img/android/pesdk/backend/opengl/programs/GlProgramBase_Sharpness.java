package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;
import android.support.annotation.Size;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Program for the sharpness fragment shader over the default vertex shader, with one lazily cached
 * location per uniform.
 */
public abstract class GlProgramBase_Sharpness extends GlProgram {

  public GlProgramBase_Sharpness() {
    super(new GlVertexShader(ly.img.android.pesdk.backend.adjustment.R.raw.vertex_shader_default), new GlFragmentShader(ly.img.android.pesdk.backend.adjustment.R.raw.fragment_shader_sharpness));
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
    // The handle is shared with the array overload, so the first call to either resolves it once.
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
    // Uses only the first two floats of the array, starting at offset 0.
    GLES20.glUniform2fv(u_pixelDimension_handle, 1, u_pixelDimension, 0);
  }

  private int u_sharpness_handle = -1;

  /**
   * Uniform parameter u_sharpness
   * <p>
   * Glsl type: float
   *
   * @see #setUniformSharpness(float)
   */
  public void setUniformSharpness(float u_sharpness) {
    if (u_sharpness_handle == -1) {
      u_sharpness_handle = getUniform("u_sharpness");
    }
    GLES20.glUniform1f(u_sharpness_handle, u_sharpness);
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
    // Always uses texture unit 0 for the input image.
    u_image.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }

  /** @see GlProgram#onHandlesInvalid() */
  @Override
  public void onHandlesInvalid() {
    u_pixelDimension_handle = -1;
    u_sharpness_handle = -1;
    u_image_handle = -1;
  }
}
