package callbacks;

import androidx.annotation.Nullable;

import app.audio.AudioAsset;

/**
 * Looks up an asset of one type by its id, as served by the asset config.
 */
public interface Callback<T extends AudioAsset> {
    /** The asset with this id, or null if none is registered. */
    @Nullable
    T get(String id);
}
