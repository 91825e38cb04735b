/*
 * Drives the real screens under Robolectric, from SplashScreen through SelectImageScreen to
 * ArrangeImageScreen, on the fake device that Device sets up. It checks AppState as the shared
 * result. The three photos differ in colour, shape and date, and the asserts show cell 0 as red,
 * cell 1 as green and cell 2 as blue. The helpers reach cells by child index, which matches
 * positions only while every cell is on screen.
 */
package ph.talrolor.photoslideshowwithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.rey.material.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import ph.talrolor.photoslideshowwithmusic.dynamicgrid.DynamicGridView;
import ph.talrolor.photoslideshowwithmusic.model.CountedItem;
import ph.talrolor.photoslideshowwithmusic.util.AppState;

/** Arrange: the numbered picks, a drag that swaps, a delete that drops, and Next's slides. */
@RunWith(RobolectricTestRunner.class)
public class ArrangeTest {

    File red, green, blue;

    @Before
    public void setUp() throws Exception {
        // Fresh statics and a fresh media store before any file is made.
        Device.setUp();
        // Red is 40 by 30 (wide), green 30 by 40 (tall) and blue square. Their dates are 3000,
        // 2000 and 1000 s.
        red = Device.photo("DCIM/Camera/red.jpg", Color.RED, 40, 30, 3000);
        green = Device.photo("DCIM/Camera/green.jpg", Color.GREEN, 30, 40, 2000);
        blue = Device.photo("DCIM/Camera/blue.jpg", Color.BLUE, 40, 40, 1000);
    }

    /** The app from its start to Arrange, with the grid's cells tapped in this order. */
    static ArrangeImageScreen open(int... cells) {
        SelectImageScreen select = SelectImageTest.open();
        for (int cell : cells) {
            SelectImageTest.tap(select, cell);
        }
        select.findViewById(R.id.btnNext).performClick();
        ArrangeImageScreen arrange = Device.next(ArrangeImageScreen.class);
        // Lets the new screen's posted work run before the test uses it.
        Device.idle(100);
        return arrange;
    }

    static void drag(DynamicGridView grid, int from, int to) {
        // Calls the grid's long-click listener directly, as a long press would, to start the drag
        // at from.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(from), from, from);
        View target = grid.getChildAt(to);
        // The middle of the target cell, so that pointToPosition lands on it.
        float x = target.getLeft() + target.getWidth() / 2f;
        float y = target.getTop() + target.getHeight() / 2f;
        // One MOVE and one UP: the move swaps from and to, and the up drops.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
        Device.idle(100);
    }

    static void delete(DynamicGridView grid, int position) {
        grid.getChildAt(position).findViewById(R.id.imgedelete).performClick();
        Device.idle(100);
    }

    static String number(DynamicGridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.number)).getText().toString();
    }

    @Test
    public void dragSwapsDeleteDropsAndNextMakesTheSlidesInOrder() throws Exception {
        ArrangeImageScreen arrange = open(0, 1, 2);
        DynamicGridView grid = arrange.findViewById(R.id.dynamic_grid);
        assertEquals(Arrays.asList(red.getPath(), green.getPath(), blue.getPath()), SelectImageTest.paths(AppState.selectedImages));
        assertEquals("1", number(grid, 0));
        assertEquals("3", number(grid, 2));

        // A direct swap, not a shift: the first and last trade places while green stays in the
        // middle.
        drag(grid, 0, 2);
        assertEquals(Arrays.asList(blue.getPath(), green.getPath(), red.getPath()), SelectImageTest.paths(AppState.selectedImages));
        // Removing the middle item renumbers the rest, so red's label changes from 3 to 2.
        delete(grid, 1);
        assertEquals(Arrays.asList(blue.getPath(), red.getPath()), SelectImageTest.paths(AppState.selectedImages));
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("2", number(grid, 1));

        File tempM = new File(AppState.storagePath, "tempM");
        // A leftover slide from a longer earlier run. Next must clear tempM before writing, or
        // three files would remain.
        File stale = new File(tempM, "slide_00003.jpg");
        stale.createNewFile();
        arrange.findViewById(R.id.btnNext).performClick();
        Device.idle(100);
        assertEquals(SlideMakerActivity.class.getName(), Device.nextIntent().getComponent().getClassName());
        assertFalse(stale.exists());
        assertEquals(2, tempM.list().length);
        Bitmap first = BitmapFactory.decodeFile(new File(tempM, "slide_00001.jpg").getPath());
        Bitmap second = BitmapFactory.decodeFile(new File(tempM, "slide_00002.jpg").getPath());
        int size = AppState.getFrameSize();
        assertEquals(size, first.getWidth());
        assertEquals(size, first.getHeight());
        assertEquals(true, Device.near(first.getPixel(size / 2, size / 2), Color.BLUE));
        assertEquals(true, Device.near(second.getPixel(size / 2, size / 2), Color.RED));
        // red.jpg is wider than high: it fits the square's width, black above and below.
        assertEquals(true, Device.near(second.getPixel(size / 2, 2), Color.BLACK));
        // On a frame of side s, red.jpg is 0.75 s high, with black bands of s/8. y = 2 falls in
        // the top band, while x = 2 on the middle row lies inside the red.
        assertEquals(true, Device.near(second.getPixel(2, size / 2), Color.RED));
    }

    @Test
    public void aDeleteLowersThatPhotosCountAfterASwap() {
        // Red is tapped twice, then green, so selectedImages is [red, red, green] and red's count
        // is 2.
        ArrangeImageScreen arrange = open(0, 0, 1);
        String redId = AppState.selectedImages.get(0).id;
        String greenId = AppState.selectedImages.get(2).id;
        DynamicGridView grid = arrange.findViewById(R.id.dynamic_grid);
        drag(grid, 2, 0);
        assertEquals(Arrays.asList(green.getPath(), red.getPath(), red.getPath()), SelectImageTest.paths(AppState.selectedImages));

        // Deleting one red after the swap lowers red's count from 2 to 1 and leaves green's as it
        // is.
        delete(grid, 1);
        assertEquals(redId + "=1 " + greenId + "=1 ", counts());
        // The second red delete brings its count to 0, and its entry leaves selectionCounts
        // entirely.
        delete(grid, 1);
        assertEquals(greenId + "=1 ", counts());
        assertEquals(Arrays.asList(green.getPath()), SelectImageTest.paths(AppState.selectedImages));
    }

    @Test
    public void backGoesHome() {
        open(0, 1).findViewById(R.id.btnBack).performClick();
        assertEquals(HomeScreen.class.getName(), Device.nextIntent().getComponent().getClassName());
    }

    private static String counts() {
        StringBuilder text = new StringBuilder();
        // Lists entries in selectionCounts order, each as id=count followed by a space, which is
        // why the expected strings end in a space.
        for (CountedItem item : AppState.selectionCounts) {
            text.append(item.id).append('=').append(item.count).append(' ');
        }
        return text.toString();
    }
}
