// Stand-in for the two-list selector library's built selector, MultiSelect (library not served).
package com.yalantis.multiselection.lib;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The selector: moves items between the left (all) and the right (selected) adapter.
 */
public class MultiSelect<T> {
    private final BaseLeftAdapter<T, ?> left;
    private final BaseRightAdapter<T> right;

    MultiSelect(BaseLeftAdapter<T, ?> left, BaseRightAdapter<T> right) {
        this.left = left;
        this.right = right;
    }

    /** Moves the left item at the position to the end of the right list. */
    public void select(int position) {
        T item = left.getItemAt(position);
        left.removeItemAt(position);
        right.add(item, false);
    }

    /** Moves the right item at the position back to the end of the left list. */
    public void deselect(int position) {
        T item = right.getItemAt(position);
        right.removeItemAt(position);
        left.addAll(Collections.singletonList(item));
        left.notifyItemInserted(left.getItemCount() - 1);
    }

    /** A copy of the items now in the right adapter. */
    public List<T> getSelectedItems() {
        List<T> selected = new ArrayList<>();
        for (int i = 0; i < right.getItemCount(); i++) {
            selected.add(right.getItemAt(i));
        }
        return selected;
    }
}
