/*
 * Plays the intro video from the app's raw resources. When the video completes, it opens
 * QuestionActivity and finishes this screen.
 */
package com.soldazo.armwrestlingtimer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

public class LogoActivity extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo_activity);
        // The URI is built from the package name and the resource id of the intro clip.
        Uri videoUri = Uri.parse("android.resource://com.soldazo.armwrestlingtimer/" + R.raw.intro);
        videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(videoUri);
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                startActivity(new Intent(LogoActivity.this, QuestionActivity.class));
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back during the intro ends the whole process instead of skipping to the menu.
        System.exit(0);
    }
}
