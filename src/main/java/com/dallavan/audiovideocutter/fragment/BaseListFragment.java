/*
 * Provides the shared list screen for audio and video files: a toolbar with back and search, a
 * recycler list filled off the main thread, and the rename, delete, share and detail actions
 * offered by ActionDialogFragment. Subclasses supply the toolbar setup, adapter, click handling,
 * data and add action through abstract hooks, which onViewCreated calls in a fixed order. The
 * single-item actions all work on items.get(selectedPosition), so a subclass sets selectedPosition
 * before opening the action dialog. That index survives recreation through the saved state.
 */
package com.dallavan.audiovideocutter.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dallavan.audiovideocutter.adapter.MediaListAdapter;
import com.dallavan.audiovideocutter.callback.ItemClickListener;
import com.dallavan.audiovideocutter.model.AudioItem;
import com.dallavan.audiovideocutter.model.MediaItem;
import com.dallavan.audiovideocutter.model.VideoItem;
import com.dallavan.audiovideocutter.util.AudioFileScanner;
import com.dallavan.audiovideocutter.util.DialogUtils;
import com.dallavan.audiovideocutter.util.FileProviderUtils;
import com.dallavan.audiovideocutter.util.MediaLoader;
import com.dallavan.audiovideocutter.util.MediaUtils;
import com.dallavan.audiovideocutter.util.ToastUtils;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends Fragment implements ActionDialogFragment.FileActionListener {

  /**
   * Created by the subclass in setupAdapter; the methods here assume it is non-null once
   * onViewCreated has run.
   */
  protected MediaListAdapter adapter;
  /**
   * Created fresh in initAdapter before setupAdapter runs, then filled by loadData on a background
   * thread.
   */
  protected List<MediaItem> items;
  /**
   * Index into items of the row the action dialog was opened for.
   */
  protected int selectedPosition;
  protected Toolbar toolbar;
  protected RecyclerView recyclerView;
  protected FloatingActionButton fab;
  private View progressView;
  private SearchView searchView;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_list, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A file action dialog that the system recreates acts on the row it was opened for.
    if (savedInstanceState != null) {
      selectedPosition = savedInstanceState.getInt("selected_position");
    }
    // Order matters: initToolbar sets fab before setupToolbar may hide it, and initAdapter creates
    // items and adapter before initViews attaches the adapter. Loading starts last, once every
    // view it touches exists.
    initToolbar(view);
    initAdapter();
    initViews(view);
    // With the thread pool executor this load can run alongside other AsyncTasks instead of
    // waiting on the serial executor.
    new LoadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void initViews(View view) {
    // loading
    progressView = view.findViewById(R.id.progress_loading);

    // recycler view
    recyclerView = view.findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(adapter);

    // add button
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onAddClicked();
      }
    });
  }

  private void initToolbar(View view) {
    // fab
    fab = view.findViewById(R.id.btn_choose_file);

    // toolbar
    toolbar = view.findViewById(R.id.toolbar);
    // set up toolbar
    setupToolbar();

    // set up back button
    toolbar.setNavigationIcon(R.drawable.ic_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackClicked();
      }
    });

    toolbar.inflateMenu(R.menu.menu_list);
    // The search item's action view must be a SearchView; both a submit and each text change
    // filter the list.
    searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        search(query);
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        search(newText);
        return true;
      }
    });
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("selected_position", selectedPosition);
  }

  @Override
  public void onResume() {
    super.onResume();
    searchView.clearFocus();
  }

  protected void search(String text) {
    // Scrolls to the top first, so the filtered results are seen from their start.
    recyclerView.scrollToPosition(0);
    adapter.filter(text);
  }

  private void initAdapter() {
    items = new ArrayList<>();
    setupAdapter();
    adapter.setItemClickListener(new ItemClickListener() {

      @Override
      public void onItemClick(int position) {
        // A row tap removes focus from the search field before the subclass handles it.
        searchView.clearFocus();
        BaseListFragment.this.onItemClick(position);
      }
    });
  }

  public boolean clearSelection() {
    // Returns whether there was a selection to clear.
    if (adapter.getSelectedCount() > 0) {
      adapter.clearSelection();
      adapter.notifyDataSetChanged();
      return true;
    }
    return false;
  }

  public int toggleSelectAll() {
    // Selects all unless every item is already selected. With 5 items and 3 selected, state is
    // true, all 5 are marked and the adapter's item count is returned. With 5 of 5 selected, all
    // are cleared and 0 is returned.
    boolean state = adapter.getSelectedCount() != items.size();
    for (MediaItem mediaItem : items) {
      mediaItem.selected = state;
    }
    adapter.notifyDataSetChanged();
    if (state) {
      adapter.setSelectedItems(items);
      return adapter.getItemCount();
    } else {
      adapter.setSelectedItems(new ArrayList<>());
      return 0;
    }
  }

  public void deleteSelected() {
    // For each selected item, the store record, the file on disk and the adapter row are removed
    // in that order, and the individual results are not checked.
    List<MediaItem> selectedItems = adapter.getSelectedItems();
    if (selectedItems.isEmpty()) {
      return;
    }
    for (MediaItem mediaItem : selectedItems) {
      if (mediaItem instanceof VideoItem) {
        MediaLoader.delete(getContext(), mediaItem.getId());
      }

      if (mediaItem instanceof AudioItem) {
        AudioFileScanner.delete(getContext(), mediaItem.getId());
      }

      // delete physical file
      File file = new File(mediaItem.getPath());
      if (file.exists()) {
        file.delete();
      }

      // remove item
      adapter.removeItem(mediaItem);
    }
    adapter.clearSelection();
    adapter.notifyDataSetChanged();
  }

  protected abstract void setupToolbar();

  protected abstract void onItemClick(int position);

  protected abstract void setupAdapter();

  protected abstract void loadData();

  protected abstract void onAddClicked();

  protected abstract void onBackClicked();

  @Override
  public void onRename() {
    DialogUtils.showInputDialog(getActivity(), getString(R.string.rename), items.get(selectedPosition).getTitle(),
        new DialogUtils.SaveCallback() {
          @Override
          public void onSave(String title) {
            // Whitespace is trimmed before the emptiness check, so a name of only spaces is
            // rejected.
            title = title.trim();
            if (TextUtils.isEmpty(title)) {
              ToastUtils.show(getActivity(), R.string.msg_title_empty, Toast.LENGTH_SHORT);
            } else {
              renameSelected(title);
            }
          }
        });
  }

  private void renameSelected(String title) {
    MediaItem item = items.get(selectedPosition);
    if (item instanceof AudioItem) {
      renameAudio(title, (AudioItem) item);
    } else if (item instanceof VideoItem) {
      renameVideo(title, (VideoItem) item);
    }
  }

  private void renameVideo(String title, VideoItem videoItem) {
    String oldPath = videoItem.getPath();
    // The new path keeps the folder and always ends in .mp4: "/sd/Movies/a.mp4" renamed to "b"
    // gives "/sd/Movies/b.mp4".
    String targetPath = oldPath.substring(0, oldPath.lastIndexOf("/")) + "/" + title + ".mp4";
    // Only paths of loaded items are compared, so this catches a clash with a file shown in the
    // list.
    for (MediaItem item : items) {
      if (targetPath.equals(item.getPath())) {
        ToastUtils.show(getActivity(), R.string.msg_file_path_exist, Toast.LENGTH_SHORT);
        return;
      }
    }
    // rename file
    File file = new File(oldPath);
    File newFile = new File(targetPath);
    if (file.renameTo(newFile)) {
      videoItem.setTitle(title);
      videoItem.setPath(targetPath);

      // The media store record is updated only after the file move succeeds, so its title and path
      // match the disk.
      MediaLoader.update(requireContext(), videoItem.getTitle(), videoItem.getPath(), videoItem.getId());

      ToastUtils.show(getActivity(), R.string.rename_file_success, Toast.LENGTH_SHORT);
      items.set(selectedPosition, videoItem);
      adapter.notifyDataSetChanged();
    } else {
      ToastUtils.show(getActivity(), R.string.rename_file_fail, Toast.LENGTH_SHORT);
    }
  }

  private void renameAudio(String title, AudioItem audioItem) {
    String oldPath = audioItem.getPath();
    // Audio renames always end in .mp3, whatever the file's old extension.
    String targetPath = oldPath.substring(0, oldPath.lastIndexOf("/")) + "/" + title + ".mp3";

    for (MediaItem item : items) {
      if (targetPath.equals(item.getPath())) {
        ToastUtils.show(getActivity(), R.string.msg_file_path_exist, Toast.LENGTH_SHORT);
        return;
      }
    }

    // rename file
    File file = new File(oldPath);
    File newFile = new File(targetPath);

    if (file.renameTo(newFile)) {
      audioItem.setTitle(title);
      audioItem.setPath(targetPath);
      AudioFileScanner.update(
          requireContext(),
          audioItem.getTitle(),
          audioItem.getPath(),
          audioItem.getId()
      );
      ToastUtils.show(getActivity(), R.string.rename_file_success, Toast.LENGTH_SHORT);
      items.set(selectedPosition, audioItem);
      adapter.notifyDataSetChanged();
    } else {
      ToastUtils.show(getActivity(), R.string.rename_file_fail, Toast.LENGTH_SHORT);
    }
  }

  @Override
  public void onDelete() {
    new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
        .setTitle(R.string.delete)
        .setMessage(R.string.confirm_delete_item)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // delete
            MediaItem mediaItem = items.get(selectedPosition);
            // -1 stands for no deletion; an item that is neither audio nor video keeps it and gets
            // the failure toast.
            long deletedRows = -1;
            if (mediaItem instanceof AudioItem) {
              deletedRows = AudioFileScanner.delete(getContext(), mediaItem.getId());
            } else if (mediaItem instanceof VideoItem) {
              deletedRows = MediaLoader.delete(getContext(), mediaItem.getId());
            }
            // The file and the row are removed only after the store reports at least one deleted
            // row.
            if (deletedRows > 0) {
              File file = new File(mediaItem.getPath());
              if (file.exists()) {
                file.delete();
              }
              adapter.removeItem(mediaItem);
              // This uses selectedPosition as the adapter position, so the row's index in items
              // must match its place in the adapter.
              adapter.notifyItemRemoved(selectedPosition);
              ToastUtils.show(getContext(), getString(R.string.msg_delete_success), Toast.LENGTH_SHORT);
            } else {
              ToastUtils.show(getContext(), getString(R.string.msg_delete_failed), Toast.LENGTH_SHORT);
            }
          }
        }).setNegativeButton(R.string.cancel, null).show();
  }

  @Override
  public void onShare() {
    MediaItem item = items.get(selectedPosition);
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    // Audio gets a wildcard type and video is shared as mp4; any other item type gets no type.
    if (item instanceof AudioItem) {
      shareIntent.setType("audio/*");
    } else if (item instanceof VideoItem) {
      shareIntent.setType("video/mp4");
    }
    // The file is sent as a FileProvider content URI with a read grant, so the receiving app can
    // open it.
    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getUri(getContext(), new File(item.getPath())));
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
  }

  @Override
  public void onDetail() {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
    alertDialog.setTitle(R.string.detail);
    MediaItem file = items.get(selectedPosition);
    // Size is formatted by MediaUtils.formatSize; the labels are fixed English text.
    String message = "Title: " + file.getTitle()
        + "\n" + "Size: " + MediaUtils.formatSize(file.getSize())
        + "\n" + "Path: " + file.getPath();
    alertDialog.setMessage(message);
    alertDialog.setPositiveButton(R.string.ok, null);
    alertDialog.show();
  }

  @SuppressLint("StaticFieldLeak")
  private class LoadDataTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      // Runs off the main thread, so a subclass's loadData must only fill data and not touch
      // views.
      loadData();
      return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
      super.onPostExecute(voids);
      // Back on the main thread, the spinner is hidden, the list is shown and the adapter is told
      // about the loaded items.
      progressView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
      adapter.notifyDataSetChanged();
    }
  }
}
