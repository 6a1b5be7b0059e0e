/*
 * Plays a looping video on a SurfaceView, opening the MediaPlayer only once both a URI is set and
 * the surface exists, in whichever order they arrive. Preparation is asynchronous, with a
 * VideoPreparedListener registered on each new player. startPlayback starts at once only when
 * prepared is set; otherwise it records playWhenReady. stopPlayback stops and releases the player,
 * and a new one is opened only when the surface is created again or a new video is set.
 */
package com.motorola.audiomonitor.uis;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Displays a surface for playing a looping video.
 */
public class MediaView extends SurfaceView {
    private static final String TAG = "AMonitor." + MediaView.class.getSimpleName();

    // settable by the client
    private Uri videoUri;
    private int audioStreamType = AudioManager.STREAM_MUSIC;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; openVideo returns early while it is
     * null.
     */
    SurfaceHolder surfaceHolder = null;
    MediaPlayer mediaPlayer = null;
    /**
     * prepared is reset to false for every new player; startPlayback reads it together with
     * mediaPlayer.
     */
    boolean prepared;
    boolean playWhenReady;

    private MediaPlayer.OnPreparedListener preparedListener
            = new VideoPreparedListener(this);

    public MediaView(Context context) {
        super(context);
        initSurface();
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurface();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initSurface() {
        getHolder().addCallback(surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * @param video the URI of the video.
     */
    private void setVideoURI(Uri video) {
        videoUri = video;
        // Any earlier pending start request is dropped when a new video is set.
        playWhenReady = false;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setVideo(Uri video, int streamType) {
        // The stream type must be set before setVideoURI, because openVideo applies it to the new
        // player.
        audioStreamType = streamType;
        setVideoURI(video);
    }

    public void startPlayback() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            playWhenReady = false;
        } else {
            playWhenReady = true;
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            // Afterwards mediaPlayer is null, so a later startPlayback only sets playWhenReady
            // until openVideo runs again.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    final void openVideo() {
        // Returns quietly when either input is missing; surfaceCreated calls this again once the
        // surface exists.
        if (videoUri == null || surfaceHolder == null) {
            // not ready for playback just yet, will try again later
            return;
        }

        // Any previous player is released first, so only one player is attached to the surface.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        try {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnPreparedListener(preparedListener);
            // prepared is cleared before prepareAsync, so startPlayback cannot start a player that
            // is still preparing.
            prepared = false;

            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(getContext(), videoUri);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(audioStreamType);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            mediaPlayer.prepareAsync();
        } catch (IOException ex) {
            Log.w(TAG, "Unable to open content: " + videoUri, ex);
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + videoUri, ex);
        }
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            openVideo();
        }

        // The player is not released here; openVideo releases it the next time the surface is
        // created.
        public void surfaceDestroyed(SurfaceHolder holder) {
            // after we return from this we can't use the surface any more
            surfaceHolder = null;
        }
    };
}
