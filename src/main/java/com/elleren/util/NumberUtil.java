/*
 * Numeric helpers for display: decimal rounding, mapping a value within a range to a
 * blue-green-red color, and converting between a value and its percentage of a range.
 */
package com.elleren.util;

public final class NumberUtil {
   /**
    * RGB stops for the low, middle and high ends of the gradient, on a 0 to 255 scale.
    */
   private static final float[][] gradientColors = {{134.0F, 134.0F, 255.0F}, {135.0F, 234.0F, 135.0F}, {255.0F, 134.0F, 134.0F}};

   public static double roundTo(double value, int decimalPlaces) {
      double scale = Math.pow(10.0, decimalPlaces);
      // e.g. 3.14159 with 2 places: 314.159 rounds to 314, and dividing by 100 gives 3.14;
      // negative places round to tens or more.
      return (double)Math.round(value * scale) / scale;
   }

   // Maps the value's position in [minVal, maxVal] onto a blue-green-red gradient.
   public static int[] interpolateColor(float currentValue, float minVal, float maxVal) {
      // Equal bounds give NaN or an infinity; NaN and anything at or below 0 use the first stop,
      // and anything at or above 1 the last.
      float normalizedValue = (currentValue - minVal) / (maxVal - minVal);
      int lowerBound;
      int upperBound;
      float interpolationWeight = 0.0F;
      if (!(normalizedValue <= 0.0F) && !Float.isNaN(normalizedValue)) {
         if (normalizedValue >= 1.0F) {
            lowerBound = 2;
            upperBound = 2;
         } else {
            // The range splits into two halves; e.g. 0.75 scales to 1.5, blending stops 1 and 2 at
            // weight 0.5 into 195, 184, 134 after truncation.
            float scaledValue = normalizedValue * 2.0F;
            lowerBound = (int)Math.floor((double)scaledValue);
            upperBound = lowerBound + 1;
            interpolationWeight = scaledValue - lowerBound;
         }
      } else {
         upperBound = 0;
         lowerBound = 0;
      }

      float red = gradientColors[lowerBound][0] + interpolationWeight * (gradientColors[upperBound][0] - gradientColors[lowerBound][0]);
      float green = gradientColors[lowerBound][1] + interpolationWeight * (gradientColors[upperBound][1] - gradientColors[lowerBound][1]);
      float blue = gradientColors[lowerBound][2] + interpolationWeight * (gradientColors[upperBound][2] - gradientColors[lowerBound][2]);
      return new int[]{(int)red, (int)green, (int)blue};
   }

   /**
    * Not clamped: 25 in [0, 50] gives 50, while 75 gives 150.
    */
   public static float percentOf(float var, float minVar, float maxVar) {
      return (var - minVar) / (maxVar - minVar) * 100.0F;
   }

   /**
    * Inverse of percentOf: 50 percent of [10, 30] gives 20.
    */
   public static float fromPercent(float percentage, float minVal, float maxVal) {
      return (maxVal - minVal) / 100.0F * percentage + minVal;
   }
}
