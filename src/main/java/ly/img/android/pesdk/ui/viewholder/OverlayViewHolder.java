package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;
import ly.img.android.pesdk.ui.panels.item.ThumbnailItem;

/**
 * Row of an overlay entry: thumbnail and name. It hears OverlaySettings (registry OverlayViewHolderCalls) and keeps
 * its selected look on the overlay that is set, also when the overlay changes outside the list
 * (undo, redo).
 */
@Keep
public class OverlayViewHolder extends DefaultViewHolder {

    @Nullable
    private String boundId;

    @Keep
    public OverlayViewHolder(@NonNull View v) {
        super(v);
        stateHandler.registerListener(this);
    }

    @Override
    public void bindData(@Nullable ThumbnailItem item) {
        super.bindData(item);
        boundId = item instanceof OverlayItem ? ((OverlayItem) item).getId() : null;
    }

    /** Shows this row selected when its overlay is the one set. */
    public void onOverlayChanged(@NonNull OverlaySettings overlaySettings) {
        if (boundId != null) {
            setSelectedState(boundId.equals(overlaySettings.getOverlayAsset().getId()));
        }
    }
}
