/*
 * Every member is static, so state set on one screen is read by the next with no handoff, and it
 * lasts until the process ends. The size helpers read the system display metrics, so they give the
 * same answer for every screen and need no Context.
 */
package ph.talrolor.photoslideshowwithmusic.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.model.CountedItem;
import ph.talrolor.photoslideshowwithmusic.model.ImageItem;
import ph.talrolor.photoslideshowwithmusic.model.MusicItem;

/**
 * State that the screens share for the life of the process.
 */
public class AppState {

    /** The picks, in their arranged order; in the slide maker, its slides. */
    public static ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /** How many times each photo is picked. */
    public static ArrayList<CountedItem> selectionCounts = new ArrayList<>();
    public static ArrayList<ImageItem> tempImages = new ArrayList<>();
    public static ArrayList<MusicItem> selectedMusic = new ArrayList<>();
    /** The slide that the slide maker showed when Edit was pressed. */
    public static int lastSlidePosition = 0;
    /** The video that the slide maker saves. */
    public static String videoPath;
    /** The app folder, {@code <external storage>/Photo Slideshow With Music}. */
    public static String storagePath;

    /**
     * Ads load from the network, so they show only while the device has a connection.
     */
    public static boolean isAdEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is up, and that case gives false.
        return network != null && network.isConnected();
    }

    public static int getScreenWidth() {
        // The width in the current orientation, so rotating the screen changes the frame size.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The side of the square slide area, the screen's width: ffmpeg lays frame.png over it at 0:0. */
    public static int getFrameSize() {
        // On a screen 1080 pixels wide, slides are 1080 by 1080.
        return getScreenWidth();
    }

    /** The side of the square video area, the same as the slide area. */
    public static int getSquareSize() {
        return getFrameSize();
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
