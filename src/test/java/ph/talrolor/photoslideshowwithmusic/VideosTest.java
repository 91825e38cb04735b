/*
 * Robolectric tests of the My Creations list and the video preview, run against video files that
 * setUp places on external storage through Device. Each test reaches its screen the way a user
 * would. myCreations presses the home screen's button and takes the MyVideoListActivity that press
 * started, and preview goes on from there by clicking the first row and readying its VideoView.
 * The helpers row and shows read the list's rows and the colour of their pictures. noNetwork
 * clears the active network before a screen opens, and only the two files in the app's folder are
 * expected in the list, not the one under Movies.
 */
package ph.talrolor.photoslideshowwithmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** My creations and the video preview, over videos made by ffmpeg on external storage. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    /**
     * Made afresh before each test; the tests assert that newer sorts ahead of older in the list
     * and that newer runs about 3 seconds.
     */
    File older, newer;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        older = Device.video("Photo Slideshow With Music/older.mp4", Color.RED, 2, 1000);
        newer = Device.video("Photo Slideshow With Music/newer.mp4", Color.GREEN, 3, 2000);
        // Lies outside the app's folder, so it must stay out of My Creations; the list test
        // expects only newer and older, and never this blue.
        Device.video("Movies/other.mp4", Color.BLUE, 2, 3000);
    }

    /**
     * The list test calls this and counts two rows for two videos, while the ad-slot test leaves
     * the network on and counts six rows for five videos.
     */
    static void noNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static MyVideoListActivity myCreations() {
        // Device.next then takes the activity that this press started.
        Device.start().findViewById(R.id.btnMycreation).performClick();
        MyVideoListActivity list = Device.next(MyVideoListActivity.class);
        // row depends on this pause, because findViewHolderForAdapterPosition gives null for a row
        // that has not been laid out yet.
        Device.idle(100);
        return list;
    }

    static View row(MyVideoListActivity list, int position) {
        // Only laid-out rows have a holder, so a later row must be scrolled to first, as the
        // ad-slot test does for positions 4 and 5; otherwise reading itemView throws a
        // NullPointerException.
        return ((RecyclerView) list.findViewById(R.id.list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the middle of this picture, once the image loader has shown one, is of this colour. */
    static boolean shows(ImageView picture, int color) {
        // Stays false until the loader has set a bitmap, so callers can poll on it.
        if (!(picture.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The centre pixel alone decides, compared through Device.near.
        return Device.near(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2), color);
    }

    /** The preview of the newest video, opened from My Creations, its video ready. */
    static VideoPreviewActivity preview() throws Exception {
        // Offline before the list opens, as in the list test.
        noNetwork();
        // Row 0 is the newest video, newer, so every preview test works on newer.
        row(myCreations(), 0).performClick();
        VideoPreviewActivity preview = Device.next(VideoPreviewActivity.class);
        // The duration, seek and play assertions below need the video prepared first.
        Device.prepare(preview.findViewById(R.id.videoview));
        return preview;
    }

    @Test
    public void myCreationsListsTheAppFoldersVideosNewestFirst() throws Exception {
        noNetwork();
        MyVideoListActivity list = myCreations();
        // Newest first: newer and then older, with Movies/other.mp4 absent.
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()),
                Arrays.asList(list.videoItems.get(0).path, list.videoItems.get(1).path));
        // With the network off, only the two video rows are counted and no ad slot.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.list)).getAdapter().getItemCount());
        // Each row shows its own video's picture, which the image loader loads on its own threads.
        int[] colors = {Color.GREEN, Color.RED};
        for (int position = 0; position < 2; position++) {
            ImageView picture = row(list, position).findViewById(R.id.ivPhotoThumb1);
            // Polls up to 100 times, sleeping 50 ms and idling between tries, so the loader's
            // threads get at least five seconds to set each picture.
            for (int i = 0; i < 100 && !shows(picture, colors[position]); i++) {
                Thread.sleep(50);
                Device.idle(100);
            }
            assertTrue(shows(picture, colors[position]));
        }

        // Position 1 is older, so older's path is the extra that the preview is opened with.
        row(list, 1).performClick();
        Intent open = Device.nextIntent();
        assertEquals(VideoPreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(older.getPath(), open.getStringExtra("videopath"));
        // The back button starts HomeScreen, which the next intent shows.
        list.findViewById(R.id.btnBack).performClick();
        assertEquals(HomeScreen.class.getName(), Device.nextIntent().getComponent().getClassName());
    }

    @Test
    public void everyFourthRowIsAnAdSlotWhileAdsShow() throws Exception {
        // Five videos in all: with the slot after the fourth, positions 0 to 3 are videos, 4 is
        // the ad and 5 is older.
        for (int i = 0; i < 3; i++) {
            Device.video("Photo Slideshow With Music/more" + i + ".mp4", Color.BLUE, 1, 4000 + i);
        }
        MyVideoListActivity list = myCreations();
        ((RecyclerView) list.findViewById(R.id.list)).scrollToPosition(4);
        // The scroll needs this pass before position 4 has a holder.
        Device.idle(100);
        // The ad slot's row is a RelativeLayout and a video row is not, which is how the two kinds
        // are told apart here.
        assertTrue(row(list, 4) instanceof RelativeLayout);
        assertFalse(row(list, 3) instanceof RelativeLayout);
        // The slot comes beside the videos: the fifth, the oldest, follows it.
        assertEquals(6, ((RecyclerView) list.findViewById(R.id.list)).getAdapter().getItemCount());
        ((RecyclerView) list.findViewById(R.id.list)).scrollToPosition(5);
        Device.idle(100);
        // A click past the slot still opens the matching video, so the adapter maps the positions
        // after the slot back onto the video list.
        row(list, 5).performClick();
        assertEquals(older.getPath(), Device.nextIntent().getStringExtra("videopath"));
    }

    @Test
    public void previewPlaysPausesAndSeeks() throws Exception {
        VideoPreviewActivity preview = preview();
        VideoView video = preview.findViewById(R.id.videoview);
        SeekBar seekBar = preview.findViewById(R.id.seekBar);
        // The right label shows newer's full length as hh:mm:ss, and the seek bar's maximum is
        // that length in milliseconds, within 100.
        assertEquals("00:00:03", SlideMakerTest.text(preview, R.id.tvRightSeek));
        assertEquals(3000, seekBar.getMax(), 100);

        // btnPlayContent toggles: the first press plays and hides btnPlay, and the second pauses
        // and shows it again.
        SlideMakerTest.click(preview, R.id.btnPlayContent);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, preview.findViewById(R.id.btnPlay).getVisibility());
        SlideMakerTest.click(preview, R.id.btnPlayContent);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btnPlay).getVisibility());

        // x lies 70% along the track between the paddings; on a 3000 ms video that is 0.7 × 3000 =
        // 2100 ms, which is asserted below within 150.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 0.7f;
        // A down and then an up 50 ms later at the same point make a tap, which the bar turns into
        // a seek.
        SlideMakerTest.touch(seekBar, MotionEvent.ACTION_DOWN, 0, x, seekBar.getHeight() / 2f);
        SlideMakerTest.touch(seekBar, MotionEvent.ACTION_UP, 50, x, seekBar.getHeight() / 2f);
        assertEquals(2100, video.getCurrentPosition(), 150);
        // 2100 ms shows as 00:00:02, because the left label drops the part second.
        assertEquals("00:00:02", SlideMakerTest.text(preview, R.id.tvLeftSeek));

        preview.onBackPressed();
        assertEquals(HomeScreen.class.getName(), Device.nextIntent().getComponent().getClassName());
    }

    @Test
    public void shareSendsTheVideo() throws Exception {
        // The share button starts a chooser whose EXTRA_INTENT holds the send intent.
        SlideMakerTest.click(preview(), R.id.btnShare);
        Intent share = Device.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        // A receiving app is let read the video through the link.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri link = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading through the content resolver proves that the link resolves to newer's bytes, not
        // just that it names its path.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(link)) {
            assertArrayEquals(Files.readAllBytes(newer.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void deleteAsksThenRemovesTheVideo() throws Exception {
        VideoPreviewActivity preview = preview();
        // btnDelete opens a confirming dialog, which ShadowDialog.getLatestDialog fetches.
        SlideMakerTest.click(preview, R.id.btnDelete);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel must leave the file in place.
        ask.findViewById(R.id.btnCancle).performClick();
        Device.idle(100);
        assertTrue(newer.exists());

        SlideMakerTest.click(preview, R.id.btnDelete);
        // OK deletes the file, goes back home and leaves the media store with no row for it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Device.idle(100);
        assertFalse(newer.exists());
        assertEquals(HomeScreen.class.getName(), Device.nextIntent().getComponent().getClassName());
        // This query goes through MediaProvider, whose scan drops rows of files gone from disk, so
        // zero rows are expected once the file is deleted.
        try (Cursor rows = preview.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + "=?", new String[]{newer.getPath()}, null)) {
            assertEquals(0, rows.getCount());
        }
        // A new visit to My Creations now lists only older.
        assertEquals(1, myCreations().videoItems.size());
    }
}
