package ph.talrolor.photoslideshowwithmusic.util;

/**
 * VideoPreviewActivity keeps one; its VideoView does the playing, so nothing is asked of it.
 */
public class PlaybackHelper {
}
