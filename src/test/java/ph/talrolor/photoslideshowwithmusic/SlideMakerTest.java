/*
 * Tests the slide maker with three photos made red, green and blue, which open arranges in that
 * order, so the maker starts with slides 1 to 3 of 2 s each, a 6 s movie. The static helpers here
 * are also used by EditSlideTest. photos prepares the device and open walks the app to the maker,
 * while click, slide, fling, chooseMusic, chooseFrame and save drive it through its views and
 * dialogs. Saved videos are read back with Device.probe for each stream's length in seconds and
 * with Device.frameAt for the picture at a given second.
 */
package ph.talrolor.photoslideshowwithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rey.material.widget.EditText;
import com.rey.material.widget.Slider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ph.talrolor.photoslideshowwithmusic.util.AppState;

/** The slide maker: preview, slide time, music, frame and saving the video. */
@RunWith(RobolectricTestRunner.class)
public class SlideMakerTest {

    @Before
    public void setUp() throws Exception {
        photos();
    }

    /** A fresh device with three photos, which the slide maker shows as red, green and blue slides. */
    static void photos() throws Exception {
        // The last argument orders the grid, highest first, so grid positions 0, 1 and 2 are red,
        // green and blue.
        Device.setUp();
        Device.photo("DCIM/Camera/red.jpg", Color.RED, 40, 30, 3000);
        Device.photo("DCIM/Camera/green.jpg", Color.GREEN, 40, 30, 2000);
        Device.photo("DCIM/Camera/blue.jpg", Color.BLUE, 40, 30, 1000);
    }

    /** The app from its start to the slide maker, with three slides: red, green, blue. */
    static SlideMakerActivity open() {
        ArrangeImageScreen arrange = ArrangeTest.open(0, 1, 2);
        arrange.findViewById(R.id.btnNext).performClick();
        Device.idle(100);
        SlideMakerActivity maker = Device.next(SlideMakerActivity.class);
        Device.idle(100);
        return maker;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Device.idle(100);
    }

    static void touch(View view, int action, long time, float x, float y) {
        // Every event has down time 0, the given event time and meta state 0, so the events of one
        // gesture share that down time.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /**
     * A tap on the slider at this share of its width, then a small drag of its thumb, as a finger
     * settles: the player, like a device's, tells the new position once a seek is done.
     */
    static void slide(Slider slider, float share) {
        // The content width lies between the paddings: with width 300 and paddings of 20, share
        // 0.5 gives x = 20 + 0.5 × 260 = 150, share 0 the left end and share 1 the right.
        float x = slider.getPaddingLeft() + share * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        touch(slider, MotionEvent.ACTION_DOWN, 0, x, 0);
        touch(slider, MotionEvent.ACTION_UP, 50, x, 0);
        Device.idle(500);
        touch(slider, MotionEvent.ACTION_DOWN, 0, x, 0);
        touch(slider, MotionEvent.ACTION_MOVE, 50, x + 3, 0);
        touch(slider, MotionEvent.ACTION_UP, 100, x + 3, 0);
        Device.idle(500);
    }

    static void fling(View view, float fromX, float toX) {
        // The fling crosses the middle row in 20 ms with one move halfway; 250 to 50 goes to the
        // next slide and 50 to 250 goes back, as the test below shows.
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, 0, fromX, y);
        touch(view, MotionEvent.ACTION_MOVE, 10, (fromX + toX) / 2, y);
        touch(view, MotionEvent.ACTION_UP, 20, toX, y);
    }

    @Test
    public void previewPlaysStopsAndFlings() {
        SlideMakerActivity maker = open();
        AdapterViewFlipper flipper = maker.findViewById(R.id.imageAdapterViewFlipper);
        assertEquals(3, flipper.getAdapter().getCount());
        assertEquals("Slide 1", text(maker, R.id.slidnumber));
        // Three slides at the default time give 6 s.
        assertEquals("Movie Length : 6 Sec.", text(maker, R.id.txtMovieLength));

        click(maker, R.id.btnPlay);
        assertEquals(View.VISIBLE, maker.findViewById(R.id.mainplayerlayout).getVisibility());
        assertEquals(View.GONE, maker.findViewById(R.id.btnPlay).getVisibility());
        assertEquals("00:00:06", text(maker, R.id.tvRightSeek));
        // 2100 ms is just past the first slide's 2 s, so the second slide shows and the seek bar,
        // counted in milliseconds, has passed 2000.
        Device.idle(2100);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("Slide 2", text(maker, R.id.slidnumber));
        assertTrue(((SeekBar) maker.findViewById(R.id.seekBarplayer)).getProgress() >= 2000);

        // Stop rewinds to the first slide and to zero, and brings Play back.
        click(maker, R.id.btnstop);
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(0, ((SeekBar) maker.findViewById(R.id.seekBarplayer)).getProgress());
        assertEquals(View.VISIBLE, maker.findViewById(R.id.btnPlay).getVisibility());

        fling(flipper, 250, 50);
        assertEquals("Slide 2", text(maker, R.id.slidnumber));
        fling(flipper, 50, 250);
        assertEquals("Slide 1", text(maker, R.id.slidnumber));
    }

    @Test
    public void slideTimeSetsTheMovieLength() {
        SlideMakerActivity maker = open();
        click(maker, R.id.lbtnTimer);
        assertEquals(View.VISIBLE, maker.findViewById(R.id.timerLayout).getVisibility());
        // The slider's right end gives 10 s a slide, 3 × 10 = 30 s; its left end gives 1 s a
        // slide, 3 × 1 = 3 s.
        slide(maker.findViewById(R.id.sldTimer), 1f);
        assertEquals("Slide Change Duration : 10 Sec.", text(maker, R.id.txtSlideDuration));
        assertEquals("Movie Length : 30 Sec.", text(maker, R.id.txtMovieLength));
        slide(maker.findViewById(R.id.sldTimer), 0f);
        assertEquals("Movie Length : 3 Sec.", text(maker, R.id.txtMovieLength));
        click(maker, R.id.closetime);
        assertEquals(View.VISIBLE, maker.findViewById(R.id.buttonlayout).getVisibility());
    }

    /**
     * Reads only rows attached to the list, in layout order, so it suits lists short enough to be
     * laid out in full.
     */
    static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtMusicName)).getText().toString());
        }
        return names;
    }

    /** The music panel, the add-music dialog, and the row of that track chosen. */
    static void chooseMusic(SlideMakerActivity maker, String name) {
        click(maker, R.id.lbtnMusic);
        click(maker, R.id.btnAddMusic);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rcMusicList);
        // A name that isn't listed gives index -1, a null child and a NullPointerException.
        list.getChildAt(rows(list).indexOf(name)).findViewById(R.id.btnChooseMusic).performClick();
        Device.idle(100);
    }

    @Test
    public void musicIsListedSearchedPlayedChosenAndRemoved() throws Exception {
        // The second argument is the track's length in seconds, as the slider maxima of 4000 and
        // 6000 ms show. The third orders the list, highest first: anthem, beat, ballad.
        Device.music("Music/beat.mp3", 4, 2000);
        Device.music("Music/anthem.mp3", 6, 3000);
        Device.music("Download/ballad.mp3", 5, 1000);
        SlideMakerActivity maker = open();
        click(maker, R.id.lbtnMusic);
        assertEquals(View.VISIBLE, maker.findViewById(R.id.llAddmusic).getVisibility());
        click(maker, R.id.btnAddMusic);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.rcMusicList);
        assertEquals(Arrays.asList("anthem.mp3", "beat.mp3", "ballad.mp3"), rows(list));

        ((EditText) dialog.findViewById(R.id.edtMname)).setText("b");
        Device.idle(100);
        assertEquals(Arrays.asList("beat.mp3", "ballad.mp3"), rows(list));
        // Clear is clickable only while there is text, and clearing brings back all three rows.
        assertTrue(dialog.findViewById(R.id.btnClear).isClickable());
        dialog.findViewById(R.id.btnClear).performClick();
        Device.idle(100);
        assertEquals(3, rows(list).size());
        assertFalse(dialog.findViewById(R.id.btnClear).isClickable());

        // Tapping row 1, beat.mp3 of 4 s, opens a player dialog whose slider spans about 4000 ms.
        list.getChildAt(1).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        assertEquals(4000, ((Slider) player.findViewById(R.id.sldFMpPlayer)).getMaxValue(), 100);
        player.findViewById(R.id.btnClosePDialog).performClick();
        assertFalse(player.isShowing());

        // Choosing anthem closes the list and shows its name and a start slider over its 6000 ms.
        list.getChildAt(0).findViewById(R.id.btnChooseMusic).performClick();
        Device.idle(100);
        assertFalse(dialog.isShowing());
        assertEquals("anthem.mp3", text(maker, R.id.txtMName));
        assertEquals(View.VISIBLE, maker.findViewById(R.id.llMusicPlayerLayout).getVisibility());
        Slider start = maker.findViewById(R.id.sldMpPlayer);
        assertEquals(6000, start.getMaxValue(), 100);
        // Half of 6000 ms is 3000, shown as Start : 00:00:03.
        slide(start, 0.5f);
        assertEquals("Start : 00:00:03", text(maker, R.id.txtStartDuration));
        // A preview played and stopped goes back to the chosen start.
        MediaPlayer music = ReflectionHelpers.getField(maker, "mediaPlayer");
        click(maker, R.id.btnPlay);
        Device.idle(1000);
        click(maker, R.id.btnstop);
        assertEquals(3000, music.getCurrentPosition(), 150);

        click(maker, R.id.llremoveMusic);
        assertEquals(View.VISIBLE, maker.findViewById(R.id.llAddmusic).getVisibility());
        assertEquals(View.GONE, maker.findViewById(R.id.llMusicPlayerLayout).getVisibility());
    }

    @Test
    public void backDuringAPreviewWithMusicGoesHome() throws Exception {
        // A 20 s track outlasts the 6 s movie; the 7000 ms wait after Back runs past the movie's
        // end.
        Device.music("Music/song.mp3", 20, 1000);
        SlideMakerActivity maker = open();
        chooseMusic(maker, "song.mp3");
        click(maker, R.id.closemusic);
        click(maker, R.id.btnPlay);
        maker.onBackPressed();
        Device.idle(7000);
        assertEquals(HomeScreen.class.getName(), Device.nextIntent().getComponent().getClassName());
    }

    @Test
    public void aTrackThatCannotBePreparedIsNeitherPlayedNorKept() throws Exception {
        File noise = Device.external("Music/noise.mp3");
        Files.write(noise.toPath(), "no sound".getBytes());
        // The device's player refuses the file, and a call in a wrong state fails, as on a device.
        ShadowMediaPlayer.addException(DataSource.toDataSource(noise.getPath()), new IOException("Prepare failed."));
        SlideMakerActivity maker = open();
        MediaPlayer player = ReflectionHelpers.getField(maker, "mediaPlayer");
        // ASSERT makes any call that the player's state doesn't allow fail the test, so such a
        // call by the maker after the failed prepare would show up here.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        click(maker, R.id.lbtnMusic);
        click(maker, R.id.btnAddMusic);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rcMusicList);
        // Row 0 is the only track; its player dialog is opened and closed before the track is
        // chosen.
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClosePDialog).performClick();

        list.getChildAt(0).findViewById(R.id.btnChooseMusic).performClick();
        Device.idle(100);
        click(maker, R.id.btnPlay);
        // Play still starts the slide preview, with the music player left stopped.
        assertEquals(View.VISIBLE, maker.findViewById(R.id.mainplayerlayout).getVisibility());
        assertFalse(player.isPlaying());
    }

    /** The frame strip's thumbnail at this position, tapped. */
    static void chooseFrame(SlideMakerActivity maker, int position) {
        // Opens the frame panel only when it isn't visible, so the helper works with the panel
        // open or closed.
        if (maker.findViewById(R.id.frameLayout).getVisibility() != View.VISIBLE) {
            click(maker, R.id.lbtnFrame);
        }
        ((RecyclerView) maker.findViewById(R.id.rcFrame)).findViewHolderForAdapterPosition(position).itemView.performClick();
        Device.idle(100);
    }

    @Test
    public void aFrameLiesOverTheSlideAndTheFirstMeansNone() {
        SlideMakerActivity maker = open();
        click(maker, R.id.lbtnFrame);
        assertEquals(3, ((RecyclerView) maker.findViewById(R.id.rcFrame)).getAdapter().getItemCount());
        // Frame 2 is written as tempM/frame.png under the storage path and drawn in idframe.
        chooseFrame(maker, 2);
        File frame = new File(AppState.storagePath, "tempM/frame.png");
        assertTrue(frame.exists());
        assertTrue(((BitmapDrawable) ((ImageView) maker.findViewById(R.id.idframe)).getDrawable()).getBitmap() != null);
        // Frame 0 leaves idframe's drawable with no bitmap.
        chooseFrame(maker, 0);
        assertNull(((BitmapDrawable) ((ImageView) maker.findViewById(R.id.idframe)).getDrawable()).getBitmap());
    }

    /** Save with this name: the export, the cleanup, and the preview the app opens before it ends. */
    static File save(SlideMakerActivity maker, String name) {
        click(maker, R.id.btnSave);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtInput)).setText(name);
        dialog.findViewById(R.id.btnOk).performClick();
        // The export runs after OK, and within the next 2000 ms the app ends its process, which
        // shows up as Device.Exit.
        Device.idle(100);
        assertThrows(Device.Exit.class, () -> Device.idle(2000));
        // The preview's intent carries the video's path, which must be name.mp4 in the storage
        // folder, and tempM's first slide image must be gone by then.
        String path = Device.nextIntent().getStringExtra("videopath");
        assertEquals(new File(AppState.storagePath, name + ".mp4").getPath(), path);
        assertFalse(new File(AppState.storagePath, "tempM/slide_00001.jpg").exists());
        return new File(path);
    }

    @Test
    public void anEmptyNameTurnsTheHintRedAndSavesNothing() {
        SlideMakerActivity maker = open();
        click(maker, R.id.btnSave);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with nothing typed keeps the dialog open, turns the hint red and writes no file, so
        // the storage folder still has a single entry.
        dialog.findViewById(R.id.btnOk).performClick();
        Device.idle(100);
        assertTrue(dialog.isShowing());
        assertEquals(Color.RED, ((EditText) dialog.findViewById(R.id.edtInput)).getHintTextColors().getDefaultColor());
        assertEquals(1, new File(AppState.storagePath).list().length);
    }

    @Test
    public void savesTheSlidesAsAVideo() throws Exception {
        Map<String, Double> streams = Device.probe(save(open(), "trip"));
        assertEquals("[video]", streams.keySet().toString());
        // No music gives only a video stream, of 3 × 2 = 6 s.
        assertEquals(6, streams.get("video"), 0.5);
    }

    @Test
    public void savesTheFrameOverTheSlides() throws Exception {
        SlideMakerActivity maker = open();
        chooseFrame(maker, 1);
        File video = save(maker, "framed");
        assertEquals("[video]", Device.probe(video).keySet().toString());
        // Frame 1 covers the corner pixel (2, 2) of the video's first picture with the colour
        // given.
        assertTrue(Device.near(Device.frameAt(video, 0).getPixel(2, 2), 0xFFE53935));
    }

    /** The video's streams when it is saved with this track (from this share of it), with or without a frame. */
    static Map<String, Double> saveWithMusic(boolean frame, int musicSeconds, float start) throws Exception {
        Device.music("Music/song.mp3", musicSeconds, 1000);
        SlideMakerActivity maker = open();
        if (frame) {
            chooseFrame(maker, 1);
        }
        chooseMusic(maker, "song.mp3");
        // start is the share of the track to begin from, set on its slider.
        slide(maker.findViewById(R.id.sldMpPlayer), start);
        File video = save(maker, "song");
        Map<String, Double> streams = Device.probe(video);
        // Music adds an audio stream, and the video stays 6 s whatever the track's length.
        assertEquals("[audio, video]", streams.keySet().toString());
        if (frame) {
            assertTrue(Device.near(Device.frameAt(video, 0).getPixel(2, 2), 0xFFE53935));
        }
        assertEquals(6, streams.get("video"), 0.5);
        return streams;
    }

    @Test
    public void musicLongerThanTheSlidesEndsWithThem() throws Exception {
        // 20 s of music is cut to the 6 s of slides.
        assertEquals(6, saveWithMusic(false, 20, 0).get("audio"), 0.5);
    }

    @Test
    public void musicShorterThanTheSlidesEndsBeforeThem() throws Exception {
        // A 3 s track stays 3 s while the video still runs 6 s.
        assertEquals(3, saveWithMusic(false, 3, 0).get("audio"), 0.5);
    }

    @Test
    public void musicWithAFramePlaysFromItsStart() throws Exception {
        // From 0.7 of a 10 s track the music starts at 7 s, leaving 10 - 7 = 3 s of audio.
        assertEquals(3, saveWithMusic(true, 10, 0.7f).get("audio"), 0.5);
    }

    @Test
    public void longMusicWithAFrameEndsWithTheSlides() throws Exception {
        assertEquals(6, saveWithMusic(true, 20, 0).get("audio"), 0.5);
    }
}
