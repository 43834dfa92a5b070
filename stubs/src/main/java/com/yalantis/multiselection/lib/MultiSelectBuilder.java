// Stand-in for the two-list selector library's builder, MultiSelectBuilder (library not served).
package com.yalantis.multiselection.lib;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

/**
 * Builds the selector: two lists side by side in the mount point, the right one a fixed-width
 * sidebar.
 */
public class MultiSelectBuilder<T> {
    private Context context;
    private ViewGroup mountPoint;
    private float sidebarWidthDp;
    private BaseLeftAdapter<T, ?> leftAdapter;
    private BaseRightAdapter<T> rightAdapter;

    public MultiSelectBuilder(Class<T> itemClass) {
    }

    public MultiSelectBuilder<T> withContext(Context context) {
        this.context = context;
        return this;
    }

    public MultiSelectBuilder<T> mountOn(ViewGroup mountPoint) {
        this.mountPoint = mountPoint;
        return this;
    }

    public MultiSelectBuilder<T> withSidebarWidth(float sidebarWidthDp) {
        this.sidebarWidthDp = sidebarWidthDp;
        return this;
    }

    public MultiSelectBuilder<T> withLeftAdapter(BaseLeftAdapter<T, ?> leftAdapter) {
        this.leftAdapter = leftAdapter;
        return this;
    }

    @SuppressWarnings("unchecked")
    public MultiSelectBuilder<T> withRightAdapter(BaseRightAdapter rightAdapter) {
        this.rightAdapter = (BaseRightAdapter<T>) rightAdapter;
        return this;
    }

    /** Lays out the two lists in the mount point and returns the selector. */
    public MultiSelect<T> build() {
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
        return new MultiSelect<>(leftAdapter, rightAdapter);
    }
}
