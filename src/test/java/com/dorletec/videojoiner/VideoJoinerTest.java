/*
 * Drives the join screen under Robolectric: picking videos through the album screen, reordering
 * rows by their handles, choosing a size, running the real join, and playing and sharing the
 * result. Clips are made with the ffmpeg command-line tool and checked with ffprobe, so both must
 * be on the path. Each picked video is first inserted into the media store and its file is copied
 * to the path the store gives. It is then chosen in a VideoAlbumActivity whose result is fed back
 * to the join screen.
 */
package com.dorletec.videojoiner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Video.Media;
import android.view.*;
import android.widget.*;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorletec.videojoiner.bettervideoplayer.BetterVideoPlayer;
import com.dorletec.videojoiner.videoalbum.VideoAlbumActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoJoinerTest {
    private VideoJoinerActivity activity;
    private RecyclerView rows;

    @Before
    public void openJoinScreen() {
        // Clears the shared interstitial instance so ad state does not carry over between tests.
        InterstitialUtils.mInterstitialUtils = null;
        activity = Robolectric.buildActivity(VideoJoinerActivity.class).setup().get();
        rows = activity.findViewById(R.id.song_recycler);
    }

    private static File clip(String size) throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        // Makes a one-second test pattern at the given size with a sine tone, so each clip has
        // both the video and the audio stream that the join filter needs; the exit code must be 0.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=" + size,
                "-f", "lavfi", "-i", "sine=duration=1", "-shortest", file.getPath()).start().waitFor());
        return file;
    }

    private void addAndPick(String title, File clip) throws Exception {
        ContentValues values = new ContentValues();
        values.put(Media.DISPLAY_NAME, title + ".mp4");
        values.put(Media.RELATIVE_PATH, "Movies/");
        values.put(Media.MIME_TYPE, "video/mp4");
        values.put(Media.TITLE, title);
        values.put(Media.DURATION, 1000);
        values.put(Media.RESOLUTION, "160x120");
        Uri row = activity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        // The store assigns the DATA path for the new row, and the clip is copied there so the
        // album's path points to a real file.
        try (Cursor cursor = activity.getContentResolver().query(row, new String[]{Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File data = new File(cursor.getString(0));
            data.getParentFile().mkdirs();
            Files.copy(clip.toPath(), data.toPath());
        }
        pick(title);
    }

    private void pick(String title) {
        activity.findViewById(R.id.add_audio).performClick();
        // The add card starts the album for a result, and that intent is taken back to build the
        // album activity.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        VideoAlbumActivity album = Robolectric.buildActivity(VideoAlbumActivity.class, picker).setup().get();
        ListView list = (ListView) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++)
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString()))
                list.performItemClick(list.getChildAt(i), i, 0);
        // The album's result is delivered to the join screen as if returned, and idling the looper
        // runs the posted work.
        shadowOf(activity).receiveResult(picker, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title(int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void joinScreenOpens() {
        assertTrue(activity.findViewById(R.id.top_bar_back_button) instanceof FrameLayout);
        assertTrue(activity.findViewById(R.id.top_bar_next_button) instanceof FrameLayout);
        assertTrue(activity.findViewById(R.id.add_audio) instanceof CardView);
        assertEquals(0, rows.getAdapter().getItemCount());
        // Exactly one banner view is added to the banner container.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ll_banner_adview)).getChildCount());
    }

    @Test
    public void interstitialShowsOncePerIntervalAndCallerAlwaysGoesOn() {
        InterstitialUtils ads = InterstitialUtils.InterstitialKey(activity);
        final int[] closed = {0};
        InterstitialUtils.AdsCallback callback = () -> closed[0]++;
        // closed counts the callback runs; this call finds no ad, loads one, and still calls back
        // (1).
        ads.Installation(activity, callback, false);
        assertNotNull("none ready: one loads", ads.mInterstitialAd);
        // The loaded ad shows and is cleared (2).
        ads.Installation(activity, callback, false);
        assertNull("shown", ads.mInterstitialAd);
        ads.InterstitialAdsLoad(activity, InterstitialUtils.mInterstitialKey);
        // A fresh ad is loaded, but the last show was within the interval, so it stays (3).
        ads.Installation(activity, callback, false);
        assertNotNull("not within the interval", ads.mInterstitialAd);
        // Moving the load time back by one interval lets the next call show the ad (4), with the
        // callback run on every call.
        InterstitialUtils.mAdsLoadTime -= InterstitialUtils.Interstitial_interval;
        ads.Installation(activity, callback, false);
        assertNull(ads.mInterstitialAd);
        assertEquals(4, closed[0]);
    }

    @Test
    public void pickedVideosBecomeRowsOncePerTitle() throws Exception {
        File clip = clip("160x120");
        addAndPick("first", clip);
        addAndPick("second", clip);
        // Picking a title that is already in the list shows a toast and adds no row.
        pick("first");
        assertEquals(activity.getString(R.string.already_added_video), ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("first", title(0));
        assertEquals("second", title(1));
    }

    private void drag(View from, View to) {
        // Starts at the view's horizontal center, 5 px below its top offset by its parent's y, and
        // ends 5 px below the target row's top.
        float x = from.getX() + from.getWidth() / 2f, y = ((View) from.getParent()).getY() + from.getY() + 5, endY = to.getY() + 5;
        // One DOWN, one MOVE and one UP at the same x go through the RecyclerView's touch
        // handling.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, action == MotionEvent.ACTION_DOWN ? y : endY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggingARowsHandleOverAnotherReorders() throws Exception {
        File clip = clip("160x120");
        for (String title : new String[]{"A", "B", "C"})
            addAndPick(title, clip);
        // The title is not the handle, so no drag starts.
        drag(rows.getChildAt(0).findViewById(R.id.title), rows.getChildAt(2));
        assertEquals("only the handle drags", "A", title(0));
        // Dragging row 0 by its handle to row 2 moves A to the end, giving B, C, A, and the
        // activity's joinlist follows the same order.
        drag(rows.getChildAt(0).findViewById(R.id.reorder), rows.getChildAt(2));
        assertEquals("B", title(0));
        assertEquals("C", title(1));
        assertEquals("A", title(2));
        assertEquals("A", activity.joinlist.get(2).Title);
    }

    private Intent join(int size) {
        activity.findViewById(R.id.top_bar_next_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // -2 cancels, -1 keeps the spinner's default, and any other value selects that spinner
        // index.
        if (size >= 0)
            ((Spinner) dialog.findViewById(R.id.resolution_spinner)).setSelection(size);
        dialog.findViewById(size == -2 ? R.id.cancel_image : R.id.ok_text).performClick();
        assertFalse(dialog.isShowing());
        // This is null when nothing was started, as after a cancel.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void nextNeedsTwoVideosThenJoinsAtTheChosenSize() throws Exception {
        File clip = clip("160x120");
        addAndPick("one", clip);
        activity.findViewById(R.id.top_bar_next_button).performClick();
        // With only one video, Next shows a toast and opens no dialog.
        assertEquals(activity.getString(R.string.min_song_alert), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        addAndPick("two", clip);
        assertNull("cancel", join(-2));
        Intent join = join(-1);
        assertEquals(ShowVideoProgressActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("640X480", join.getStringExtra("file_reolutions"));
        assertEquals(2, ((ArrayList<?>) join.getSerializableExtra("videolist")).size());
        // Spinner index 5 is 1920X1080, while the default is 640X480.
        assertEquals("1920X1080", join(5).getStringExtra("file_reolutions"));
    }

    private ShowVideoProgressActivity runJoin(Intent join) throws Exception {
        ShowVideoProgressActivity progress = Robolectric.buildActivity(ShowVideoProgressActivity.class, join).setup().get();
        // Waits for the join for up to 1200 rounds of 50 ms, about 60 s; idling the main looper
        // runs the posted progress and result work.
        for (int i = 0; i < 1200 && !progress.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return progress;
    }

    @Test
    public void joinsInOrderAtTheChosenSizeThenPlaysOrSaysItFailed() throws Exception {
        addAndPick("big", clip("320x240"));
        addAndPick("small", clip("160x120"));
        ShowVideoProgressActivity progress = runJoin(join(-1));
        // The last progress must be within 10 of 100.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress(), 10);
        Intent play = shadowOf(progress).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "csv=p=0", play.getStringExtra("path")).start();
        // The csv output gives "640,480" for the stream and then the duration, split on
        // whitespace.
        String[] probed = new String(ffprobe.getInputStream().readAllBytes()).trim().split("\\s+");
        assertEquals("640,480", probed[0]);
        // Two one-second clips give about 2 s, and the 320x240 clip was scaled to 640,480 like the
        // other one.
        assertEquals(2.0, Double.parseDouble(probed[1]), 0.1);

        // An empty file named .mp4 makes ffmpeg fail, so no player starts and join_failed is
        // shown.
        addAndPick("not a video", File.createTempFile("text", ".mp4"));
        assertNull(shadowOf(runJoin(join(-1))).getNextStartedActivity());
        assertEquals(activity.getString(R.string.join_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playsPausesAndShares() throws Exception {
        File video = new File(activity.getExternalFilesDir("Movies"), "joined.mp4");
        Files.copy(clip("160x120").toPath(), video.toPath());
        // Registers a 1000 ms duration with no preparing delay, so the shadowed MediaPlayer can
        // prepare this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(video)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(activity, VideoPlayActivity.class).putExtra("path", video.getPath())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BetterVideoPlayer player = screen.get().findViewById(R.id.bvp);
        View playPause = player.getChildAt(1);
        assertTrue(player.isPlaying());
        assertEquals("controls hide while playing", View.GONE, playPause.getVisibility());
        // A tap on the player frame shows the hidden button, so it can be clicked.
        player.performClick();
        playPause.performClick();
        assertFalse(player.isPlaying());
        playPause.performClick();
        assertTrue(player.isPlaying());
        screen.pause();
        assertFalse(player.isPlaying());

        screen.get().findViewById(R.id.top_bar_share_button).performClick();
        // Sharing starts a chooser, and the send intent is inside its EXTRA_INTENT.
        Intent share = shadowOf(screen.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        // The file in the app's movies folder is shared as a content URI under the provider
        // authority.
        assertEquals("content://com.dorletec.videojoiner.provider/movies/joined.mp4", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals(Helper.share_string + " " + Helper.package_name, share.getStringExtra(Intent.EXTRA_TEXT));
        screen.destroy();
    }
}
