package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.R;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.BlendModeItem;

/**
 * Row of a blend mode: its name. A click selects the mode and tells the list.
 */
@Keep
public class BlendModeViewHolder extends ItemAdapter.ItemViewHolder<BlendModeItem, Void> implements View.OnClickListener {

    @Nullable
    protected final View contentHolder;
    @Nullable
    protected final TextView textView;

    @Keep
    public BlendModeViewHolder(@NonNull View v) {
        super(v);
        View holder = v.findViewById(R.id.contentHolder);
        contentHolder = holder != null ? holder : v;
        textView = v.findViewById(R.id.label);
        contentHolder.setOnClickListener(this);
    }

    @Override
    public void bindData(@Nullable BlendModeItem item) {
        if (textView != null) {
            textView.setText(item != null ? item.getName() : null);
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
