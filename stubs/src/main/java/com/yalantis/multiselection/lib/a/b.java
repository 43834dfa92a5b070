// Stand-in for the two-list selector library's left-side ("all items") adapter base,
// com.yalantis.multiselection.lib.a.b (library not served).
package com.yalantis.multiselection.lib.a;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for the left list of the selector. It holds the items; subclasses create and fill
 * the rows.
 */
public abstract class b<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<T> items = new ArrayList<>();

    public b(Class<T> itemClass) {
    }

    /** The item at the position. */
    public T d(int position) {
        return items.get(position);
    }

    /** The index of the item, or -1. */
    public int a(T item) {
        return items.indexOf(item);
    }

    /** Removes the item at the position. */
    public void c(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /** Adds all items at the end without notifying (the caller notifies). */
    public void a(List<? extends T> newItems) {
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
