// Stands in for androidx.core.content.res.ResourcesCompat (core AAR): themed colour look-ups.
package androidx.core.content.res;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    /**
     * Needs API 23 here; ResourcesCompat falls back to getColor(id) on older releases.
     */
    @ColorInt
    public static int getColor(@NonNull Resources res, int id, @Nullable Resources.Theme theme) throws Resources.NotFoundException {
        return res.getColor(id, theme);
    }

    @Nullable
    public static ColorStateList getColorStateList(@NonNull Resources res, int id, @Nullable Resources.Theme theme) throws Resources.NotFoundException {
        return res.getColorStateList(id, theme);
    }
}
