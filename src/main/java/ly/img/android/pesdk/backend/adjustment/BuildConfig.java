package ly.img.android.pesdk.backend.adjustment;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "ly.img.android.pesdk.backend.adjustment";

  /**
   * @deprecated For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "ly.img.android.pesdk.backend.adjustment";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final int VERSION_CODE = 8000006;

  public static final String VERSION_NAME = "8.0.6";
}
