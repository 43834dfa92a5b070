/*
 * Shows the media items to be merged, one row per entry with title and formatted size, and applies
 * reorder and removal requests from ItemTouchCallback straight to its list. It keeps the list it
 * is given rather than a copy, so the owner and the adapter see the same entries in the same
 * order. Touching a row's handle asks the OnStartDragListener to begin a drag at once, without a
 * long press; the touch helper then calls moveItem and removeItem, which change the list and
 * notify the RecyclerView in the same step.
 */
package com.dallavan.audiovideocutter.multiselect;

import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.audiovideocutter.callback.Highlightable;
import com.dallavan.audiovideocutter.callback.ItemMoveListener;
import com.dallavan.audiovideocutter.model.MediaItem;
import com.dallavan.audiovideocutter.util.MediaUtils;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

import java.util.ArrayList;
import java.util.List;

public class DragDropAdapter extends RecyclerView.Adapter<DragDropAdapter.DragDropViewHolder> implements ItemMoveListener {

    public interface OnStartDragListener {
        void startDrag(RecyclerView.ViewHolder viewHolder);
    }

    private List<MediaItem> items = new ArrayList<>();
    private final OnStartDragListener listener;

    public DragDropAdapter(List<MediaItem> items, OnStartDragListener listener) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public DragDropAdapter.DragDropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drag_drop, parent, false);
        return new DragDropViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DragDropAdapter.DragDropViewHolder holder, int position) {

        MediaItem item = items.get(position);

        holder.titleView.setText(item.getTitle());
        holder.sizeView.setText(MediaUtils.formatSize(item.getSize()));

        // Dragging starts as soon as the handle is touched
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    listener.startDrag(holder);
                }

                // Returning false leaves the touch unconsumed, so the event still reaches other
                // handlers.
                return false;
            }
        });
    }

    @Override
    public void removeItem(int position) {

        // Called after a swipe; the entry is removed before the removal is announced, so the item
        // count and the notification agree.
        items.remove(position);

        notifyItemRemoved(position);
    }

    @Override
    public void moveItem(int from, int to) {

        // Moves the entry, as the notify call tells the list, even when a fast drag skips rows.
        items.add(to, items.remove(from));

        // Example: [A, B, C, D] moved from 0 to 2 becomes [B, C, D] and then [B, C, A, D], which
        // matches notifyItemMoved(0, 2).
        notifyItemMoved(from, to);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class DragDropViewHolder extends RecyclerView.ViewHolder implements Highlightable {

        public final TextView titleView;
        public final TextView sizeView;
        public final ImageView handleView;

        public DragDropViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            sizeView = itemView.findViewById(R.id.size);
            handleView = itemView.findViewById(R.id.handle);
        }

        @Override
        public void highlight() {
            // ItemTouchCallback applies this while the row is dragged or swiped, and
            // clearHighlight makes the row transparent again when the gesture ends.
            itemView.setBackgroundResource(R.color.colorControlHighlight);
        }

        @Override
        public void clearHighlight() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
