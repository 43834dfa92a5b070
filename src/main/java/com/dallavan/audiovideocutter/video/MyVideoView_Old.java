/*
 * Extends the platform VideoView so playback events and taps reach other views. start and pause
 * report to the listener after the player has acted, and the completion listener set in the
 * constructor reports onEnd. Every report requires handleListener to be true and a listener to be
 * set, so a caller can drive the player without its own listener firing. Each tap on the video is
 * passed on as a click on the dependent view.
 */
package com.dallavan.audiovideocutter.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

/**
 * VideoView that hands taps to a dependent overlay view and reports start, pause and completion
 * to a listener while listener handling is on.
 */
public class MyVideoView_Old extends VideoView {

    private View dependentView;
    private MediaPlaybackListener mediaListener;
    /**
     * Starts true, so reports flow until setHandleListener(false) is called.
     */
    private boolean handleListener = true;

    public MyVideoView_Old(Context context) {
        this(context, null);
    }

    public MyVideoView_Old(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set once here; calling setOnCompletionListener again elsewhere would replace it and
        // onEnd would stop.
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (handleListener && mediaListener != null) {
                    mediaListener.onEnd();
                }
            }
        });
    }

    public void setDependentView(View view) {
        dependentView = view;
    }

    public void setMediaListener(MediaPlaybackListener listener) {
        mediaListener = listener;
    }

    public void setHandleListener(boolean handle) {
        handleListener = handle;
    }

    @Override
    public void start() {
        super.start();
        if (handleListener && mediaListener != null) {
            mediaListener.onStart();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (handleListener && mediaListener != null) {
            // Reports the position in milliseconds at the moment of pausing, not a percentage.
            mediaListener.onProgress(getCurrentPosition());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes the whole gesture so the ACTION_UP arrives; the tap becomes a click.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // The dependent view receives the click after this view's own click handling, and true is
        // returned either way.
        super.performClick();
        if (dependentView != null) {
            dependentView.performClick();
        }
        return true;
    }

    public interface MediaPlaybackListener {
        void onStart();

        void onProgress(long progress);

        void onEnd();
    }
}
