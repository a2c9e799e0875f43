package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

/**
 * A list whose changes can be observed. {@link ItemList} implements it; read-only views over an
 * observable list (ReadOnlyWrapperList) implement it by forwarding to the list they wrap.
 */
public interface ObservableList {

    /** Registers a listener; registering the same listener twice has no further effect. */
    void addListener(@NonNull ItemList.Listener listener);

    /** Unregisters a listener; an unknown listener is ignored. */
    void removeListener(@NonNull ItemList.Listener listener);
}
