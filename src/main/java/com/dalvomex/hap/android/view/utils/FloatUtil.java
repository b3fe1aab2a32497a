package com.dalvomex.hap.android.view.utils;

public class FloatUtil {
  private static final float EPSILON = 1e-05F;

  public FloatUtil() {
  }

  public static boolean floatsEqual(float f1, float f2) {
    boolean equal;
    if(!Float.isNaN(f1) && !Float.isNaN(f2)) {
      // Values less than 1e-5 apart count as equal, so 0.100001f equals 0.100005f.
      equal = Math.abs(f2 - f1) < 1.0E-5F;
    } else {
      // two NaN values count as equal
      equal = Float.isNaN(f1) && Float.isNaN(f2);
    }

    return equal;
  }
}
