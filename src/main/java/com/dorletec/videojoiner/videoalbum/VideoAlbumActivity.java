/*
 * Queries the media store for each video's id, file path and title, and shows them through a
 * cursor adapter that loads thumbnails from the file paths. The tapped row's path is returned as
 * the activity result before the screen finishes.
 */
package com.dorletec.videojoiner.videoalbum;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.dorletec.videojoiner.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Lists the device's videos; the one tapped goes back to the caller as "videopath".
 */
public class VideoAlbumActivity extends AppCompatActivity {
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        // _ID is in the projection because a cursor adapter needs that column.
        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE}, null, null, null);
        list.setAdapter(new SimpleCursorAdapter(this, R.layout.video_album_item, cursor,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE}, new int[]{R.id.thumbnail, R.id.title}, 0) {
            // The DATA column is bound to the thumbnail view, so the value arriving here is the
            // file path.
            @Override
            public void setViewImage(ImageView v, String path) {
                ImageLoader.getInstance().displayImage("file://" + path, v);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cursor.moveToPosition(position);
                // Column 1 is DATA in the projection above.
                setResult(RESULT_OK, new Intent().putExtra("videopath", cursor.getString(1)));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor stays open while the list shows it and is closed only here.
        cursor.close();
    }
}
