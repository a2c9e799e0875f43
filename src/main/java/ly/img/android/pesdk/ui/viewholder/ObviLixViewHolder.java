/*
 * Binds a text design item to a row and makes the row clickable. The constructor finds the
 * optional parts once. bindData fills the name and thumbnail from the item. setSelectedState marks
 * the content view. onClick reports the selection and then the click.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.R;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.ObviLixItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * Row of a text design: its thumbnail (loaded by the image view) and its name. A click selects the
 * design and tells the list.
 */
@Keep
public class ObviLixViewHolder extends ItemAdapter.ItemViewHolder<ObviLixItem, Void> implements View.OnClickListener {

    @Nullable
    protected final View contentHolder;
    @Nullable
    protected final ImageSourceView imageView;
    @Nullable
    protected final TextView textView;

    @Keep
    public ObviLixViewHolder(@NonNull View v) {
        super(v);
        // A layout without a contentHolder id falls back to the root view, so contentHolder is
        // never null after construction and the click listener always has a target.
        View holder = v.findViewById(R.id.contentHolder);
        contentHolder = holder != null ? holder : v;
        // The image and the label may be absent from the layout, which is why bindData checks each
        // for null.
        imageView = v.findViewById(R.id.image);
        textView = v.findViewById(R.id.label);
        contentHolder.setOnClickListener(this);
    }

    @Override
    public void bindData(@Nullable ObviLixItem item) {
        if (textView != null) {
            // A null item clears both the label and the thumbnail, so a recycled row shows nothing
            // stale.
            textView.setText(item != null ? item.getName() : null);
        }
        if (imageView != null) {
            imageView.setImageSource(item != null ? item.getThumbnailSource() : null);
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        if (contentHolder != null) {
            contentHolder.setSelected(isSelected);
        }
    }

    @Override
    public void onClick(View v) {
        // The selection is dispatched before the item click, so click handling sees this item
        // already selected.
        dispatchSelection();
        dispatchOnItemClick();
    }
}
