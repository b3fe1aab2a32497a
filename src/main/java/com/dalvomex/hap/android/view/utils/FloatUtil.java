/*
 * Compares two floats by their absolute difference against a fixed tolerance, with NaN handled
 * separately.
 */
package com.dalvomex.hap.android.view.utils;

public class FloatUtil {
  private static final float EPSILON = 1e-05F;

  public FloatUtil() {
  }

  public static boolean floatsEqual(float a, float b) {
    boolean equal;
    if(!Float.isNaN(a) && !Float.isNaN(b)) {
      // The tolerance is absolute: 1.0f and 1.000005f match, but 1.0f and 1.00002f don't.
      equal = Math.abs(b - a) < EPSILON;
    } else {
      // two NaN values count as equal
      equal = Float.isNaN(a) && Float.isNaN(b);
    }

    return equal;
  }
}
