package com.dallavan.audiovideocutter.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.d_2;
import com.a.a.h.g;
import com.dallavan.audiovideocutter.model.AudioItem;
import com.dallavan.audiovideocutter.model.MediaItem;
import com.dallavan.audiovideocutter.model.VideoItem;
import com.dallavan.audiovideocutter.util.AudioFileScanner;
import com.dallavan.audiovideocutter.util.MediaUtils;
import com.karumi.dexter.R;

import java.io.File;

/**
 * Holds one row's views; the static helpers bind an item without going through MediaListAdapter.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public ImageView moreButton;
    public TextView title;
    public TextView size;
    public CheckBox checkBox;

    public ItemViewHolder(View itemView) {
        super(itemView);
        // The title and check box ids are resolved through the imported R class, the other ids
        // through the app's R class named in full.
        title = itemView.findViewById(R.id.title);
        size = itemView.findViewById(com.editor.mp3.cutter.ringtone.video.maker.trimmer.R.id.size);
        thumbnail = itemView.findViewById(com.editor.mp3.cutter.ringtone.video.maker.trimmer.R.id.thumbnail);
        moreButton = itemView.findViewById(com.editor.mp3.cutter.ringtone.video.maker.trimmer.R.id.btn_more);
        checkBox = itemView.findViewById(com.karumi.dexter.R.id.checkbox);
    }

    public static void bindItem(Context context, ItemViewHolder vh, MediaItem item) {
        vh.title.setText(item.getTitle());
        vh.size.setText(MediaUtils.formatSize(item.getSize()));
        // The "more" button is always hidden here, and selection state is not touched.
        vh.moreButton.setVisibility(View.GONE);
        // A new options object is built on every call rather than shared.
        g requestOptions = new g().m();
        if (item instanceof AudioItem) {
            d_2.c(context)
                    .b(AudioFileScanner.getArtworkUri(((AudioItem) item).getId()))
                    .a(requestOptions)
                    .a(vh.thumbnail);
        } else if (item instanceof VideoItem) {
            d_2.c(context)
                    .b(Uri.fromFile(new File(item.getPath())))
                    .a(requestOptions)
                    .a(vh.thumbnail);
        }
    }

    /**
     * Updates only the text; the thumbnail, buttons and check box keep whatever they showed
     * before.
     */
    public static void bindText(ItemViewHolder vh, MediaItem item) {
        vh.title.setText(item.getTitle());
        vh.size.setText(MediaUtils.formatSize(item.getSize()));
    }
}
