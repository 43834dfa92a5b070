// Stand-in for the two-list selector library's builder, com.yalantis.multiselection.lib.b
// (library not served; named b_2 to match a_2).
package com.yalantis.multiselection.lib;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yalantis.multiselection.lib.a.b;
import com.yalantis.multiselection.lib.a.c;

/**
 * Builds the selector: two lists side by side in the mount point, the right one a fixed-width
 * sidebar.
 */
public class b_2<T> {
    private Context context;
    private ViewGroup mountPoint;
    private float sidebarWidthDp;
    private b<T, ?> leftAdapter;
    private c<T> rightAdapter;

    public b_2(Class<T> itemClass) {
    }

    public b_2<T> a(Context context) {
        this.context = context;
        return this;
    }

    public b_2<T> a(ViewGroup mountPoint) {
        this.mountPoint = mountPoint;
        return this;
    }

    public b_2<T> a(float sidebarWidthDp) {
        this.sidebarWidthDp = sidebarWidthDp;
        return this;
    }

    public b_2<T> a(b<T, ?> leftAdapter) {
        this.leftAdapter = leftAdapter;
        return this;
    }

    @SuppressWarnings("unchecked")
    public b_2<T> a(c rightAdapter) {
        this.rightAdapter = (c<T>) rightAdapter;
        return this;
    }

    /** Lays out the two lists in the mount point and returns the selector. */
    public a_2<T> a() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        RecyclerView leftList = new RecyclerView(context);
        leftList.setLayoutManager(new LinearLayoutManager(context));
        leftList.setAdapter(leftAdapter);
        layout.addView(leftList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        int sidebarWidth = (int) (sidebarWidthDp * context.getResources().getDisplayMetrics().density + 0.5f);
        RecyclerView rightList = new RecyclerView(context);
        rightList.setLayoutManager(new LinearLayoutManager(context));
        rightList.setAdapter(rightAdapter);
        layout.addView(rightList, new LinearLayout.LayoutParams(sidebarWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        mountPoint.addView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new a_2<>(leftAdapter, rightAdapter);
    }
}
