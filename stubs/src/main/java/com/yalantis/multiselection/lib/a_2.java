// Stand-in for the two-list selector library's built selector, com.yalantis.multiselection.lib.a
// (library not served; named a_2 since a package "a" sits beside it).
package com.yalantis.multiselection.lib;

import com.yalantis.multiselection.lib.a.b;
import com.yalantis.multiselection.lib.a.c;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The selector: moves items between the left (all) and the right (selected) adapter.
 */
public class a_2<T> {
    private final b<T, ?> left;
    private final c<T> right;

    a_2(b<T, ?> left, c<T> right) {
        this.left = left;
        this.right = right;
    }

    /** Moves the left item at the position to the end of the right list. */
    public void a(int position) {
        T item = left.d(position);
        left.c(position);
        right.a(item, false);
    }

    /** Moves the right item at the position back to the end of the left list. */
    public void b(int position) {
        T item = right.b(position);
        right.c(position);
        left.a(Collections.singletonList(item));
        left.notifyItemInserted(left.getItemCount() - 1);
    }

    /** A copy of the items now in the right adapter. */
    public List<T> getSelectedItems() {
        List<T> selected = new ArrayList<>();
        for (int i = 0; i < right.getItemCount(); i++) {
            selected.add(right.b(i));
        }
        return selected;
    }
}
