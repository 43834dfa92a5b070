// Stand-in for the two-list selector library's left-side ("all items") adapter base,
// BaseLeftAdapter (library not served).
package com.yalantis.multiselection.lib.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for the left list of the selector. It holds the items; subclasses create and fill
 * the rows.
 */
public abstract class BaseLeftAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<T> items = new ArrayList<>();

    public BaseLeftAdapter(Class<T> itemClass) {
    }

    /** The item at the position. */
    public T getItemAt(int position) {
        return items.get(position);
    }

    /** The index of the item, or -1. */
    public int indexOf(T item) {
        return items.indexOf(item);
    }

    /** Removes the item at the position. */
    public void removeItemAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /** Adds all items at the end without notifying (the caller notifies). */
    public void addAll(List<? extends T> newItems) {
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
    }
}
