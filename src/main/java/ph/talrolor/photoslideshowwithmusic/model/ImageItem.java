/*
 * Plain holder. Its two public fields are set by the constructor, which checks nothing.
 */
package ph.talrolor.photoslideshowwithmusic.model;

/**
 * A picture: its media-store id and its file path.
 */
public class ImageItem {
    public String id;
    public String path;

    public ImageItem(String id, String path) {
        this.id = id;
        this.path = path;
    }
}
