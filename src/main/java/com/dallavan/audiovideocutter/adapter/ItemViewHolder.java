/*
 * Holds the views of one media row and offers two static binders. bindItem fills the title, the
 * formatted size and a centre-cropped Glide thumbnail, and hides the more button, while bindText
 * sets only the two text fields.
 */
package com.dallavan.audiovideocutter.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dallavan.audiovideocutter.model.AudioItem;
import com.dallavan.audiovideocutter.model.MediaItem;
import com.dallavan.audiovideocutter.model.VideoItem;
import com.dallavan.audiovideocutter.util.AudioFileScanner;
import com.dallavan.audiovideocutter.util.MediaUtils;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

import java.io.File;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public ImageView moreButton;
    public TextView title;
    public TextView size;
    public CheckBox checkBox;

    public ItemViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        size = itemView.findViewById(R.id.size);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        moreButton = itemView.findViewById(R.id.btn_more);
        // Any of these fields is null if the inflated layout has no view with that id.
        checkBox = itemView.findViewById(R.id.checkbox);
    }

    /**
     * Audio thumbnails come from the artwork URI looked up by the item's id, and video thumbnails
     * from a URI for the file at the item's path. An item of any other MediaItem type keeps
     * whatever image the recycled view already showed.
     */
    public static void bindItem(Context context, ItemViewHolder vh, MediaItem item) {
        vh.title.setText(item.getTitle());
        vh.size.setText(MediaUtils.formatSize(item.getSize()));
        vh.moreButton.setVisibility(View.GONE);
        RequestOptions requestOptions = new RequestOptions().centerCrop();
        if (item instanceof AudioItem) {
            Glide.with(context)
                    .load(AudioFileScanner.getArtworkUri(((AudioItem) item).getId()))
                    .apply(requestOptions)
                    .into(vh.thumbnail);
        } else if (item instanceof VideoItem) {
            Glide.with(context)
                    .load(Uri.fromFile(new File(item.getPath())))
                    .apply(requestOptions)
                    .into(vh.thumbnail);
        }
    }

    /**
     * Leaves the thumbnail, the more button and the check box as they are.
     */
    public static void bindText(ItemViewHolder vh, MediaItem item) {
        vh.title.setText(item.getTitle());
        vh.size.setText(MediaUtils.formatSize(item.getSize()));
    }
}
