/*
 * Builds one ffmpeg command for all the inputs and runs it asynchronously. Reported time becomes a
 * percentage on the progress bar. On the result it either opens the player on the new file or
 * shows a failure toast, and the screen closes in both cases.
 */
package com.dorletec.videojoiner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorletec.videojoiner.videoalbum.VideoData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ffmpeg.FFmpeg;

/**
 * Joins the "videolist" videos in order, each scaled to the "file_reolutions" size (as "640X480"),
 * into a new file in the app's movies folder, then plays it in VideoPlayActivity.
 */
public class ShowVideoProgressActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video_progress);
        final ProgressBar progress = findViewById(R.id.progress);
        final TextView progress_text = findViewById(R.id.progress_text);

        ArrayList<VideoData> videos = (ArrayList<VideoData>) getIntent().getSerializableExtra("videolist");
        // The extra is split on a capital X, so "640X480" gives width "640" and height "480".
        String[] size = getIntent().getStringExtra("file_reolutions").split("X");
        // The millisecond timestamp gives each join its own file name.
        final File output = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "joined_" + System.currentTimeMillis() + ".mp4");

        // Every input is scaled to the size, then pictures and sound are concatenated in order.
        ArrayList<String> args = new ArrayList<String>();
        args.add("-y");
        String scaled = "", concat = "";
        long total = 0;
        for (int i = 0; i < videos.size(); i++) {
            Collections.addAll(args, "-i", videos.get(i).Path);
            // For two inputs at 640X480 the loop builds
            // [0:v]scale=640:480,setsar=1[v0];[1:v]scale=640:480,setsar=1[v1]; and
            // [v0][0:a][v1][1:a]. The concat filter therefore gets segments of one size with
            // square pixels, and every input must carry an audio stream.
            scaled += "[" + i + ":v]scale=" + size[0] + ":" + size[1] + ",setsar=1[v" + i + "];";
            concat += "[v" + i + "][" + i + ":a]";
            // The summed durations, in milliseconds, are the scale for the progress percentage.
            total += videos.get(i).Duration;
        }
        Collections.addAll(args, "-filter_complex", scaled + concat + "concat=n=" + videos.size() + ":v=1:a=1[v][a]",
                "-map", "[v]", "-map", "[a]", output.getPath());

        // This is at least 1, so the percentage never divides by zero when every duration is 0.
        final long totalDuration = Math.max(1, total);
        FFmpeg.executeAsync(args.toArray(new String[0]), new FFmpeg.ExecuteCallback() {
            @Override
            public void onProgress(final long timeMillis) {
                // Views are updated on the UI thread, whichever thread reports the progress.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The value is capped at 100: 1500 ms into a 2000 ms total gives 75, and
                        // any time past the total stays at 100.
                        int percent = (int) Math.min(100, timeMillis * 100 / totalDuration);
                        progress.setProgress(percent);
                        progress_text.setText(percent + " %");
                    }
                });
            }

            @Override
            public void onResult(final int returnCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Return code 0 is success; any other code shows join_failed and starts no
                        // player.
                        if (returnCode == 0)
                            startActivity(new Intent(ShowVideoProgressActivity.this, VideoPlayActivity.class).putExtra("path", output.getPath()));
                        else
                            AppApplication.showMessage(ShowVideoProgressActivity.this, getResources().getString(R.string.join_failed));
                        finish();
                    }
                });
            }
        });
    }
}
