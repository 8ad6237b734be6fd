/*
 * Stands in for GLES20's static methods under Robolectric. A uniform look-up returns that
 * look-up's index in lookups, so each uniform setter can map its location back to a name and store
 * the values under it. glDrawArrays only counts. GL calls not shadowed here go to ShadowGLES20.
 * All state is static, so each test clears it with reset.
 */
package ly.img.android.pesdk.backend.adjustment;

import android.opengl.GLES20;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** Test-only GLES20 that records uniform look-ups, uniform values and draws. */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
  /** Each uniform name looked up; a look-up's location is its index here. */
  static final List<String> lookups = new ArrayList<>();
  /** The last values set, by uniform name. */
  static final Map<String, float[]> uniforms = new HashMap<>();
  /**
   * The number of glDrawArrays calls since the last reset.
   */
  static int draws;

  static void reset() {
    lookups.clear();
    uniforms.clear();
    draws = 0;
  }

  @Implementation
  protected static int glGetUniformLocation(int program, String name) {
    lookups.add(name);
    // Each look-up, including a repeated one, gets a new index, so a test can count how often a
    // name is looked up.
    return lookups.size() - 1;
  }

  @Implementation
  protected static void glUniform1f(int location, float x) {
    uniforms.put(lookups.get(location), new float[] {x});
  }

  @Implementation
  protected static void glUniform2f(int location, float x, float y) {
    uniforms.put(lookups.get(location), new float[] {x, y});
  }

  @Implementation
  protected static void glUniform4fv(int location, int count, float[] values, int offset) {
    // Cloned so that later changes to the caller's array leave the record as it was; count and
    // offset are ignored, and the whole array is kept.
    uniforms.put(lookups.get(location), values.clone());
  }

  @Implementation
  protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] values, int offset) {
    uniforms.put(lookups.get(location), values.clone());
  }

  @Implementation
  protected static void glDrawArrays(int mode, int first, int count) {
    draws++;
  }
}
