/*
 * Adapter for the selected-items side of the MultiSelect view, inflating the audio or video item
 * layout passed in and binding each MediaItem through ItemViewHolder. A tap passes the holder's
 * current adapter position to the listener the fragment supplies, which uses it to deselect the
 * item.
 */
package com.dallavan.audiovideocutter.multiselect;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.audiovideocutter.adapter.ItemViewHolder;
import com.dallavan.audiovideocutter.callback.ItemClickListener;
import com.dallavan.audiovideocutter.model.MediaItem;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

public class SelectedItemsAdapter extends BaseRightAdapter {
    private final Context context;
    private int layoutId;
    private final ItemClickListener clickListener;

    public SelectedItemsAdapter(Context context, int layoutId, ItemClickListener clickListener) {
        this.context = context;
        this.layoutId = layoutId;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ItemViewHolder(v);
    }

    public void bindItem(@NonNull final ItemViewHolder holder, int position) {
        // The base adapter's own binding runs before the item data is filled in.
        super.onBindViewHolder(holder, position);
        ItemViewHolder.bindItem(context, holder, (MediaItem) getItemAt(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays right after items above it are removed.
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }
}
