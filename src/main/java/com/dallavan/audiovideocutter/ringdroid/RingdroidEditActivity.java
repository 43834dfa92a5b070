/*
 * Lets the user mark a start and an end point in one audio file with two seek bars and saves that
 * span as a new mp3. onCreate reads the input path and name from the launching intent, then builds
 * the toolbar and the seek bars, whose progress values are milliseconds. The save menu item checks
 * the range, asks for a name through DialogUtils and hands start and length to runFfmpegCut, which
 * shows a progress dialog and runs ffmpeg from a new thread. UI work that follows a cut's outcome
 * is posted through the handler made in onCreate; on success the file goes into the media store
 * and the activity closes, on failure the partial file is deleted and an error dialog is shown.
 */
package com.dallavan.audiovideocutter.ringdroid;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.audiovideocutter.util.AppLog;
import com.dallavan.audiovideocutter.util.AudioFileScanner;
import com.dallavan.audiovideocutter.util.DialogUtils;
import com.dallavan.audiovideocutter.util.MediaUtils;
import com.dallavan.audiovideocutter.util.ToastUtils;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;
import com.github.a.libffmpeg.FFmpeg;
import com.github.a.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.a.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.Locale;

/**
 * Cuts an audio file between a start and an end seek bar and writes the part as mp3 with ffmpeg;
 * returns RESULT_OK after a successful save.
 */
public class RingdroidEditActivity extends AppCompatActivity {

    /**
     * The name is only shown as the toolbar title; the path is both read for the duration and
     * passed to ffmpeg as the input.
     */
    private String fileName;
    private String filePath;
    /**
     * Set in runFfmpegCut and read again by the ffmpeg callbacks, so they have to live in fields
     * rather than locals.
     */
    private String outputName;
    private String outputPath;
    /**
     * Progress of both bars is a position in milliseconds, because setupSeekBars sets their max to
     * the file's duration.
     */
    private SeekBar seekStart;
    private SeekBar seekEnd;
    private TextView textStart;
    private TextView textEnd;
    private ProgressDialog progressDialog;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_edit);
        // The caller must put the input under the extras "file_path" and "file_name"; an absent
        // extra comes back as null.
        filePath = getIntent().getStringExtra("file_path");
        fileName = getIntent().getStringExtra("file_name");
        // Created on the main thread so callbacks from the cut thread can post UI work back to it.
        handler = new Handler();
        // Both setup steps look up views, so they must run after setContentView.
        setupToolbar();
        setupSeekBars();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(fileName);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.edit_options);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_save) {
                    // Values are milliseconds, e.g. start 5000 and end 20000 lead to
                    // saveAudio(5000, 15000), a 15 second part from 0:05.
                    int start = seekStart.getProgress();
                    int end = seekEnd.getProgress();
                    AppLog.d(start + " - " + end);
                    // Bars that meet or cross would produce an empty file, so saving is refused.
                    if (end <= start) {
                        ToastUtils.show(RingdroidEditActivity.this, getString(R.string.msg_audio_duration_is_zero), Toast.LENGTH_LONG);
                    } else {
                        saveAudio(start, end - start);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void setupSeekBars() {
        // Both bars run over the whole file in milliseconds; the end starts at the full length.
        int duration = (int) AudioFileScanner.getDuration(filePath);
        seekStart = findViewById(R.id.seek_start);
        seekEnd = findViewById(R.id.seek_end);
        textStart = findViewById(R.id.text_start);
        textEnd = findViewById(R.id.text_end);
        // When the duration cannot be read, getDuration gives 0, both bars get max 0 and any save
        // is refused because end <= start.
        seekStart.setMax(duration);
        seekEnd.setMax(duration);
        seekStart.setProgress(0);
        seekEnd.setProgress(duration);
        updateTimes();
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        seekStart.setOnSeekBarChangeListener(listener);
        seekEnd.setOnSeekBarChangeListener(listener);
    }

    /**
     * formatTime drops the milliseconds, so 65400 ms shows as 1:05 while the cut itself keeps
     * them.
     */
    private void updateTimes() {
        textStart.setText(getString(R.string.start_time) + " " + MediaUtils.formatTime(seekStart.getProgress()));
        textEnd.setText(getString(R.string.end_time) + " " + MediaUtils.formatTime(seekEnd.getProgress()));
    }

    /**
     * Locale.US keeps a dot as decimal separator in the ffmpeg argument; e.g. 1234 gives "1.234"
     * and 15000 gives "15.000".
     */
    private static String toSeconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    /**
     * The second argument is the length of the part, not its end position.
     */
    private void saveAudio(final int start, final int duration) {
        // The proposed name is only a default; the name from the dialog replaces it.
        DialogUtils.showInputDialog(this, getString(R.string.title_save_audio), MediaUtils.generateFileName("AC_"), new DialogUtils.SaveCallback() {
            @Override
            public void onSave(String name) {
                // An empty name only shows a toast; the dialog is already gone, so the user has to
                // press save again.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(RingdroidEditActivity.this, getString(R.string.msg_title_empty), Toast.LENGTH_SHORT);
                } else {
                    runFfmpegCut(name, start, duration);
                }
            }
        });
    }

    private void runFfmpegCut(String name, final int start, final int duration) {
        outputName = name;
        // The horizontal 0..100 scale matches the percent from MediaUtils.getProgress; it cannot
        // be cancelled, so it stays up until a callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // getAudioDir may create the output folder, so that also happens on this worker
                // thread.
                outputPath = MediaUtils.buildOutputPath(MediaUtils.getAudioDir(), outputName, ".mp3");
                // "-ss" before "-i" seeks the input; start and duration are seconds with
                // millisecond precision, and the part is re-encoded to mp3.
                String[] command = {"-ss", toSeconds(start), "-i", filePath, "-t", toSeconds(duration), "-acodec", "libmp3lame", outputPath};
                // Integer division drops the fraction: 15500 ms gives 15, and a part shorter than
                // one second gives 0, for which getProgress always returns 0 and the bar stays
                // empty.
                final long totalSeconds = duration / 1000;
                // Outcome arrives through the response handler below; the catch covers the case
                // where the library refuses to start because another command is running.
                FFmpeg ffmpeg = FFmpeg.getInstance(RingdroidEditActivity.this);
                try {
                    ffmpeg.execute(command, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onStart() {
                            AppLog.d("ffmpeg onStart");
                        }

                        @Override
                        public void onProgress(String message) {
                            // A progress of 0 is ignored, and once the bar reaches 100 it is not
                            // moved back.
                            int progress = MediaUtils.getProgress(message, totalSeconds);
                            if (progress != 0 && progressDialog.getProgress() != 100) {
                                progressDialog.setProgress(progress);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            AppLog.e("ffmpeg onFailure " + message);
                            progressDialog.dismiss();
                            // A partial output file is removed so a failed cut leaves nothing
                            // behind.
                            File destFile = new File(outputPath);
                            if (destFile.exists()) {
                                destFile.delete();
                            }
                            // The error dialog needs the main thread, so it is posted through the
                            // handler built in onCreate.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorDialog(getString(R.string.write_error));
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String message) {
                            AppLog.d("ffmpeg onSuccess " + message);
                            progressDialog.dismiss();
                            // Media store insert, toast, result and finish all run on the main
                            // thread in this order; addToMediaStore reads the finished file's size
                            // and duration.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AudioFileScanner.addToMediaStore(RingdroidEditActivity.this, outputPath, outputName);
                                    ToastUtils.show(RingdroidEditActivity.this, getString(R.string.msg_save_audio_success), Toast.LENGTH_SHORT);
                                    // The result is set before finish so the caller receives
                                    // RESULT_OK.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                            AppLog.d("ffmpeg onFinish");
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    // No file was written in this case, so only the dialog is closed and a
                    // different error text is shown.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(getString(R.string.msg_cannot_cut_audio));
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Not cancelable, so it stays until the user presses OK; the OK button only closes it.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.alert_title_failure)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, null)
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onDestroy() {
        // The field is kept so a still running cut can call dismiss on it later without a crash.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
