/*
 * RecyclerView adapter for a searchable, multi-select list of media items. It keeps three lists:
 * the shown list, changed in place by filter; a full copy used as the filter source; and the
 * selected items, kept in step with each item's selected flag. A long press starts selection,
 * after which taps toggle items instead of opening them. The first selection and the last
 * deselection redraw every row so check boxes and more buttons swap. The add and remove methods
 * change the shown and full lists together.
 */
package com.dallavan.audiovideocutter.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dallavan.audiovideocutter.callback.ItemActionListener;
import com.dallavan.audiovideocutter.callback.ItemClickListener;
import com.dallavan.audiovideocutter.model.AudioItem;
import com.dallavan.audiovideocutter.model.MediaItem;
import com.dallavan.audiovideocutter.model.VideoItem;
import com.dallavan.audiovideocutter.util.AudioFileScanner;
import com.dallavan.audiovideocutter.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    /**
     * Same list object the caller passed in, so filter's clear and add calls change it for anyone
     * else holding it.
     */
    private List<MediaItem> items;
    /**
     * Full list used as the source for filter; it must change along with items, which the add and
     * remove methods do.
     */
    private List<MediaItem> originalItems;
    private List<MediaItem> selectedItems;
    private RequestOptions requestOptions;
    private Context context;
    private int itemLayoutId;
    /**
     * When off, rows never show the check box and the more button stays hidden.
     */
    private boolean selectionMode = false;
    private ItemActionListener selectionListener;
    private ItemClickListener itemClickListener;

    public MediaListAdapter(Context context, List<MediaItem> items, int itemLayoutId) {
        this.context = context;
        this.items = items;
        originalItems = new ArrayList<>();
        originalItems.addAll(items);
        this.itemLayoutId = itemLayoutId;
        selectedItems = new ArrayList<>();
        requestOptions = new RequestOptions().centerCrop();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setSelectionListener(ItemActionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        final MediaItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.size.setText(MediaUtils.formatSize(item.getSize()));

        // While items are selected, the check box replaces the "more" button
        if (selectionMode) {
            // In selection mode the row shows the check box once at least one item is selected,
            // and the more button when nothing is.
            if (getSelectedCount() > 0) {
                holder.moreButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(item.selected);
            } else {
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }

        if (item instanceof AudioItem) {
            Glide.with(context)
                    .load(AudioFileScanner.getArtworkUri(((AudioItem) item).getId()))
                    .apply(requestOptions)
                    .into(holder.thumbnail);
        } else if (item instanceof VideoItem) {
            Glide.with(context)
                    .load(Uri.fromFile(new File(item.getPath())))
                    .apply(requestOptions)
                    .into(holder.thumbnail);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because one captured during binding can be
                // stale after inserts, removals or filtering.
                int position = holder.getAdapterPosition();
                // While a selection is active, a tap toggles the row only if a selection listener
                // is set; with nothing selected, the tap goes to the item click listener.
                if (getSelectedCount() > 0) {
                    if (selectionListener != null) {
                        toggleSelection(holder, position);
                        selectionListener.onItemSelected(position);
                    }
                } else {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectionListener != null) {
                    // Read once: the first selection redraws every row, which leaves the holder
                    // without a position.
                    int position = holder.getAdapterPosition();
                    toggleSelection(holder, position);
                    selectionListener.onItemSelected(position);
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    return true;
                }
                return false;
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null) {
                    selectionListener.onMoreClicked(holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Flips the item's flag and adds it to or removes it from selectedItems so the two agree.
     * Example: with nothing selected, selecting row 2 makes the count 1, and because its check box
     * is still hidden, all rows are redrawn so each shows a check box. Deselecting the only
     * selected row makes the count 0 and redraws so the more buttons return.
     */
    private void toggleSelection(ItemViewHolder holder, int position) {
        MediaItem item = items.get(position);
        if (item.selected) {
            selectedItems.remove(item);
            item.selected = false;
        } else {
            item.selected = true;
            selectedItems.add(item);
        }
        holder.checkBox.setChecked(item.selected);
        if (holder.checkBox.getVisibility() != View.VISIBLE) {
            notifyDataSetChanged();
        }
        if (getSelectedCount() == 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Resets the flag only on items in the shown list, and does not redraw.
     */
    public void clearSelection() {
        selectedItems.clear();
        for (MediaItem item : items) {
            item.selected = false;
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public List<MediaItem> getSelectedItems() {
        // Returns the adapter's own list, so any change the caller makes to it changes the
        // selection count.
        return selectedItems;
    }

    /**
     * Replaces only the list contents; the items' selected flags are left as they are.
     */
    public void setSelectedItems(List<MediaItem> items) {
        selectedItems.clear();
        selectedItems.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // A single space is ignored and leaves the current list unchanged
    public void filter(String query) {
        // Matching is a case-insensitive substring test on the title, and an empty query matches
        // every item and restores the full list. Example: the query "Song" keeps the title "my
        // song.mp3" because both are lowercased before contains.
        if (query.equals(" ")) {
            return;
        }
        items.clear();
        for (MediaItem item : originalItems) {
            String text = item.getTitle().toLowerCase();
            String filter = query.toLowerCase();
            if (text.contains(filter)) {
                items.add(item);
            }
        }

        notifyDataSetChanged();
    }

    public void setOriginalItems(List<? extends MediaItem> items) {
        originalItems.clear();
        originalItems.addAll(items);
    }

    /**
     * Removes the same index from both lists, so it expects both lists to hold the same item at
     * that position.
     */
    public void removeItemAt(int position) {
        items.remove(position);
        originalItems.remove(position);
    }

    public void removeItem(MediaItem item) {
        items.remove(item);
        originalItems.remove(item);
    }

    public void addItem(MediaItem item) {
        items.add(item);
        originalItems.add(item);
        // Both lists are re-sorted by MediaItem's natural order, so the new item ends up in its
        // sorted place rather than at the end.
        Collections.sort(items);
        Collections.sort(originalItems);
    }
}
