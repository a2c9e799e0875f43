package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.audio.Font;
import ly.img.android.pesdk.R;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.FontItem;

/**
 * Row of a font: the preview text ({@link Font#previewText}) set in the font the item names
 * (resolved through the editor's AssetConfig; loading the typeface runs off the main thread), or
 * the item's name while the font is unknown. A click selects the font and tells the list.
 */
@Keep
public class FontViewHolder extends ItemAdapter.ItemViewHolder<FontItem, Typeface> implements View.OnClickListener {

    @Nullable
    protected final View contentHolder;
    @Nullable
    protected final TextView textView;

    @Keep
    public FontViewHolder(@NonNull View v) {
        super(v);
        View holder = v.findViewById(R.id.contentHolder);
        contentHolder = holder != null ? holder : v;
        textView = v.findViewById(R.id.label);
        contentHolder.setOnClickListener(this);
    }

    @Nullable
    private Font resolveFont(@Nullable FontItem item) {
        if (item == null) return null;
        return item.resolve(stateHandler.getStateModel(AssetConfig.class).getAssetMap(Font.class));
    }

    @Override
    public void bindData(@Nullable FontItem item) {
        if (textView == null) return;
        textView.setTypeface(Typeface.DEFAULT);
        textView.setText(resolveFont(item) != null ? Font.previewText : item != null ? item.getName() : null);
    }

    @Nullable
    @Override
    protected Typeface createAsyncData(@Nullable FontItem item) {
        Font font = resolveFont(item);
        return font != null ? font.getTypeface() : null;
    }

    @Override
    public void bindData(@Nullable FontItem item, @Nullable Typeface typeface) {
        if (textView != null && typeface != null) {
            textView.setTypeface(typeface);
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
        dispatchSelection();
        dispatchOnItemClick();
    }
}
