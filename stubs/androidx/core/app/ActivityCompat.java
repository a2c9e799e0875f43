// Stands in for androidx.core.app.ActivityCompat (core AAR): the permission-rationale query.
package androidx.core.app;

import android.app.Activity;

import androidx.annotation.NonNull;

public class ActivityCompat {
    protected ActivityCompat() {
    }

    /** Whether to show the user why a permission is needed before asking again. */
    public static boolean shouldShowRequestPermissionRationale(@NonNull Activity activity, @NonNull String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
