/*
 * Plain holder like MusicItem but without a name. The constructor copies its three arguments and
 * checks nothing.
 */
package ph.talrolor.photoslideshowwithmusic.model;

/**
 * A saved video: its media-store id, file path and duration in milliseconds.
 */
public class VideoItem {
    public String id;
    public String path;
    public long duration;

    public VideoItem(String id, String path, long duration) {
        this.id = id;
        this.path = path;
        this.duration = duration;
    }
}
