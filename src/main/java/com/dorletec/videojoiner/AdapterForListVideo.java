/*
 * Binds a list of VideoData to rows of the video_list_item layout and lets the owner reorder that
 * list in place. The adapter keeps the list by reference, so getItem, removeItem and addItem read
 * and change the caller's own list. A drag listener can call removeItem and then addItem to move a
 * row. setList swaps in another list and redraws every row.
 */
package com.dorletec.videojoiner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorletec.videojoiner.videoalbum.VideoData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the videos to join: thumbnail, title, duration and the drag handle R.id.reorder.
 */
public class AdapterForListVideo extends RecyclerView.Adapter<AdapterForListVideo.ViewHolder> {
    private Context context;
    private ArrayList<VideoData> list;
    private ImageLoader imgLoader;

    public AdapterForListVideo(Context context, ArrayList<VideoData> list, ImageLoader imgLoader) {
        this.context = context;
        this.list = list;
        this.imgLoader = imgLoader;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoData video = list.get(position);
        holder.title.setText(video.Title);
        // Duration is in milliseconds: minutes are whole multiples of 60000 and seconds are the
        // remainder, so 125000 gives 125000 / 60000 = 2 and 125 % 60 = 5, shown as 2:05.
        holder.duration.setText(String.format(Locale.US, "%d:%02d", video.Duration / 60000, video.Duration / 1000 % 60));
        imgLoader.displayImage("file://" + video.Path, holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public VideoData getItem(int position) {
        return list.get(position);
    }

    /**
     * Only the list changes here; the RecyclerView shows the change once the adapter is notified,
     * as setList does.
     */
    public void removeItem(int position) {
        list.remove(position);
    }

    public void addItem(int position, VideoData item) {
        list.add(position, item);
    }

    public void setList(ArrayList<VideoData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title, duration;

        ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            title = view.findViewById(R.id.title);
            duration = view.findViewById(R.id.duration);
        }
    }
}
