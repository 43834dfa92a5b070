/*
 * Lists videos in one of two modes chosen by the is_studio argument. As a StudioFragment page, it
 * shows saved outputs, hides its own toolbar and add button, pushes its selection count to the
 * studio toolbar, and opens a tapped video in an external viewer. Otherwise it lists all videos,
 * and opening one (from the list or through a file picker) pushes a VideoCutterFragment onto the
 * back stack. It fills BaseListFragment's hooks using that class's toolbar, fab, adapter, items
 * and selectedPosition.
 */
package com.dallavan.audiovideocutter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallavan.audiovideocutter.callback.ItemActionListener;
import com.dallavan.audiovideocutter.adapter.MediaListAdapter;
import com.dallavan.audiovideocutter.model.VideoItem;
import com.dallavan.audiovideocutter.util.FileProviderUtils;
import com.dallavan.audiovideocutter.util.MediaLoader;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.util.List;

public class VideoListFragment extends BaseListFragment {

    private boolean isStudio;

    public static VideoListFragment newInstance(boolean isStudio) {
        VideoListFragment fragment = new VideoListFragment();
        // Kept in the arguments, so it is restored when the system recreates the fragment.
        Bundle args = new Bundle();
        args.putBoolean("is_studio", isStudio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The studio pager creates this fragment with true.
        isStudio = getArguments().getBoolean("is_studio");
    }

    @Override
    protected void setupToolbar() {
        if (isStudio) {
            // In this mode StudioFragment supplies the toolbar and its actions.
            toolbar.setVisibility(View.GONE);
            fab.hide();
        } else {
            toolbar.setTitle(R.string.video_cutter);
        }
    }

    @Override
    protected void setupAdapter() {
        /* Setup Adapter */
        adapter = new MediaListAdapter(getContext(), items, R.layout.item_video);
        // Selection is enabled only on the studio page.
        adapter.setSelectionMode(isStudio);
        if (isStudio) {
            adapter.setSelectionListener(new ItemActionListener() {
                @Override
                public void onItemSelected(int position) {
                    // The studio is found as the fragment in main_layout and is updated only if it
                    // is a StudioFragment; the count drives its title and select actions.
                    Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.main_layout);
                    if (fragment instanceof StudioFragment) {
                        ((StudioFragment) fragment).updateSelectionState(adapter.getSelectedCount());
                    }
                }

                @Override
                public void onMoreClicked(int position) {
                    // The position is stored in the base class's selectedPosition before the
                    // action dialog opens with the item's title and this fragment.
                    selectedPosition = position;
                    ActionDialogFragment
                            .newInstance(items.get(position).getTitle(), VideoListFragment.this)
                            .show(getChildFragmentManager(), null);
                }
            });
        }
    }

    @Override
    protected void onItemClick(int position) {
        if (isStudio) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file is shared through a content Uri with read permission granted, typed as
            // video/mp4.
            intent.setDataAndType(FileProviderUtils.getUri(getContext(), new File(items.get(position).getPath())), "video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            VideoCutterFragment cutterFragment = VideoCutterFragment.newInstance(items.get(position).getTitle(), items.get(position).getPath());
            // Added to the back stack, so the cutter's back button returns to this list.
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, cutterFragment).addToBackStack(null).commit();
        }
    }

    @Override
    protected void loadData() {
        List<VideoItem> list;
        if (isStudio) {
            list = MediaLoader.loadSavedVideos(getContext());
        } else {
            list = MediaLoader.loadAllVideos(getContext());
        }
        // The loaded list is appended to items and is also handed to the adapter as its original
        // items.
        items.addAll(list);
        adapter.setOriginalItems(list);
    }

    @Override
    protected void onAddClicked() {
        /* Setup property */
        DialogProperties properties = new DialogProperties();
        // single selection of files
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        // The picker starts at /mnt and allows one file, and only the first returned path is used.
        properties.root = new File("/mnt");
        properties.error_dir = new File("/mnt");
        properties.offset = new File("/mnt");
        properties.extensions = new String[]{".mp4", "m4v", "mkv", "mov", ".avi", ".wmv", ".flv", ".3gp", ".webm", ".ts"};
        FilePickerDialog dialog = new FilePickerDialog(getActivity(), properties);
        dialog.setTitle(getString(R.string.title_select_video));
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                // The picked file's name becomes the cutter's title.
                VideoCutterFragment cutterFragment = VideoCutterFragment.newInstance(new File(files[0]).getName(), files[0]);
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, cutterFragment).addToBackStack(null).commit();
            }
        });
        dialog.show();
    }

    @Override
    protected void onBackClicked() {
        // Back on this page closes the whole activity.
        requireActivity().finish();
    }
}
