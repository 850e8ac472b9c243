/*
 * Plays a full-screen intro video from a raw resource and then opens AnaAktivite with NEW_TASK and
 * CLEAR_TASK, which leaves no way back to the intro. Three paths lead to the main screen: the
 * video completing, a touch on the video, or an exception during setup. Video volume follows the
 * ringer volume. onPause stores the playback position and onResume seeks back to it.
 */
package com.braderen.ferhat.baglamasazv1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class Giris extends AppCompatActivity {
    VideoView videoView;
    /**
     * Playback position in milliseconds, written in onPause and read in onResume.
     */
    int savedPosition;

    /**
     * The isFinishing check stops completion from starting a second main screen after a touch has
     * already finished this activity.
     */
    private void goToMainActivity() {
        Intent theIntent = new Intent(this, AnaAktivite.class);
        theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!isFinishing()) {
            startActivity(theIntent);
            finish();
        }
    }

    /**
     * Used by both the touch and the exception paths; it has no isFinishing check, and playback
     * stops only after finish is called.
     */
    private void skipVideoToMain() {
        Intent theIntent = new Intent(this, AnaAktivite.class);
        theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(theIntent);
        finish();
        if (videoView.isPlaying())
            videoView.stopPlayback();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_giris);
        try {
            videoView = (VideoView) findViewById(R.id.videoView);
            // Puts the video surface above the window so it is not drawn behind the layout.
            videoView.setZOrderOnTop(true);
            MediaController mediaController = new MediaController(this);
            // The controller is attached but hidden, so no playback controls appear.
            mediaController.setVisibility(View.GONE);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);

            final AudioManager audioManager =
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            Uri videoURI = Uri.parse("android.resource://" +
                    getPackageName() + "/" + R.raw.giris_video);

            videoView.setVideoURI(videoURI);

            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN skips to the main screen; other touch actions are ignored.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            skipVideoToMain();
                            break;
                    }
                    return false;
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    assert audioManager != null;
                    // The ringer stream volume, as a share of its maximum, drives the video volume.
                    // A ringer volume of 0 makes the intro silent.
                    float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_RING)
                            / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                    // The float cast keeps the division from becoming integer division; for
                    // example, a ringer level of 5 out of a maximum of 7 gives about 0.71 for both
                    // channels.
                    mediaPlayer.setVolume(volume, volume);
                    videoView.start();
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    goToMainActivity();
                }
            });

        } catch (Exception ex) {
            skipVideoToMain();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        savedPosition = videoView.getCurrentPosition();
        if (videoView.isPlaying())
            videoView.pause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Resumes at the saved position; on the first resume savedPosition is still 0, so
            // playback starts from the beginning.
            videoView.seekTo(savedPosition);
            videoView.start();
        }

    }
}
