/*
 * Overlay that builds its children in code: a centered play/pause button and, at the bottom, a
 * label with the chosen range. Both the overlay and the button use this class as click listener,
 * so a tap anywhere toggles playback of the attached MyVideoView_Old. setViewVideoView must be
 * called before the first click, since onClick reads the field directly. The range label follows
 * setStartTime and setEndTime, which take milliseconds.
 */
package com.dallavan.audiovideocutter.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallavan.audiovideocutter.util.MediaUtils;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

/**
 * Overlay laid over the video: a play/pause button and the chosen range "m:ss - m:ss". A click on
 * the overlay or the button toggles playback of the attached video.
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener {

    private MyVideoView_Old videoView;
    private Button playButton;
    private TextView rangeText;
    /**
     * Milliseconds; both start at 0, so the label reads 0:00 - 0:00 until the times are set.
     */
    private int startTime = 0;
    private int endTime = 0;

    public VideoControllerView(Context context) {
        this(context, null);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playButton = new Button(context);
        playButton.setText(R.string.play);
        playButton.setOnClickListener(this);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rangeText = new TextView(context);
        addView(rangeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        updateRange();
        setOnClickListener(this);
    }

    public void setViewVideoView(MyVideoView_Old videoView) {
        this.videoView = videoView;
    }

    /**
     * The button text tracks only changes made here; onPaused is public so other code can reset it
     * when playback stops elsewhere.
     */
    @Override
    public void onClick(View v) {
        if (videoView.isPlaying()) {
            videoView.pause();
            onPaused();
        } else {
            videoView.start();
            playButton.setText(R.string.pause);
        }
    }

    public void onPaused() {
        playButton.setText(R.string.play);
    }

    public void setStartTime(int ms) {
        startTime = ms;
        updateRange();
    }

    /**
     * Example: setEndTime(65000) with start 0 shows 0:00 - 1:05.
     */
    public void setEndTime(int ms) {
        endTime = ms;
        updateRange();
    }

    private void updateRange() {
        rangeText.setText(MediaUtils.formatTime(startTime) + " - " + MediaUtils.formatTime(endTime));
    }
}
