/*
 * Lets the user pick two or more audio or video files, chosen by the select type argument, and
 * hands them to MergeFragment. A background FileLoadTask fills the shared items list, the search
 * adapter and the left-hand list of a two-pane MultiSelect view mounted on mountPoint; tapping
 * moves items between that left list and the right-hand selected list. Typing in the SearchView
 * swaps the two-pane view for a filtered RecyclerView, where a tap moves the item straight into
 * the selected list and brings the two-pane view back. A toolbar action opens a file picker
 * instead, and both the picker and the FAB need at least two items before this fragment is
 * replaced in main_layout.
 */
package com.dallavan.audiovideocutter.multiselect;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dallavan.audiovideocutter.adapter.MediaListAdapter;
import com.dallavan.audiovideocutter.callback.ItemClickListener;
import com.dallavan.audiovideocutter.model.AudioItem;
import com.dallavan.audiovideocutter.model.MediaItem;
import com.dallavan.audiovideocutter.model.VideoItem;
import com.dallavan.audiovideocutter.util.AudioFileScanner;
import com.dallavan.audiovideocutter.util.MediaLoader;
import com.dallavan.audiovideocutter.util.ToastUtils;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.yalantis.multiselection.lib.MultiSelect;
import com.yalantis.multiselection.lib.MultiSelectBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiSelectFragment extends Fragment {
    /**
     * Select type values passed through the arguments; any value other than SELECT_AUDIO is
     * treated as video in every branch below.
     */
    public static final int SELECT_AUDIO = 1;
    public static final int SELECT_VIDEO = 2;
    private RecyclerView recycler;
    private SearchView searchView;
    private FloatingActionButton fab;
    private ViewGroup mountPoint;
    private MultiSelect<MediaItem> selector;
    private SelectedItemsAdapter selectedAdapter;
    private MediaListAdapter mediaAdapter;
    private AllItemsAdapter allAdapter;
    /**
     * Backing list for mediaAdapter, filled by the load task; the search click handler looks up
     * tapped positions in it.
     */
    private List<MediaItem> items;
    private int selectType;

    /**
     * The type is stored under the select_type key that onViewCreated reads back, so it survives
     * the fragment being re-created from its arguments.
     */
    public static MultiSelectFragment newInstance(int selectType) {
        MultiSelectFragment fragment = new MultiSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("select_type", selectType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // selectType is read first because the toolbar, adapter and recycler setup all branch on
        // it, and setupToolbar runs before the others because it creates the searchView that later
        // handlers use.
        selectType = getArguments().getInt("select_type");
        setupToolbar(view);
        setupAdapters(view);
        setupRecycler(view);

        fab = view.findViewById(R.id.btn_select);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSelection();
            }
        });
        // Loading starts only once the views and adapters exist, since the task writes into items,
        // mediaAdapter and allAdapter; the thread pool executor keeps it from queuing behind other
        // AsyncTasks on the default serial executor.
        new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupRecycler(View v) {
        // Created here and given to the adapter; the click handler below indexes this same list
        // with the position the adapter reports.
        items = new ArrayList<>();
        if (selectType == SELECT_AUDIO) {
            mediaAdapter = new MediaListAdapter(getContext(), items, R.layout.item_audio);
        } else {
            mediaAdapter = new MediaListAdapter(getContext(), items, R.layout.item_video);
        }
        mediaAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap in the search results collapses the search, shows the two-pane view again,
                // then moves the item: it is removed from the left list at its index there, added
                // to the selected list, and dropped from the search results so it cannot be picked
                // twice.
                MediaItem item = items.get(position);
                searchView.onActionViewCollapsed();
                recycler.setVisibility(View.GONE);
                mountPoint.setVisibility(View.VISIBLE);
                fab.show();
                allAdapter.removeItemAt(allAdapter.indexOf(item));
                selectedAdapter.add(item, false);
                mediaAdapter.removeItem(item);
            }
        });
        recycler = v.findViewById(R.id.recycler_view);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(mediaAdapter);
        // Hidden until filter shows it for a search query.
        recycler.setVisibility(View.GONE);
    }

    private void setupToolbar(View v) {
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        if (selectType == SELECT_AUDIO) {
            toolbar.setTitle(R.string.title_multi_select_audio);
        } else {
            toolbar.setTitle(R.string.title_multi_select_video);
        }
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        toolbar.inflateMenu(R.menu.menu_multi_select);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_choose_file) {
                    // File picker in multi selection mode, with /mnt used for all three path
                    // fields.
                    DialogProperties properties = new DialogProperties();
                    properties.selection_mode = DialogConfigs.MULTI_MODE;
                    properties.selection_type = DialogConfigs.FILE_SELECT;
                    properties.root = new File("/mnt");
                    properties.error_dir = new File("/mnt");
                    properties.offset = new File("/mnt");
                    if (selectType == SELECT_AUDIO) {
                        // Only files with these extensions are listed in the picker, split by the
                        // select type.
                        properties.extensions = new String[]{".mp3", ".wav", ".aac", ".m4a", ".3gpp", ".amr"};
                    } else {
                        properties.extensions = new String[]{".mp4", "m4v", "mkv", "mov", ".avi", ".wmv", ".flv", ".3gp", ".webm", ".ts"};
                    }

                    FilePickerDialog dialog = new FilePickerDialog(getActivity(), properties);
                    if (selectType == SELECT_AUDIO) {
                        dialog.setTitle(getString(R.string.title_multi_select_audio));
                    } else {
                        dialog.setTitle(getString(R.string.title_multi_select_video));
                    }
                    dialog.setDialogSelectionListener(new DialogSelectionListener() {
                        @Override
                        public void onSelectedFilePaths(String[] files) {
                            // Fewer than two picked paths gets the same message as
                            // submitSelection; picking one file shows the toast and leaves the
                            // user on this screen.
                            if (files.length < 2) {
                                ToastUtils.show(getContext(), getString(R.string.msg_selected_file_not_enough), Toast.LENGTH_SHORT);
                            } else {
                                List<MediaItem> selectedItems = new ArrayList<>();
                                if (selectType == SELECT_AUDIO) {
                                    List<AudioItem> audioItems = new ArrayList<>();
                                    // Each path becomes an item with the file name as title, the
                                    // file length in bytes as size and a duration read from the
                                    // file; the typed list is then copied into the MediaItem list
                                    // MergeFragment takes.
                                    for (String file : files) {
                                        File f = new File(file);
                                        AudioItem audioItem = new AudioItem();
                                        audioItem.setTitle(f.getName());
                                        audioItem.setPath(file);
                                        audioItem.setSize(f.length());
                                        audioItem.setDuration(AudioFileScanner.getDuration(file));
                                        audioItems.add(audioItem);
                                    }
                                    selectedItems.addAll(audioItems);
                                } else {
                                    List<VideoItem> videoItems = new ArrayList<>();
                                    for (String file : files) {
                                        File f = new File(file);
                                        VideoItem videoItem = new VideoItem();
                                        videoItem.setTitle(f.getName());
                                        videoItem.setPath(file);
                                        videoItem.setSize(f.length());
                                        videoItem.setDuration(MediaLoader.getDuration(file));
                                        videoItems.add(videoItem);
                                    }
                                    selectedItems.addAll(videoItems);
                                }
                                MergeFragment fragment = MergeFragment.newInstance(selectedItems, selectType);
                                // Added to the back stack so pressing back returns from the merge
                                // screen to this one.
                                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, fragment).addToBackStack(null).commit();
                            }
                        }
                    });
                    dialog.show();
                    return true;
                }
                return false;
            }
        });
        // The SearchView is the action view of the action_search menu item, so this must come
        // after inflateMenu.
        searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return true;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the search with an empty query shows the full list at once and hides the
                // two-pane view.
                filter("");
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the two-pane view and FAB; returning false leaves
                // the SearchView's own close handling in place.
                recycler.setVisibility(View.GONE);
                mountPoint.setVisibility(View.VISIBLE);
                fab.show();
                return false;
            }
        });
    }

    private void setupAdapters(View v) {
        mountPoint = v.findViewById(R.id.mount_point);
        int layoutId;
        if (selectType == SELECT_AUDIO) {
            layoutId = R.layout.item_audio;
        } else {
            layoutId = R.layout.item_video;
        }
        // Left list of all loaded items; the item is read before selector.select moves it, then
        // removed from the search results so it is not offered twice.
        allAdapter = new AllItemsAdapter(getContext(), layoutId, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                MediaItem item = allAdapter.getItemAt(position);
                selector.select(position);
                mediaAdapter.removeItem(item);
            }
        });

        selectedAdapter = new SelectedItemsAdapter(getContext(), layoutId, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping a selected item puts it back into the search results, then deselect
                // returns it to the left list; the item is read first, while the position still
                // points at it.
                MediaItem item = (MediaItem) selectedAdapter.getItemAt(position);
                mediaAdapter.addItem(item);
                selector.deselect(position);
            }
        });

        // Two-pane selector on mountPoint with a 72 sidebar width: allAdapter on the left holds
        // unselected items, selectedAdapter on the right holds the picks.
        selector = new MultiSelectBuilder<>(MediaItem.class)
                .withContext(requireContext())
                .mountOn(mountPoint)
                .withSidebarWidth(72.0F)
                .withLeftAdapter(allAdapter)
                .withRightAdapter(selectedAdapter)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the search field unfocused when the fragment comes back into view, for example
        // after returning from MergeFragment.
        searchView.clearFocus();
    }

    /**
     * Shared by query change, query submit and search opening: hides the two-pane view and FAB,
     * shows the results list scrolled to the top, then narrows it to the query.
     */
    protected void filter(String query) {
        mountPoint.setVisibility(View.GONE);
        fab.hide();
        recycler.setVisibility(View.VISIBLE);
        recycler.scrollToPosition(0);
        mediaAdapter.filter(query);
    }

    @SuppressLint("StaticFieldLeak")
    private class FileLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread: the same loaded list fills items, becomes mediaAdapter's
            // unfiltered source for searching, and is added to the left list of the selector.
            if (selectType == SELECT_AUDIO) {
                List<AudioItem> audioItems = AudioFileScanner.getAllAudios(getContext());
                items.addAll(audioItems);
                mediaAdapter.setOriginalItems(audioItems);
                allAdapter.addAll(audioItems);
            } else {
                List<VideoItem> videoItems = MediaLoader.loadAllVideos(getContext());
                items.addAll(videoItems);
                mediaAdapter.setOriginalItems(videoItems);
                allAdapter.addAll(videoItems);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Back on the main thread, the left list is refreshed and the two-pane view with its
            // FAB is shown once loading is done.
            allAdapter.notifyDataSetChanged();
            recycler.setVisibility(View.GONE);
            mountPoint.setVisibility(View.VISIBLE);
            fab.show();
        }
    }

    private void submitSelection() {
        List<MediaItem> selectedItems = selector.getSelectedItems();
        // Null, empty and single-item selections are all rejected; two or more go to MergeFragment
        // together with selectType.
        if (selectedItems == null || selectedItems.isEmpty() || selectedItems.size() < 2) {
            ToastUtils.show(getContext(), getString(R.string.msg_selected_file_not_enough), Toast.LENGTH_SHORT);
        } else {
            MergeFragment fragment = MergeFragment.newInstance(selectedItems, selectType);
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, fragment).addToBackStack(null).commit();
        }
    }

    public void handleBack() {
        // Back first leaves the search results for the two-pane view; back from the two-pane view
        // finishes the whole activity rather than popping a fragment.
        if (recycler.getVisibility() == View.VISIBLE) {
            searchView.onActionViewCollapsed();
            recycler.setVisibility(View.GONE);
            mountPoint.setVisibility(View.VISIBLE);
            fab.show();
        } else {
            requireActivity().finish();
        }
    }
}
