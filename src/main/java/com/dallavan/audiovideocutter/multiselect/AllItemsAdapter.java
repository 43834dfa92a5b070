/*
 * Adapter for the multiselection library's left-hand list, holding MediaItem rows inflated from a
 * layout id the caller supplies. Each bind fills the row through ItemViewHolder.bindItem and sets
 * a click handler that reports the row's position to the ItemClickListener.
 */
package com.dallavan.audiovideocutter.multiselect;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.audiovideocutter.adapter.ItemViewHolder;
import com.dallavan.audiovideocutter.callback.ItemClickListener;
import com.dallavan.audiovideocutter.model.MediaItem;
import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;

public class AllItemsAdapter extends BaseLeftAdapter<MediaItem, ItemViewHolder> {

    private int layoutId;

    private final ItemClickListener clickListener;

    private final Context context;

    public AllItemsAdapter(Context context, int layoutId, ItemClickListener listener) {
        // The item class goes to the base adapter, and getItemAt reads items from that base class.
        super(MediaItem.class);

        this.context = context;
        this.layoutId = layoutId;
        this.clickListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        ItemViewHolder.bindItem(context, holder, getItemAt(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound, so it
                // stays right after rows shift.
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }
}
