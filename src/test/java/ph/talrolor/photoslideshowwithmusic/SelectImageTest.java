/*
 * Tests the photo picker over four photos in two folders, made afresh by setUp. Each test opens
 * the picker with the home screen's New button, then reads the screen's fields and the shared
 * AppState.selectedImages. A cell can be picked many times, each tap adding one more copy of its
 * photo to the selection, up to 50 picks.
 */
package ph.talrolor.photoslideshowwithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.SpinnerAdapter;

import com.rey.material.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ph.talrolor.photoslideshowwithmusic.model.ImageItem;
import ph.talrolor.photoslideshowwithmusic.util.AppState;

/** Select photos: albums, the grid, picks, Delete, Next and back. */
@RunWith(RobolectricTestRunner.class)
public class SelectImageTest {

    File beach, dunes, sunset, rose;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // The last argument sets the grid order: the test expects Holiday as sunset (3000), dunes
        // (2000), beach (1000), highest first.
        beach = Device.photo("DCIM/Holiday/beach.jpg", Color.BLUE, 40, 30, 1000);
        sunset = Device.photo("DCIM/Holiday/sunset.jpg", Color.RED, 40, 30, 3000);
        dunes = Device.photo("DCIM/Holiday/dunes.jpg", Color.YELLOW, 40, 30, 2000);
        rose = Device.photo("Pictures/Garden/rose.jpg", Color.MAGENTA, 30, 40, 1500);
    }

    static SelectImageScreen open() {
        Device.start().findViewById(R.id.btnNew).performClick();
        SelectImageScreen screen = Device.next(SelectImageScreen.class);
        Device.idle(100);
        return screen;
    }

    /**
     * Paths let item lists be compared by value with assertEquals.
     */
    static List<String> paths(List<ImageItem> items) {
        List<String> paths = new ArrayList<>();
        for (ImageItem item : items) {
            paths.add(item.path);
        }
        return paths;
    }

    /** A tap on the grid's cell at this position; its counter. */
    static TextView tap(SelectImageScreen screen, int position) {
        // The cell must be laid out or the holder is null; the returned counter's text is the
        // cell's number of picks, blank when it has none.
        View cell = screen.gridRecycler.findViewHolderForAdapterPosition(position).itemView;
        cell.performClick();
        Device.idle(100);
        return cell.findViewById(R.id.cnumber);
    }

    @Test
    public void picksPhotosFromTheAlbumsAndGoesOnWithTwo() {
        SelectImageScreen screen = open();
        SpinnerAdapter albums = screen.bucketSpinner.getAdapter();
        // The spinner's order isn't asserted, only its two names, so the Holiday index is looked
        // up.
        assertEquals(2, albums.getCount());
        List<Object> names = Arrays.asList(albums.getItem(0), albums.getItem(1));
        assertTrue(names.contains("Holiday") && names.contains("Garden"));

        int holiday = names.indexOf("Holiday");
        screen.bucketSpinner.setSelection(holiday);
        Device.idle(100);
        assertEquals(Arrays.asList(sunset.getPath(), dunes.getPath(), beach.getPath()), paths(screen.images));
        // With two albums, 1 - holiday is the other index: 0 gives 1 and 1 gives 0.
        screen.bucketSpinner.setSelection(1 - holiday);
        Device.idle(100);
        assertEquals(Arrays.asList(rose.getPath()), paths(screen.images));

        assertEquals("1", tap(screen, 0).getText().toString());
        // One pick is too few: Next starts nothing.
        screen.findViewById(R.id.btnNext).performClick();
        assertNull(Device.nextIntent());
        // A second tap on the same cell counts a second pick of rose, which ends up listed twice
        // below.
        assertEquals("2", tap(screen, 0).getText().toString());
        assertEquals("Selected (2)", screen.selectedText.getText().toString());
        assertEquals(View.VISIBLE, screen.selectedRecycler.getVisibility());
        assertEquals(2, screen.selectedRecycler.getAdapter().getItemCount());

        // Delete drops every pick at once: the list empties, the selected strip hides and the
        // cell's counter goes blank.
        screen.findViewById(R.id.btnDelete).performClick();
        Device.idle(100);
        assertEquals(0, AppState.selectedImages.size());
        assertEquals("Selected (0)", screen.selectedText.getText().toString());
        assertEquals(View.GONE, screen.selectedRecycler.getVisibility());
        assertEquals("", ((TextView) screen.gridRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cnumber)).getText().toString());

        tap(screen, 0);
        tap(screen, 0);
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(ArrangeImageScreen.class.getName(), Device.nextIntent().getComponent().getClassName());
        assertEquals(Arrays.asList(rose.getPath(), rose.getPath()), paths(AppState.selectedImages));
    }

    @Test
    public void theFiftyFirstPickIsRefused() {
        SelectImageScreen screen = open();
        // Fifty taps on one cell fill the limit without a toast.
        for (int i = 0; i < 50; i++) {
            tap(screen, 0);
        }
        assertNull(ShadowToast.getLatestToast());
        // The 51st tap is refused: the counter stays at 50, a toast says so and the list keeps 50.
        assertEquals("50", tap(screen, 0).getText().toString());
        assertEquals("No More Selected", ShadowToast.getTextOfLatestToast());
        assertEquals(50, AppState.selectedImages.size());
    }

    @Test
    public void aDeviceWithNoPhotosShowsAnEmptyGrid() {
        // The photos are deleted before open, so the picker finds none to show.
        for (File photo : new File[]{beach, dunes, sunset, rose}) {
            photo.delete();
        }
        SelectImageScreen screen = open();
        assertEquals(0, screen.gridRecycler.getAdapter().getItemCount());
        assertEquals("Selected (0)", screen.selectedText.getText().toString());
    }

    @Test
    public void backGoesHome() {
        SelectImageScreen screen = open();
        tap(screen, 0);
        screen.findViewById(R.id.btnBack).performClick();
        HomeScreen home = Device.next(HomeScreen.class);
        // Back also clears the selection, to null rather than to an empty list.
        assertNull(AppState.selectedImages);

        // New again: the photo picked before shows no counter, and a tap counts from 1.
        home.findViewById(R.id.btnNew).performClick();
        screen = Device.next(SelectImageScreen.class);
        Device.idle(100);
        assertEquals("", ((TextView) screen.gridRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cnumber)).getText().toString());
        assertEquals("1", tap(screen, 0).getText().toString());
        assertEquals("Selected (1)", screen.selectedText.getText().toString());
    }
}
