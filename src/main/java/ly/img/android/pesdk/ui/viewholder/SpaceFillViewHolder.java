/*
 * Fills a list slot with empty space whose width comes from the bound SpaceItem.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.SpaceItem;

/**
 * Empty row of a {@link SpaceItem}: as wide as the item's size.
 */
@Keep
public class SpaceFillViewHolder extends ItemAdapter.ItemViewHolder<SpaceItem, Void> {

    @Keep
    public SpaceFillViewHolder(@NonNull View v) {
        super(v);
    }

    @Override
    public void bindData(SpaceItem item) {
        // Existing layout params are reused, with only the width set, so their height and other
        // settings survive. A view without params gets new ones with the item's size as width and
        // MATCH_PARENT height.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        int size = item.getSize();
        if (params == null) {
            params = new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = size;
        }
        itemView.setLayoutParams(params);
    }
}
