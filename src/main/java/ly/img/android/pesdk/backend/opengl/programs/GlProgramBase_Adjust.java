package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;
import android.support.annotation.Size;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Binds the shared default vertex shader to the adjust fragment shader. Each uniform location is
 * looked up lazily on first use and cached, so a lookup happens once per valid program rather than
 * on every frame.
 */
public abstract class GlProgramBase_Adjust extends GlProgram {

  public GlProgramBase_Adjust() {
    super(new GlVertexShader(ly.img.android.pesdk.backend.adjustment.R.raw.vertex_shader_default), new GlFragmentShader(ly.img.android.pesdk.backend.adjustment.R.raw.fragment_shader_adjust));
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
    // -1 marks the handle as not yet resolved; the location is fetched by name only then, so the
    // name must match the uniform declared in the fragment shader.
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
    // Reads exactly four floats from offset 0, so the array must hold at least four values, as
    // @Size(4) states.
    GLES20.glUniform4fv(u_colorOffset_handle, 1, u_colorOffset, 0);
  }

  private int u_shadows_handle = -1;

  /**
   * Uniform parameter u_shadows
   * <p>
   * Glsl type: float
   *
   * @see #setUniformShadows(float)
   */
  public void setUniformShadows(float u_shadows) {
    if (u_shadows_handle == -1) {
      u_shadows_handle = getUniform("u_shadows");
    }
    GLES20.glUniform1f(u_shadows_handle, u_shadows);
  }

  private int u_whites_handle = -1;

  /**
   * Uniform parameter u_whites
   * <p>
   * Glsl type: float
   *
   * @see #setUniformWhites(float)
   */
  public void setUniformWhites(float u_whites) {
    if (u_whites_handle == -1) {
      u_whites_handle = getUniform("u_whites");
    }
    GLES20.glUniform1f(u_whites_handle, u_whites);
  }

  private int u_gamma_handle = -1;

  /**
   * Uniform parameter u_gamma
   * <p>
   * Glsl type: float
   *
   * @see #setUniformGamma(float)
   */
  public void setUniformGamma(float u_gamma) {
    if (u_gamma_handle == -1) {
      u_gamma_handle = getUniform("u_gamma");
    }
    GLES20.glUniform1f(u_gamma_handle, u_gamma);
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
    // Passes false for transpose, so the 16 values must already be laid out column-major as OpenGL
    // expects.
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
    // The image is always bound to texture unit 0, so another sampler in this program would need a
    // different unit.
    u_image.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
  }

  private int u_temperature_handle = -1;

  /**
   * Uniform parameter u_temperature
   * <p>
   * Glsl type: float
   *
   * @see #setUniformTemperature(float)
   */
  public void setUniformTemperature(float u_temperature) {
    if (u_temperature_handle == -1) {
      u_temperature_handle = getUniform("u_temperature");
    }
    GLES20.glUniform1f(u_temperature_handle, u_temperature);
  }

  private int u_blacks_handle = -1;

  /**
   * Uniform parameter u_blacks
   * <p>
   * Glsl type: float
   *
   * @see #setUniformBlacks(float)
   */
  public void setUniformBlacks(float u_blacks) {
    if (u_blacks_handle == -1) {
      u_blacks_handle = getUniform("u_blacks");
    }
    GLES20.glUniform1f(u_blacks_handle, u_blacks);
  }

  private int u_highlights_handle = -1;

  /**
   * Uniform parameter u_highlights
   * <p>
   * Glsl type: float
   *
   * @see #setUniformHighlights(float)
   */
  public void setUniformHighlights(float u_highlights) {
    if (u_highlights_handle == -1) {
      u_highlights_handle = getUniform("u_highlights");
    }
    GLES20.glUniform1f(u_highlights_handle, u_highlights);
  }

  /** @see GlProgram#onHandlesInvalid() */
  @Override
  public void onHandlesInvalid() {
    u_colorOffset_handle = -1;
    u_shadows_handle = -1;
    u_whites_handle = -1;
    u_gamma_handle = -1;
    u_colorMatrix_handle = -1;
    u_image_handle = -1;
    u_temperature_handle = -1;
    u_blacks_handle = -1;
    u_highlights_handle = -1;
  }
}
