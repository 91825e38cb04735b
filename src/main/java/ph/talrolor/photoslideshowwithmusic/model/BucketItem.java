/*
 * Plain holder with public, mutable fields. The constructor copies its two arguments and checks
 * nothing.
 */
package ph.talrolor.photoslideshowwithmusic.model;

/**
 * A media-store bucket (album): its id and its folder name.
 */
public class BucketItem {
    public int id;
    public String name;

    public BucketItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
