package com.dorletec.videojoiner.videoalbum;

import java.io.Serializable;

/**
 * A video of the media store: its _ID, DATA path, TITLE, SIZE, DURATION (ms) and RESOLUTION.
 */
public class VideoData implements Serializable {
    public long Id;
    public String Path, Title, Size, Resolution;
    public int Duration;

    public VideoData(long id, String path, String title, String size, int duration, String resolution) {
        Id = id;
        Path = path;
        Title = title;
        Size = size;
        Duration = duration;
        Resolution = resolution;
    }
}
