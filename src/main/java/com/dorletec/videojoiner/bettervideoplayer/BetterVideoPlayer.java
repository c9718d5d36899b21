/*
 * Wraps a MediaPlayer in a frame that holds a SurfaceView for the picture and a centered button
 * that plays or pauses. setSource prepares the video asynchronously, and onPrepared reports to the
 * callback. With autoPlay set, onPrepared also starts playback, which keeps the screen on and may
 * hide the button. Pause and completion both go through showStopped, which lets the screen sleep
 * and shows the button again. The callback and the window must be set before a source plays,
 * because these paths call them directly.
 */
package com.dorletec.videojoiner.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Plays a video with MediaPlayer on a SurfaceView, with a play/pause control; a tap on the video
 * shows or hides the control. It reports to the callback that must be set before it is attached.
 */
public class BetterVideoPlayer extends FrameLayout implements View.OnClickListener, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {
    private final MediaPlayer player = new MediaPlayer();
    private final Button control;
    private BetterVideoCallback callback;
    private Window window;
    private boolean autoPlay, hideControlsOnPlay;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        // The surface is child 0 and the button is child 1.
        addView(surface);
        control = new Button(context);
        control.setText("Play");
        control.setOnClickListener(this);
        addView(control, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A tap on the frame itself toggles the button's visibility; see onClick.
        setOnClickListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setHideControlsOnPlay(boolean hideControlsOnPlay) {
        this.hideControlsOnPlay = hideControlsOnPlay;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    /** Prepares the source once the view is attached, when the callback is set. */
    public void setSource(final Uri source) {
        post(new Runnable() {
            @Override
            public void run() {
                // Any exception from setDataSource or prepareAsync goes to callback.onError rather
                // than to the caller.
                try {
                    player.setDataSource(getContext(), source);
                    callback.onPreparing(BetterVideoPlayer.this);
                    player.prepareAsync();
                } catch (Exception e) {
                    callback.onError(BetterVideoPlayer.this, e);
                }
            }
        });
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void pause() {
        player.pause();
        showStopped();
        callback.onPaused(this);
    }

    private void showStopped() {
        // Lets the screen turn off again; setWindow must have been called first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        control.setText("Play");
        showControls(true);
    }

    private void start() {
        player.start();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        control.setText("Pause");
        // With hideControlsOnPlay the button hides as playback starts, and a tap on the video
        // brings it back.
        if (hideControlsOnPlay)
            showControls(false);
        callback.onStarted(this);
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        player.release();
    }

    private void showControls(boolean show) {
        control.setVisibility(show ? VISIBLE : GONE);
        // Every change of the button's visibility is reported, including the hide at start.
        callback.onToggleControls(this, show);
    }

    @Override
    public void onClick(View v) {
        // Taps outside the button toggle its visibility; the button itself pauses when the video
        // is playing and starts it otherwise.
        if (v != control)
            showControls(control.getVisibility() != VISIBLE);
        else if (player.isPlaying())
            pause();
        else
            start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        callback.onPrepared(this);
        // Without autoPlay the video waits for the play button.
        if (autoPlay)
            start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        showStopped();
        callback.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        callback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        callback.onBuffering(percent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player draws only while the surface exists, and the display is dropped when the
        // surface is destroyed.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setDisplay(null);
    }
}
