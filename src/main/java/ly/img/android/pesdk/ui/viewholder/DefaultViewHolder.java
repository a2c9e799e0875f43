/*
 * Binds a ThumbnailItem in two passes: the first bindData sets the name and clears the image, then
 * createAsyncData renders the thumbnail bitmap and the second bindData puts it into the image
 * view. contentHolder falls back to the root view, so clicks and the selected state always have a
 * view. A click first marks the item selected and then reports the click.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.R;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.ThumbnailItem;

/**
 * Row of a named item with a thumbnail: the name in the label, the thumbnail in the image (its
 * bitmap is made off the main thread). A click selects the item and tells the list.
 */
@Keep
public class DefaultViewHolder extends ItemAdapter.ItemViewHolder<ThumbnailItem, Bitmap> implements View.OnClickListener {

    /** Thumbnail edge in dp. */
    private static final int THUMBNAIL_SIZE_DP = 64;

    @Nullable
    protected final View contentHolder;
    @Nullable
    protected final TextView textView;
    @Nullable
    protected final ImageView imageView;

    @Keep
    public DefaultViewHolder(@NonNull View v) {
        super(v);
        // Layouts without a contentHolder view use the whole row for clicks and selection.
        View holder = v.findViewById(R.id.contentHolder);
        contentHolder = holder != null ? holder : v;
        textView = v.findViewById(R.id.label);
        imageView = v.findViewById(R.id.image);
        contentHolder.setOnClickListener(this);
    }

    @Override
    public void bindData(@Nullable ThumbnailItem item) {
        if (textView != null) {
            textView.setText(item != null ? item.getName() : null);
        }
        if (imageView != null) {
            // Clears the image so a reused row does not show the previous item's picture while the
            // new bitmap loads.
            imageView.setImageBitmap(null);
        }
    }

    @Nullable
    @Override
    protected Bitmap createAsyncData(@Nullable ThumbnailItem item) {
        // Null for no item, no image view or no thumbnail; the second bindData then leaves the
        // image empty.
        if (item == null || imageView == null || !item.hasThumbnail()) return null;
        // The dp size is scaled by uiDensity: with uiDensity 2, 64 × 2 = 128 px.
        return item.getThumbnailBitmap(Math.round(THUMBNAIL_SIZE_DP * uiDensity));
    }

    @Override
    public void bindData(@Nullable ThumbnailItem item, @Nullable Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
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
        // Selection is sent before the click, so the list has already updated its selection when
        // the click is handled.
        dispatchSelection();
        dispatchOnItemClick();
    }
}
