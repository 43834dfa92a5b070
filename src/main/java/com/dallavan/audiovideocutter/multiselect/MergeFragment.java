/*
 * Lets the user gather audio or video files, put them in order and join them into one new file.
 * Items arrive through newInstance or the file picker and live in one list that DragDropAdapter
 * shows and ItemTouchCallback reorders or trims, so that list's order is the merge order. Saving
 * asks for a name, writes the list as an ffmpeg concat file, checks free space and runs ffmpeg on
 * a worker thread behind a progress dialog. Results come back through a Handler made in
 * onViewCreated, which shows an error or, on success, registers the file and replaces this screen
 * with the studio page.
 */
package com.dallavan.audiovideocutter.multiselect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dallavan.audiovideocutter.callback.ItemTouchCallback;
import com.dallavan.audiovideocutter.fragment.StudioFragment;
import com.dallavan.audiovideocutter.model.AudioItem;
import com.dallavan.audiovideocutter.model.MediaItem;
import com.dallavan.audiovideocutter.model.VideoItem;
import com.dallavan.audiovideocutter.util.AppLog;
import com.dallavan.audiovideocutter.util.AudioFileScanner;
import com.dallavan.audiovideocutter.util.DialogUtils;
import com.dallavan.audiovideocutter.util.MediaLoader;
import com.dallavan.audiovideocutter.util.MediaUtils;
import com.dallavan.audiovideocutter.util.ToastUtils;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;
import com.github.a.libffmpeg.FFmpeg;
import com.github.a.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.a.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class MergeFragment extends Fragment implements DragDropAdapter.OnStartDragListener {
    /**
     * Created in setupRecycler; startDrag relies on it, so drags can only begin after the view
     * exists.
     */
    private ItemTouchHelper touchHelper;

    private ProgressDialog progressDialog;

    /**
     * Made in onViewCreated on the main thread, so runnables posted from ffmpeg callbacks run
     * there.
     */
    private Handler handler;

    private DragDropAdapter adapter;

    // 1 = audio, otherwise video
    private int selectType;

    /**
     * Shared by reference with the adapter; changes made here show after a notify call, and the
     * list's order sets the merge order.
     */
    private List<MediaItem> items = new ArrayList<>();

    /**
     * True between onResume and onStop; the success task uses it to choose between commit and
     * commitAllowingStateLoss.
     */
    private boolean resumed = false;

    /**
     * Holds the generated default name first, then the name the user typed in mergeFiles; it sets
     * the output file name and the title tag.
     */
    private String outputName;

    /**
     * Set on the merge thread before ffmpeg runs, and read by the callbacks to delete or register
     * the result.
     */
    private String outputPath;

    private Thread mergeThread;

    /**
     * Only selectType goes into the arguments; the items are copied into a fresh list on the
     * instance, and an empty input leaves the default empty list.
     */
    public static MergeFragment newInstance(List<MediaItem> items, int selectType) {
        MergeFragment fragment = new MergeFragment();

        Bundle args = new Bundle();
        args.putInt("select_type", selectType);
        fragment.setArguments(args);

        if (!items.isEmpty()) {
            fragment.items = new ArrayList<>();
            fragment.items.addAll(items);
        }

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merge, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        handler = new Handler();

        setupToolbar(view);
        setupRecycler(view);
    }

    private void setupToolbar(View v) {
        Toolbar toolbar = v.findViewById(R.id.toolbar);

        // Read here because setupToolbar runs first in onViewCreated, and the picker, save and
        // merge code all branch on this value.
        selectType = getArguments().getInt("select_type");

        if (selectType == MultiSelectFragment.SELECT_AUDIO) {
            toolbar.setTitle(R.string.title_merge_audio);
        } else {
            toolbar.setTitle(R.string.title_merge_video);
        }

        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requireActivity().getSupportFragmentManager().popBackStack();
            }
        });

        toolbar.inflateMenu(R.menu.edit_options);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.action_save) {
                    // A merge needs at least two files; with zero or one the error dialog is shown
                    // instead.
                    if (items.isEmpty() || items.size() < 2) {

                        showError(getString(R.string.msg_not_enough_file_to_merge));
                    } else {

                        showSaveDialog();
                    }

                    return true;
                }

                return false;
            }
        });

        v.findViewById(R.id.btn_choose_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker accepts several files at once, starts under /mnt, and lists only .mp3
                // files for audio or .mp4 files for video.
                DialogProperties fileProperties = new DialogProperties();
                fileProperties.selection_mode = DialogConfigs.MULTI_MODE;
                fileProperties.selection_type = DialogConfigs.FILE_SELECT;
                fileProperties.root = new File("/mnt");
                fileProperties.error_dir = new File("/mnt");
                fileProperties.offset = new File("/mnt");

                if (selectType == MultiSelectFragment.SELECT_AUDIO) {
                    fileProperties.extensions = new String[]{".mp3"};
                } else {
                    fileProperties.extensions = new String[]{".mp4"};
                }

                FilePickerDialog filePickerDialog = new FilePickerDialog(getActivity(), fileProperties);

                if (selectType == MultiSelectFragment.SELECT_AUDIO) {
                    filePickerDialog.setTitle(getString(R.string.title_multi_select_audio));
                } else {
                    filePickerDialog.setTitle(getString(R.string.title_multi_select_video));
                }

                filePickerDialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] paths) {

                        // Each picked path becomes an item titled with its file name; File.length
                        // gives 0 for a missing file, and the duration comes from the audio or
                        // video helper.
                        if (selectType == MultiSelectFragment.SELECT_AUDIO) {
                            List<MediaItem> newList = new ArrayList<>();
                            for (String path : paths) {
                                File f = new File(path);
                                AudioItem item = new AudioItem();
                                item.setTitle(f.getName());
                                item.setPath(path);
                                item.setSize(f.length());
                                item.setDuration(AudioFileScanner.getDuration(path));
                                newList.add(item);
                            }

                            // New items go after the existing ones, in the list the adapter shows.
                            items.addAll(newList);
                        } else {
                            List<MediaItem> newList = new ArrayList<>();
                            for (String path : paths) {
                                File f = new File(path);
                                VideoItem item = new VideoItem();
                                item.setTitle(f.getName());
                                item.setPath(path);
                                item.setSize(f.length());
                                item.setDuration(MediaLoader.getDuration(path));
                                newList.add(item);
                            }

                            items.addAll(newList);
                        }

                        // The adapter holds this same list, so a full refresh is enough to show
                        // the added rows.
                        adapter.notifyDataSetChanged();
                    }
                });

                filePickerDialog.show();
            }
        });
    }

    private void setupRecycler(View view) {
        // The adapter gets this fragment's list and this fragment as its drag starter. The
        // callback gets the adapter as its ItemMoveListener, so handle drags, long-press drags and
        // swipes all edit that one list.
        adapter = new DragDropAdapter(items, this);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ItemTouchHelper.Callback callback = new ItemTouchCallback(adapter);

        touchHelper = new ItemTouchHelper(callback);

        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop, so a success task that runs later uses
        // commitAllowingStateLoss.
        resumed = false;

        super.onStop();
    }

    private void showSaveDialog() {
        String dialogTitle;

        if (selectType == MultiSelectFragment.SELECT_AUDIO) {
            // The default name uses the prefix AM_ for audio or VM_ for video, and the user can
            // edit it in the dialog.
            outputName = MediaUtils.generateFileName("AM_");

            dialogTitle = getString(R.string.title_merge_audio);
        } else {
            outputName = MediaUtils.generateFileName("VM_");

            dialogTitle = getString(R.string.title_merge_video);
        }

        DialogUtils.showInputDialog(getContext(), dialogTitle, outputName, new DialogUtils.SaveCallback() {
            @Override
            public void onSave(String input) {
                // An empty name only shows a toast and leaves the screen open, so the user can
                // save again.
                if (TextUtils.isEmpty(input)) {
                    ToastUtils.show(getActivity(), getString(R.string.msg_title_empty), Toast.LENGTH_SHORT);
                } else {
                    mergeFiles(input);
                }
            }
        });
    }

    private void showProgress() {
        // A new dialog is made for each merge, cannot be cancelled and shows progress from 0 to
        // 100; the field keeps it so that onDestroy can dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    private void mergeFiles(String outputName) {

        this.outputName = outputName;

        // The concat list is written before any check runs, from the current item order.
        final String concatPath = writeConcatList();

        // If the list cannot be written, the merge ends with the read error dialog, which also
        // leaves the screen.
        if (concatPath == null || outputName == null) {
            showError(getString(R.string.read_error));
            return;
        }

        long totalSize = 0;

        long totalDuration = 0;

        // Example: items of 0 ms and 125000 ms add 125000 plus the duration read again from the
        // first item's path.
        for (MediaItem item : items) {
            // Durations below one second are treated as unknown and read from the file again
            if (item.getDuration() != 0 && item.getDuration() >= 1000) {
                totalDuration = totalDuration + item.getDuration();
            } else {
                if (selectType == MultiSelectFragment.SELECT_AUDIO) {
                    totalDuration = totalDuration + AudioFileScanner.getDuration(item.getPath());
                } else {
                    totalDuration = totalDuration + MediaLoader.getDuration(item.getPath());
                }
            }

            totalSize = totalSize + item.getSize();
        }

        // The summed input size is the space required for the output, because the streams are
        // copied without re-encoding.
        if (totalSize > MediaUtils.getFreeSpace()) {
            showError(getString(R.string.msg_not_enough_free_space));
            return;
        }

        // The dialog cannot be cancelled and covers the screen while the merge runs, so the list
        // cannot be changed during it.
        showProgress();
        // The callbacks use these locals, so a merge that outlives this screen still ends cleanly.
        final Context context = requireContext().getApplicationContext();
        final ProgressDialog progressDialog = this.progressDialog;

        // Copied into a final local so that the anonymous handler can read it.
        final long durationMs = totalDuration;

        mergeThread = new Thread() {
            @Override
            public void run() {
                if (selectType == MultiSelectFragment.SELECT_AUDIO) {
                    // Audio goes to the audio directory as .mp3 and video to the video directory
                    // as .mp4, named from the chosen name.
                    outputPath = MediaUtils.buildOutputPath(MediaUtils.getAudioDir(), MergeFragment.this.outputName, ".mp3");
                } else {
                    outputPath = MediaUtils.buildOutputPath(MediaUtils.getVideoDir(), MergeFragment.this.outputName, ".mp4");
                }

                // The concat demuxer reads the list file. -safe 0 lets it take absolute paths, -c
                // copy joins the streams without re-encoding, and the chosen name becomes the
                // title tag.
                String[] cmd = new String[]{"-f", "concat",
                        "-safe", "0",
                        "-i", concatPath,
                        "-c", "copy",
                        "-metadata", "title=" + MergeFragment.this.outputName,
                        outputPath};

                FFmpeg ffmpeg = FFmpeg.getInstance(context);
                try {
                    ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onProgress(String message) {
                            // Progress needs a known total. durationMs / 1000 gives seconds, so
                            // 125000 ms is passed as 125.
                            if (durationMs > 0) {
                                int progress = MediaUtils.getProgress(message, durationMs / 1000);
                                // A result of zero is skipped, and the bar is not changed again
                                // once it reaches 100.
                                if (progress > 0 && progressDialog.getProgress() != 100) {
                                    progressDialog.setProgress(progress);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            AppLog.d("onFailure " + message);

                            progressDialog.dismiss();

                            // A partial output is deleted, so a failed merge leaves no broken file
                            // behind.
                            File file = new File(outputPath);
                            if (file.exists()) {
                                file.delete();
                            }

                            Runnable failureTask = new Runnable() {
                                @Override
                                public void run() {
                                    // showError needs an attached activity, so the error is
                                    // dropped when this screen is gone.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    showError(getString(R.string.write_error));
                                }
                            };
                            handler.post(failureTask);
                        }

                        @Override
                        public void onSuccess(String message) {
                            AppLog.d("onSuccess " + message);

                            progressDialog.dismiss();

                            Runnable successTask = new Runnable() {
                                @Override
                                public void run() {
                                    Fragment fragment;
                                    if (selectType == MultiSelectFragment.SELECT_AUDIO) {
                                        // The application context lets the toast and the media
                                        // store entry work after this screen is detached.
                                        ToastUtils.show(context, context.getString(R.string.msg_save_audio_success), Toast.LENGTH_SHORT);

                                        AudioFileScanner.addToMediaStore(context, outputPath, MergeFragment.this.outputName);

                                        // The studio page opens on the audio or video tab that
                                        // matches the merge type.
                                        fragment = StudioFragment.newInstance(StudioFragment.PAGE_AUDIO);
                                    } else {
                                        ToastUtils.show(context, context.getString(R.string.msg_save_video_success), Toast.LENGTH_SHORT);

                                        MediaLoader.addToMediaStore(context, outputPath, MergeFragment.this.outputName, durationMs);

                                        fragment = StudioFragment.newInstance(StudioFragment.PAGE_VIDEO);
                                    }
                                    // The merged file is listed even when this screen is gone.
                                    if (!isAdded()) {
                                        return;
                                    }

                                    FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.main_layout, fragment);
                                    // commit is used only while the fragment is resumed, because
                                    // commit throws once state has been saved.
                                    if (resumed) {
                                        transaction.commit();
                                    } else {
                                        transaction.commitAllowingStateLoss();
                                    }
                                }
                            };
                            handler.post(successTask);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    // Thrown when the library is already running a command; this merge is
                    // abandoned with a cannot-merge message.
                    e.printStackTrace();

                    progressDialog.dismiss();

                    Runnable errorTask = new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            if (selectType == MultiSelectFragment.SELECT_AUDIO) {
                                showError(getString(R.string.msg_cannot_merge_audio));
                            } else {
                                showError(getString(R.string.msg_cannot_merge_video));
                            }
                        }
                    };
                    handler.post(errorTask);
                }
            }
        };
        mergeThread.start();
    }

    // Writes the input list for ffmpeg's concat demuxer; returns its path or null on failure
    private String writeConcatList() {
        // The list is placed in the AVCutter folder on external storage, and the folder and its
        // parents are created if missing.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AVCutter/";

        File saveDir = new File(dir);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        // The leading dot makes the list a hidden file, and the same path is reused for every
        // merge.
        String path = dir + ".mergelist.txt";

        File file = new File(path);
        try {
            // createNewFile does nothing if the file exists, and a FileWriter without append
            // truncates it, so an old list never carries into a new merge.
            file.createNewFile();

            // The writer is closed even when a write fails.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file.getAbsoluteFile()))) {
                // Lines follow the list order, so the order set by dragging is the order of the
                // merged output.
                for (MediaItem item : items) {
                    AppLog.d(item.getTitle());
                    // Single quotes inside the path are escaped as '\'' for the concat list
                    String line = "file '" + item.getPath().replace("'", "'\\''") + "'";
                    // Example: /m/it's.mp3 is written as file '/m/it'\''s.mp3'; + and % stay.
                    bw.write(line);
                    bw.newLine();
                }
            }

            return path;
        } catch (Exception e) {
            // Any failure to create or write the file falls through to null, which mergeFiles
            // reports as a read error.
            e.printStackTrace();
        }

        return null;
    }

    public void showError(String msg) {
        // The dialog cannot be cancelled and OK pops the back stack, so every error shown here
        // leaves this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.alert_title_failure)
                .setMessage(msg)
                .setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requireActivity().getSupportFragmentManager().popBackStack();
                    }
                })
                .setCancelable(false).show();
    }

    @Override
    public void onDestroy() {
        // Only the reference is dropped; a running merge keeps going, and its posted tasks check
        // isAdded before they use the fragment's activity.
        mergeThread = null;

        if (progressDialog != null) {
            // Dismissing the dialog here keeps its window from outliving the activity it was shown
            // in.
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // DragDropAdapter calls this when a row's handle is pressed, so the drag starts without
        // the long-press wait.
        touchHelper.startDrag(viewHolder);
    }
}
