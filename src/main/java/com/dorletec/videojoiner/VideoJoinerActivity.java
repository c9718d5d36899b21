/*
 * Lets the user collect videos from the device's media store, reorder them by dragging, and send
 * them with a chosen output resolution to the progress screen. Picking a video goes through an
 * interstitial ad callback, then the album screen, and comes back through onActivityResult, which
 * looks the path up in MediaStore and appends a VideoData to joinlist. The shared cursor field
 * holds the looked-up row while isVideoAlreadyAdded reads its title, so the duplicate check must
 * run after moveToFirst and before close. The resolution lists are rebuilt each time the name
 * dialog opens, and the chosen size is read only when the ad closes.
 */
package com.dorletec.videojoiner;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorletec.videojoiner.videoalbum.VideoAlbumActivity;
import com.dorletec.videojoiner.videoalbum.VideoData;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class VideoJoinerActivity extends AppCompatActivity {

    CardView add_audio;
    RecyclerView song_recycler;
    Cursor cursor;
    /**
     * Ordered videos to join; handed whole to the progress screen as the "videolist" extra.
     */
    ArrayList<VideoData> joinlist;
    AdapterForListVideo adapter;
    ImageLoader imgLoader;
    Intent JoinPreview;
    /**
     * Parallel lists filled by setupResolutionSpinner: index i of the labels describes index i of
     * the sizes.
     */
    ArrayList<String>resolutionLabels,resolutionSizes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_join);
        LinearLayout banner_container = findViewById(R.id.ll_banner_adview);
        BannerAds.BannerKey().Installation(this,banner_container);

        findViewById(R.id.top_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoJoinerActivity.this.onBackPressed();
            }
        });

        findViewById(R.id.top_bar_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A join needs at least two videos, so with zero or one the user only sees a
                // message.
                if (joinlist.size()<2){
                    AppApplication.showMessage(VideoJoinerActivity.this,getResources().getString(R.string.min_song_alert));
                }
                else{
                    final Dialog addDialog = new Dialog(VideoJoinerActivity.this, R.style.NewDialog);
                    addDialog.setContentView(R.layout.dialog_enter_file_name);
                    // Touching outside the dialog does not close it; the cancel image does.
                    addDialog.setCanceledOnTouchOutside(false);
                    addDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    TextView dialog_ok_btn=addDialog.findViewById(R.id.ok_text);
                    ImageView  dialog_cancel_button=addDialog.findViewById(R.id.cancel_image);

                    dialog_cancel_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            addDialog.dismiss();
                        }
                    });

                    LinearLayout resolution_linear=addDialog.findViewById(R.id.resolution_linear);
                    resolution_linear.setVisibility(View.VISIBLE);
                    final Spinner spinner=addDialog.findViewById(R.id.resolution_spinner);
                    setupResolutionSpinner(spinner);
                    ImageView convert_image=addDialog.findViewById(R.id.convert_image);
                    convert_image.setImageResource(R.drawable.ic_join);
                    // The spinner is final so the ad callback can read its position after the
                    // dialog is dismissed; the size sent is the one selected when OK was tapped,
                    // since the dialog can no longer change.
                    dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addDialog.dismiss();

                            InterstitialUtils.InterstitialKey(VideoJoinerActivity.this).Installation(
                                    VideoJoinerActivity.this,
                                    new InterstitialUtils.AdsCallback() {
                                        @Override
                                        public void onAdClosed() {

                                            Intent progressActivity = new Intent(VideoJoinerActivity.this, ShowVideoProgressActivity.class);
                                            progressActivity.putExtra("videolist", joinlist);
                                            // Default selection index 3 sends "640X480"; the label
                                            // list is only for display.
                                            progressActivity.putExtra("file_reolutions", resolutionSizes.get(spinner.getSelectedItemPosition()));

                                            startActivity(progressActivity);
                                        }
                                    }
                                    ,true);


                        }
                    });

                    addDialog.show();
                }

            }
        });

        // Must run before the adapter is built at the end of onCreate, because the adapter
        // receives imgLoader and would otherwise get null.
        initImageLoader();

        add_audio=findViewById(R.id.add_audio);
        add_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InterstitialUtils.InterstitialKey(VideoJoinerActivity.this).Installation(
                        VideoJoinerActivity.this,
                        new InterstitialUtils.AdsCallback() {
                            @Override
                            public void onAdClosed() {
                                Intent intent = new Intent(VideoJoinerActivity.this, VideoAlbumActivity.class);
                                // Request code 1 is the one onActivityResult checks for.
                                startActivityForResult(intent,1);

                            }
                        }
                        ,true);


            }
        });

        // set up RecyclerView
        song_recycler = this.findViewById(R.id.song_recycler);

        joinlist=new ArrayList<VideoData>();

        song_recycler.setLayoutManager(new LinearLayoutManager(this));
        song_recycler.setHasFixedSize(true);

        // drag & drop manager
        DragSortRecycler dragSortRecycler = new DragSortRecycler();
        dragSortRecycler.setViewHandleId(R.id.reorder);

        dragSortRecycler.setOnItemMovedListener(new DragSortRecycler.OnItemMovedListener() {
            @Override
            public void onItemMoved(int from, int to) {
                	// Takes the item out and reinserts it at the target index, e.g. [A,B,C] moved
                	// from 0 to 2: removing A gives [B,C], inserting at 2 gives [B,C,A].
                	VideoData item=adapter.getItem(from);

                    adapter.removeItem(from);

                    adapter.addItem(to,item);

                    // Refreshes every row, not only the two moved positions.
                    adapter.notifyDataSetChanged();
            }
        });

        // The same drag helper acts as decoration, touch listener and scroll listener; all three
        // must be registered for dragging by the reorder handle to work.
        song_recycler.addItemDecoration(dragSortRecycler);
        song_recycler.addOnItemTouchListener(dragSortRecycler);
        song_recycler.addOnScrollListener(dragSortRecycler.getScrollListener());

        adapter = new AdapterForListVideo(VideoJoinerActivity.this,joinlist,imgLoader);
        song_recycler.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Configures the global ImageLoader singleton once per onCreate, caching thumbnails in memory
     * and on disk, decoding as RGB_565 and fading them in over 400 ms.
     */
    private void initImageLoader() {
        // ImageLoader configuration
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(options).build();
        imgLoader = ImageLoader.getInstance();
        imgLoader.init(config);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the album screen that ended with RESULT_OK are handled; cancellations
        // and missing extras are ignored.
        if ((requestCode == 1 ) && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {

                // Wraps the returned path in SQL LIKE wildcards, so "/x/a.mp4" becomes
                // "%/x/a.mp4%" and matches any DATA value containing it.
                String VideoPath="%"+bundle.getString("videopath")+"%";

                    // Column order matters: the VideoData constructor reads them by index 0 to 5
                    // in this order.
                    String[] projection = {MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.TITLE,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.RESOLUTION};
                    String select = MediaStore.Video.Media.DATA + " like?";
                     cursor = VideoJoinerActivity.this.getContentResolver().query(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, select,
                                        new String[]{VideoPath}, " _id DESC");
                        if (cursor.getCount() > 0) {
                        cursor.moveToFirst();

                            // The check compares titles, so a different file with the same title
                            // is also reported as already added.
                            if (isVideoAlreadyAdded(joinlist)){
                                AppApplication.showMessage(VideoJoinerActivity.this,getResources().getString(R.string.already_added_video));
                            }

                            else{
                                joinlist.add(new VideoData(cursor.getLong(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getInt(4),cursor.getString(5)));
                                adapter.setList(joinlist);

                            }
                        }
                        // Closed after the duplicate check because isVideoAlreadyAdded reads this
                        // same cursor field.
                        cursor.close();


                }
            }
        }
    }

    // compares the titles in the list with the title of the current cursor row
    private boolean isVideoAlreadyAdded(ArrayList<VideoData> data){
        // Any exception during the scan ends it and the method returns false, so the video is then
        // treated as new.
        try{
            // Returns true on the first list entry whose Title equals column 2 (TITLE) of the
            // cursor's current row; an empty list returns false.
            for (int i=0;i<data.size();i++){

                if (data.get(i).Title.equals(cursor.getString(2))){
                    return true;
        }
            }

        }catch (Exception e){}
            return false;
        }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows each resolution as its label plus its size in parentheses, for both the closed spinner
     * and its dropdown.
     */
    public class ResolutionSpinnerAdapter extends ArrayAdapter<String> {
        private Context context;
        ArrayList<String> resolutionLabels,resolutionSizes;
        public ResolutionSpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> _resolutionLabels, ArrayList<String> _resolutionSizes) {
            super(context, textViewResourceId, _resolutionLabels);
            this.resolutionLabels=_resolutionLabels;
            this.resolutionSizes=_resolutionSizes;
            this.context = context;
        }

        /**
         * Inflates a new row every call without reusing convertView; for position 3 it shows
         * "480P" and "(640X480)".
         */
        public View buildItemView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.spinner_list_item, parent, false);

            ((TextView)view.findViewById(R.id.resolution_text)).setText(resolutionLabels.get(position));
            ((TextView)view.findViewById(R.id.resolution_dp_text)).setText("("+resolutionSizes.get(position)+")");
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return buildItemView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildItemView(position, convertView, parent);
        }
    }

    /**
     * Replaces both field lists on every call, so the ad callback always reads the lists of the
     * dialog opened last.
     */
    private void setupResolutionSpinner(Spinner spinner){
        resolutionLabels=new ArrayList<String>();
        resolutionSizes=new ArrayList<String>();
        resolutionLabels.add("240P");
        resolutionLabels.add("320P");
        resolutionLabels.add("360P");
        resolutionLabels.add("480P");
        resolutionLabels.add("720P");
        resolutionLabels.add("1080P");
        resolutionSizes.add("426X240");
        resolutionSizes.add("480X320");
        resolutionSizes.add("480X360");
        resolutionSizes.add("640X480");
        resolutionSizes.add("1280X720");
        resolutionSizes.add("1920X1080");
        spinner.setAdapter(new ResolutionSpinnerAdapter(VideoJoinerActivity.this, R.layout.spinner_list_item, resolutionLabels,resolutionSizes));
        spinner.setSelection(3);
    }
}
