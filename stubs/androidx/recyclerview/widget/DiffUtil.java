// Stands in for androidx.recyclerview.widget.DiffUtil (recyclerview AAR): only its ItemCallback, the item comparison a paged adapter uses.
package androidx.recyclerview.widget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DiffUtil {
    private DiffUtil() {
    }

    /** Tells whether two items stand for the same entity, and whether its shown contents changed. */
    public abstract static class ItemCallback<T> {
        public abstract boolean areItemsTheSame(@NonNull T oldItem, @NonNull T newItem);

        public abstract boolean areContentsTheSame(@NonNull T oldItem, @NonNull T newItem);

        @Nullable
        public Object getChangePayload(@NonNull T oldItem, @NonNull T newItem) {
            return null;
        }
    }
}
