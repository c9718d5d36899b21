/*
 * Plays the video file whose path comes in the "path" extra, auto-starting it in a
 * BetterVideoPlayer and offering a share button. Sharing builds a stream URI that depends on the
 * API level and opens a system chooser. The player is paused when the activity pauses and stopped,
 * reset and released when it is destroyed.
 */
package com.dorletec.videojoiner;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dorletec.videojoiner.bettervideoplayer.BetterVideoCallback;
import com.dorletec.videojoiner.bettervideoplayer.BetterVideoPlayer;

import java.io.File;

public class VideoPlayActivity extends AppCompatActivity {

    private BetterVideoPlayer bvp;
    /**
     * Set from the "path" extra in onCreate; a null path would make the File constructors below
     * throw.
     */
    public String videopath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_videoplayactivity);

        LinearLayout banner_container = findViewById(R.id.ll_banner_adview);
        BannerAds.BannerKey().Installation(this,banner_container);

        videopath = getIntent().getStringExtra("path");
        findViewById(R.id.top_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPlayActivity.this.onBackPressed();
            }
        });

        findViewById(R.id.top_bar_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Clears the static app-open ad fields before leaving for the share chooser.
                    AppOpenManager.appOpenAd=null;
                    AppOpenManager.isShowingAd=false;
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    // Below API 24 a plain file URI is used; from 24 on, file URIs passed to other
                    // apps are rejected, so a FileProvider content URI under the given authority
                    // is used instead.
                    share.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT < 24 ? Uri.fromFile(new File(videopath)) :  FileProvider.getUriForFile(VideoPlayActivity.this, "com.dorletec.videojoiner.provider", new File(videopath)));
                    share.putExtra(Intent.EXTRA_TEXT, Helper.share_string + " " + Helper.package_name);
                    VideoPlayActivity.this.startActivity(Intent.createChooser(share, "Share"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Playback itself uses a file URI, since the player reads the file within this app.
        Uri uri = Uri.fromFile(new File(videopath));
        bvp = findViewById(R.id.bvp);
        bvp.setAutoPlay(true);
        bvp.setSource(uri);
        bvp.setHideControlsOnPlay(true);
        bvp.setWindow(getWindow());
        // Every callback is empty; the player's own defaults handle each state.
        bvp.setCallback(new BetterVideoCallback() {
            @Override
            public void onStarted(BetterVideoPlayer player) {
            }

            @Override
            public void onPaused(BetterVideoPlayer player) {
            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {
            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {
            }


            @Override
            public void onBuffering(int percent) {
            }


            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {
            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only if playing, so a stopped or not yet prepared player is left alone.
        if (bvp.isPlaying()) {
            bvp.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Releases the player before super.onDestroy, stopping and resetting it first.
        bvp.stop();
        bvp.reset();
        bvp.release();
        super.onDestroy();
    }


}
