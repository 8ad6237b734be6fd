/*
 * The sharpness program; all of its uniform setters come from its base class.
 */
package ly.img.android.pesdk.backend.opengl.programs

class GlProgramSharpness : GlProgramBase_Sharpness()
