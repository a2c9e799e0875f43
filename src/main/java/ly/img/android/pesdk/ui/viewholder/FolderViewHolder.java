package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.R;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * Row of a folder of items (a filter category): its thumbnail and name, shown selected while the
 * folder is open. A click opens or closes the folder and tells the list, which then shows or hides
 * the folder's items.
 */
@Keep
public class FolderViewHolder extends ItemAdapter.ItemViewHolder<FolderItem<?>, Void> implements View.OnClickListener {

    @Nullable
    protected final View contentHolder;
    @Nullable
    protected final ImageSourceView imageView;
    @Nullable
    protected final TextView textView;

    @Nullable
    private FolderItem<?> item;

    @Keep
    public FolderViewHolder(@NonNull View v) {
        super(v);
        View holder = v.findViewById(R.id.contentHolder);
        contentHolder = holder != null ? holder : v;
        imageView = v.findViewById(R.id.image);
        textView = v.findViewById(R.id.label);
        contentHolder.setOnClickListener(this);
    }

    @Override
    public void bindData(@Nullable FolderItem<?> item) {
        this.item = item;
        if (textView != null) {
            textView.setText(item != null ? item.getName() : null);
        }
        if (imageView != null) {
            imageView.setImageSource(item != null ? item.getThumbnailSource() : null);
        }
        if (contentHolder != null) {
            contentHolder.setActivated(item != null && item.isExpanded());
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
        FolderItem<?> current = item;
        if (current != null) {
            current.setExpanded(!current.isExpanded());
            if (contentHolder != null) {
                contentHolder.setActivated(current.isExpanded());
            }
        }
        dispatchSelection();
        dispatchOnItemClick();
    }
}
