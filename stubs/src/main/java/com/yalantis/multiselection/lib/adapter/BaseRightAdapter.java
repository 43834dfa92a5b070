// Stand-in for the two-list selector library's right-side ("selected items") adapter base,
// BaseRightAdapter (library not served).
package com.yalantis.multiselection.lib.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for the right list of the selector. It holds the selected items; subclasses create
 * and fill the rows.
 */
public abstract class BaseRightAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<T> items = new ArrayList<>();

    /** The item at the position. */
    public T getItemAt(int position) {
        return items.get(position);
    }

    /** Adds the item at the end. */
    public void add(T item, boolean animate) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /** Removes the item at the position. */
    public void removeItemAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
