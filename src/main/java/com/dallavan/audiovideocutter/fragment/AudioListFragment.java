/*
 * Lists audio files in one of two modes fixed by the pick_mode argument. In normal mode it shows
 * every audio on the device. A tapped file, or one chosen with a file picker, opens in
 * RingdroidEditActivity, and a successful edit switches main_layout to the studio's audio page. In
 * pick mode it shows saved audios with selection enabled and reports the selected count to
 * StudioFragment. It also plays a tapped file in another app and opens the file action dialog from
 * a row's more button. BaseListFragment calls the setup and load hooks and owns items and adapter.
 */
package com.dallavan.audiovideocutter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallavan.audiovideocutter.adapter.MediaListAdapter;
import com.dallavan.audiovideocutter.callback.ItemActionListener;
import com.dallavan.audiovideocutter.model.AudioItem;
import com.dallavan.audiovideocutter.model.MediaItem;
import com.dallavan.audiovideocutter.util.AppLog;
import com.dallavan.audiovideocutter.util.AudioFileScanner;
import com.dallavan.audiovideocutter.util.FileProviderUtils;
import com.dallavan.audiovideocutter.ringdroid.RingdroidEditActivity;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.util.List;

public class AudioListFragment extends BaseListFragment {

  /**
   * Read once in onCreate; it decides the toolbar, adapter mode, click handling and data source
   * below.
   */
  private boolean pickMode;

  /**
   * pickMode is kept in the arguments, so it is restored when the system recreates the fragment.
   */
  public static AudioListFragment newInstance(boolean pickMode) {
    AudioListFragment audioListFragment = new AudioListFragment();
    Bundle args = new Bundle();
    args.putBoolean("pick_mode", pickMode);
    audioListFragment.setArguments(args);
    return audioListFragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The arguments come from newInstance, so the fragment must be created through it.
    pickMode = getArguments().getBoolean("pick_mode");
  }

  @Override
  protected void setupToolbar() {
    // Pick mode hides the toolbar and the add button, so neither the title, the search menu nor
    // the file picker is reachable.
    if (pickMode) {
      toolbar.setVisibility(View.GONE);
      fab.hide();
    } else {
      toolbar.setTitle(R.string.audio_cutter);
    }
  }

  @Override
  protected void setupAdapter() {
    // The shared items list is handed to the adapter, so loadData fills this same list instead of
    // replacing it.
    adapter = new MediaListAdapter(getContext(), items, R.layout.item_audio);
    adapter.setSelectionMode(pickMode);
    // The selection listener, including the more-button handler, is set only in pick mode, so only
    // pick-mode rows open the file action dialog.
    if (pickMode) {
      adapter.setSelectionListener(new ItemActionListener() {

        // Forwards the adapter's selected count to the studio screen, only while a StudioFragment
        // holds main_layout.
        @Override
        public void onItemSelected(int position) {
          Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.main_layout);
          if (fragment instanceof StudioFragment) {
            ((StudioFragment) fragment).updateSelectionState(adapter.getSelectedCount());
          }
        }

        @Override
        public void onMoreClicked(int position) {
          // Stored before the dialog opens because BaseListFragment's FileActionListener callbacks
          // read the row from selectedPosition.
          selectedPosition = position;
          ActionDialogFragment.newInstance(items.get(position).getTitle(), AudioListFragment.this).show(getChildFragmentManager(), null);
        }
      });
    }
  }

  @Override
  protected void onItemClick(int position) {
    if (pickMode) {
      // Pick-mode taps hand the file to another app as a content URI; the read-permission flag
      // lets that app open it.
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(FileProviderUtils.getUri(getContext(), new File(items.get(position).getPath())), "audio/*");
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      startActivity(intent);
    } else {
      MediaItem item = items.get(position);
      Intent intent = new Intent(getActivity(), RingdroidEditActivity.class);
      intent.setAction(Intent.ACTION_EDIT);
      intent.putExtra("file_path", item.getPath());
      intent.putExtra("file_name", item.getTitle());
      // Request code 1 is the one onActivityResult checks before opening the studio.
      startActivityForResult(intent, 1);
    }
  }

  @Override
  protected void loadData() {
    // Runs on LoadDataTask's background thread, so it only fills data; the adapter refresh happens
    // later in onPostExecute.
    List<AudioItem> audioItems;
    if (pickMode) {
      audioItems = AudioFileScanner.getSavedAudios(getContext());
    } else {
      audioItems = AudioFileScanner.getAllAudios(getContext());
    }
    // Both the displayed list and the adapter's original set receive the loaded audios.
    items.addAll(audioItems);
    adapter.setOriginalItems(audioItems);
  }

  @Override
  protected void onAddClicked() {
    DialogProperties properties = new DialogProperties();
    properties.selection_mode = DialogConfigs.SINGLE_MODE;
    properties.selection_type = DialogConfigs.FILE_SELECT;
    // All three picker directories are /mnt, and only one file with one of the listed extensions
    // can be chosen.
    properties.root = new File("/mnt");
    properties.error_dir = new File("/mnt");
    properties.offset = new File("/mnt");
    properties.extensions = new String[]{
        ".mp3", ".wav", ".aac", ".m4a", ".3gpp", ".amr"
    };
    FilePickerDialog dialog = new FilePickerDialog(getActivity(), properties);
    dialog.setTitle(getString(R.string.title_select_audio));
    dialog.setDialogSelectionListener(new DialogSelectionListener() {
      @Override
      public void onSelectedFilePaths(String[] files) {
        // The picker is in single mode, so only the first path is used.
        String audioPath = files[0];
        // The name is the text after the last slash: "/mnt/sdcard/a.mp3" has its last slash at 11,
        // and 12 is below the length of 17, so "a.mp3" results. A path ending in a slash is kept
        // whole.
        String fileName = ((audioPath.lastIndexOf("/")) + 1 >= audioPath.length()) ? audioPath : audioPath.substring(audioPath.lastIndexOf("/") + 1);
        Intent intent = new Intent(getActivity(), RingdroidEditActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("file_path", audioPath);
        intent.putExtra("file_name", fileName);
        startActivityForResult(intent, 1);
      }
    });
    dialog.show();
  }

  @Override
  protected void onBackClicked() {
    // Back from the toolbar closes the whole activity instead of returning to an earlier screen.
    requireActivity().finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    AppLog.d("onActivityResult");

    // On a successful edit the studio's audio page replaces this list in main_layout; a cancelled
    // edit leaves the list in place.
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      StudioFragment studioFragment = StudioFragment.newInstance(StudioFragment.PAGE_AUDIO);
      requireActivity().getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.main_layout, studioFragment)
          .commit();
    }
  }
}
