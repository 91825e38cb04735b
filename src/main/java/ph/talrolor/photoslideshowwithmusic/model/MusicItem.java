/*
 * Plain holder with public fields. The constructor copies duration, a long, as given, with no
 * check for zero or a negative length.
 */
package ph.talrolor.photoslideshowwithmusic.model;

/**
 * A track: its media-store id, display name, file path and duration in milliseconds.
 */
public class MusicItem {
    public String id;
    public String name;
    public String path;
    public long duration;

    public MusicItem(String id, String name, String path, long duration) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.duration = duration;
    }
}
