/*
 * id is a String, like ImageItem.id, so the two can be matched with equals. Nothing here keeps
 * count above zero.
 */
package ph.talrolor.photoslideshowwithmusic.model;

/**
 * How many times the photo with this media-store id is picked.
 */
public class CountedItem {
    public String id;
    public int count;

    public CountedItem(String id, int count) {
        this.id = id;
        this.count = count;
    }
}
