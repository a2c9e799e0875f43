package app.recycler;

import androidx.core.view.g3_2;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Attach/detach and bind/unbind come in pairs; bind and unbind also receive the item.
 */
public interface ViewHolderCallback {
    void onViewHolderAttached(RecyclerView.e0_2 view);

    void onViewHolderDetached(RecyclerView.e0_2 view);

    void onViewHolderBound(RecyclerView.e0_2 holder, g3_2 item);

    void onViewHolderUnbound(RecyclerView.e0_2 holder, g3_2 item);
}
