/*
 * Declares four hooks for a RecyclerView ViewHolder: attach and detach, plus bind and unbind,
 * which also receive the item.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderCallback {
    void onViewHolderAttached(RecyclerView.ViewHolder view);

    void onViewHolderDetached(RecyclerView.ViewHolder view);

    void onViewHolderBound(RecyclerView.ViewHolder holder, Object item);

    void onViewHolderUnbound(RecyclerView.ViewHolder holder, Object item);
}
