package ly.img.android.pesdk.ui.activity;

import androidx.annotation.NonNull;

/**
 * A Context that belongs to an editor activity: the activity itself, or a themed wrapper around it
 * made by {@link ActivityUtils#createInflater}. Views reach the activity through it, e.g. to start
 * a picker with {@link ActivityUtils#startForResult}.
 */
public interface EditorContext {

    @NonNull
    ActivityUtils getActivityUtils();
}
