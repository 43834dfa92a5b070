/*
 * Shows one video with a draggable trim timeline and a playback controller, then writes the chosen
 * range to a new MP4 file with FFmpeg. The file name and path arrive as arguments. Dragging the
 * timeline seeks the player and moves the controller's start and end. The save action turns the
 * trim handles into whole seconds, asks for an output name, and runs the cut on a worker thread
 * behind a progress dialog. FFmpeg results are posted to a Handler made on the main thread, and
 * the follow-up UI (an error dialog, or switching to the studio's video tab) runs only while the
 * fragment is still added.
 */
package com.dallavan.audiovideocutter.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dallavan.audiovideocutter.util.AppLog;
import com.dallavan.audiovideocutter.util.DialogUtils;
import com.dallavan.audiovideocutter.util.MediaLoader;
import com.dallavan.audiovideocutter.util.MediaUtils;
import com.dallavan.audiovideocutter.util.ToastUtils;
import com.dallavan.audiovideocutter.video.MyVideoView_Old;
import com.dallavan.audiovideocutter.video.VideoControllerView;
import com.dallavan.audiovideocutter.video.VideoTimelineView;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;
import com.github.a.libffmpeg.FFmpeg;
import com.github.a.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.a.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;

public class VideoCutterFragment extends Fragment implements Runnable {

    private MyVideoView_Old videoView;
    private VideoTimelineView timelineView;
    private VideoControllerView controllerView;
    private String fileName;
    private String filePath;
    private String outputName;
    private String outputPath;
    /**
     * Worker thread that starts the FFmpeg command; the reference is dropped in onDestroy.
     */
    private Thread cutThread = null;
    /**
     * Holds the same dialog as the local in runFfmpegCut, kept here so onDestroy can dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in onViewCreated on the main thread, so runnables posted from the FFmpeg callbacks
     * run there.
     */
    private Handler handler = null;
    /**
     * True from onResume until onStop. A plain commit after state is saved throws, so the success
     * path uses commitAllowingStateLoss when this is false.
     */
    private boolean isResumed = false;

    /**
     * Both values are stored as arguments: the name becomes the toolbar title, and the path goes
     * to the player, the timeline and FFmpeg.
     */
    public static VideoCutterFragment newInstance(String fileName, String filePath) {
        VideoCutterFragment fragment = new VideoCutterFragment();
        Bundle args = new Bundle();
        args.putString("file_name", fileName);
        args.putString("file_path", filePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_cutter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() == null) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
        fileName = getArguments().getString("file_name");
        filePath = getArguments().getString("file_path");
        handler = new Handler();
        /* Setup VideoView */
        setupVideoView(view);
        /* Setup Toolbar */
        setupToolbar(view);
        /* Setup Timeline */
        setupTimeline(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground, and the controller is told so
        // it shows the paused state.
        videoView.pause();
        controllerView.onPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onStop() {
        isResumed = false;
        super.onStop();
    }

    private void setupToolbar(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(fileName);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this screen off the back stack, back to the screen that pushed it.
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        });
        toolbar.inflateMenu(R.menu.edit_options);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_save) {
                    videoView.pause();
                    controllerView.onPaused();

                    // The timeline progress is a 0 to 1 fraction and the length is in
                    // milliseconds, so dividing by 1000 yields whole seconds;
                    // e.g. 0.25 × 60000 / 1000 = 15.
                    int startSeconds = Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength() / 1000.0F);
                    // The same conversion is applied to the right handle. Because Math.round gives
                    // the nearest second, a trim shorter than about a second can give equal
                    // values.
                    int endSeconds = Math.round(timelineView.getRightProgress() * timelineView.getVideoLength() / 1000.0F);
                    AppLog.d(startSeconds + " - " + endSeconds);
                    // For example, handles at 0.25 and 0.5 of 60000 ms give 15 and 30, a duration
                    // of 15 seconds; a duration of zero or less shows a toast instead of cutting.
                    int duration = endSeconds - startSeconds;
                    if (duration <= 0) {
                        ToastUtils.show(getContext(), getString(R.string.msg_video_duration_is_zero), Toast.LENGTH_LONG);
                    } else {
                        saveTrimmedVideo(startSeconds, duration);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void saveTrimmedVideo(final int start, final int duration) {
        // A generated default name with the "VC_" prefix fills the name dialog; runFfmpegCut
        // replaces it with the name the user confirms.
        outputName = MediaUtils.generateFileName("VC_");
        DialogUtils.showInputDialog(getContext(), getString(R.string.title_save_video), outputName, new DialogUtils.SaveCallback() {
            @Override
            public void onSave(String name) {
                // An empty name only shows a toast, and no cut is started.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(getActivity(), getString(R.string.msg_title_empty), Toast.LENGTH_SHORT);
                } else {
                    runFfmpegCut(name, start, duration);
                }
            }
        });
    }

    private void runFfmpegCut(String name, final int start, final int duration) {
        /* Init Ffmpeg and run cut */
        outputName = name;
        // The callbacks use these locals, so a cut that outlives this screen still ends cleanly.
        final Context context = requireContext().getApplicationContext();
        // The dialog runs from 0 to 100, horizontal and not cancelable, so the user waits until
        // FFmpeg reports success or failure.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        this.progressDialog = progressDialog;
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.show();
        cutThread = new Thread() {
            @Override
            public void run() {
                // The path is built in the directory from MediaUtils.getVideoDir with a .mp4
                // extension; the failure and success callbacks read it later through the field.
                outputPath = MediaUtils.buildOutputPath(MediaUtils.getVideoDir(), outputName, ".mp4");
                // -ss before -i seeks the input to start, -t limits the output to duration
                // seconds, and -c copy copies the streams without re-encoding; for example, start
                // 15 and duration 15 take 0:15 to 0:30.
                String[] command = {"-ss", "" + start, "-i", filePath, "-t", "" + duration, "-c", "copy", outputPath};
                FFmpeg ffmpeg = FFmpeg.getInstance(context);
                try {
                    ffmpeg.execute(command, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onStart() {
                            AppLog.d("ffmpeg onStart");
                        }

                        @Override
                        public void onProgress(String message) {
                            // Converts FFmpeg's progress text into a percentage against the
                            // expected duration. A result of 0 is skipped, and once the bar reads
                            // 100 it is not changed again.
                            int progress = MediaUtils.getProgress(message, duration);
                            if (progress != 0 && progressDialog.getProgress() != 100) {
                                progressDialog.setProgress(progress);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            AppLog.e("ffmpeg onFailure " + message);
                            progressDialog.dismiss();
                            // Removes any partly written output, so a failed cut leaves no file
                            // behind.
                            File destFile = new File(outputPath);
                            if (destFile.exists()) {
                                destFile.delete();
                            }
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // Shown only while the fragment is attached, because the
                                    // dialog needs its activity; its OK button pops this screen.
                                    showErrorDialog(getString(R.string.write_error));
                                }
                            };
                            handler.post(runnable);
                        }

                        @Override
                        public void onSuccess(String message) {
                            AppLog.d("ffmpeg onSuccess " + message);
                            progressDialog.dismiss();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(context, context.getString(R.string.msg_save_video_success), Toast.LENGTH_SHORT);
                                    // Registers the new file with its duration in milliseconds, so
                                    // 15 seconds becomes 15000.
                                    MediaLoader.addToMediaStore(context, outputPath, outputName, duration * 1000);
                                    // The saved file is listed even when this screen is gone.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // Replaces whatever is in main_layout with the studio opened
                                    // on its video tab, without adding a back stack entry.
                                    StudioFragment fragment = StudioFragment.newInstance(StudioFragment.PAGE_VIDEO);
                                    FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.main_layout, fragment);
                                    if (isResumed) {
                                        transaction.commit();
                                    } else {
                                        transaction.commitAllowingStateLoss();
                                    }
                                }
                            };
                            handler.post(runnable);
                        }

                        @Override
                        public void onFinish() {
                            AppLog.d("ffmpeg onFinish");
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    // Reached when FFmpeg reports that a command is already running; the dialog
                    // closes and the user is told the video cannot be cut.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            showErrorDialog(getString(R.string.msg_cannot_cut_video));
                        }
                    };
                    handler.post(runnable);
                }
            }
        };
        cutThread.start();
    }

    private void setupTimeline(View rootView) {
        /* Setup TimeLine */
        timelineView = rootView.findViewById(R.id.video_timeline);
        // The timeline is reset before the new path is set, so no earlier state carries over to
        // this file.
        timelineView.reset();
        timelineView.setVideoPath(filePath);
        timelineView.setOnProgressChangeListener(new VideoTimelineView.ProgressChangeListener() {

            @Override
            public void onProgressChanged(boolean seeking, long progress) {
                // Dragging a handle pauses any playback, then seeks to the handle's position in
                // milliseconds.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    controllerView.onPaused();
                }
                videoView.seekTo((int) progress);
                // The controller's bounds follow the handles as fractions of the length; for
                // example, 0.2 of 50000 ms gives 10000.
                controllerView.setStartTime((int) (timelineView.getLeftProgress() * timelineView.getVideoLength()));
                controllerView.setEndTime((int) (timelineView.getRightProgress() * timelineView.getVideoLength()));
            }
        });
    }

    private void setupVideoView(View rootView) {
        videoView = rootView.findViewById(R.id.video_view);
        // The controller view found below is also registered as the video view's dependent view.
        videoView.setDependentView(rootView.findViewById(R.id.foreground_video));
        videoView.setVideoPath(filePath);
        videoView.setMediaListener(new MyVideoView_Old.MediaPlaybackListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long progress) {

            }

            @Override
            public void onEnd() {

            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The start/pause pair runs with setHandleListener(false), and handling is turned
                // back on afterwards, which leaves the player paused.
                videoView.setHandleListener(false);
                videoView.start();
                videoView.pause();
                videoView.setHandleListener(true);

                // The controller's end starts at the full timeline length, meaning the whole video
                // before any trim.
                controllerView.setEndTime((int) timelineView.getVideoLength());
            }
        });

        controllerView = rootView.findViewById(R.id.foreground_video);
        controllerView.setViewVideoView(videoView);
    }

    /**
     * The dialog is not cancelable, so the only way out is OK, which pops this screen.
     */
    public void showErrorDialog(String message) {
        new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle).setTitle(R.string.alert_title_failure).setMessage(message).setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        }).setCancelable(false).show();
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog keeps it from outliving the fragment. Nulling cutThread does not
        // stop the worker, whose callbacks use their own local dialog reference.
        cutThread = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Pauses the player and posts a seek to the left trim point (0.1 of 60000 ms is 6000). The
     * Handler is made on the calling thread, which therefore needs a Looper.
     */
    @Override
    public void run() {
        videoView.pause();
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                videoView.seekTo((int) (timelineView.getLeftProgress() * timelineView.getVideoLength()));
            }
        });
    }
}
