// Stands in for androidx.core.graphics.ColorUtils (core AAR): relative luminance of a colour.
package androidx.core.graphics;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * Relative luminance (0 black .. 1 white) of an sRGB colour, as WCAG defines it: each channel
     * linearised, then weighted 0.2126 R + 0.7152 G + 0.0722 B. Alpha is ignored.
     */
    public static double calculateLuminance(@ColorInt int color) {
        return 0.2126 * linear(Color.red(color)) + 0.7152 * linear(Color.green(color)) + 0.0722 * linear(Color.blue(color));
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
