/*
 * Drives the slide editor for the maker's second slide and checks both ways out of it. setUp
 * reaches the maker through SlideMakerTest's helpers, flings to the green slide, presses Edit and
 * builds the editor from the intent that Edit sent. That intent is kept so the result can later be
 * handed back to the maker. The save test follows the edit through the slide's file, the maker's
 * preview and the exported video, and the back test compares the file's bytes before and after.
 */
package ph.talrolor.photoslideshowwithmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterViewFlipper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import ph.talrolor.photoslideshowwithmusic.util.AppState;

/** Edit slide: a colour filter and a text in a font, saved into the slide, or left by back. */
@RunWith(RobolectricTestRunner.class)
public class EditSlideTest {

    SlideMakerActivity maker;
    Intent edit;
    ImageEditingActivity editor;

    /** The slide maker showing its second slide (green), and Edit pressed. */
    @Before
    public void setUp() throws Exception {
        SlideMakerTest.photos();
        maker = SlideMakerTest.open();
        // A leftward fling from x 250 to 50 moves the flipper on one slide, to index 1, the green
        // one.
        SlideMakerTest.fling(maker.findViewById(R.id.imageAdapterViewFlipper), 250, 50);
        SlideMakerTest.click(maker, R.id.btnEdit);
        edit = Device.nextIntent();
        assertEquals(ImageEditingActivity.class.getName(), edit.getComponent().getClassName());
        // Robolectric records a started activity's intent without launching it, so the editor is
        // built from the captured intent.
        editor = Robolectric.buildActivity(ImageEditingActivity.class, edit).setup().get();
        Device.idle(100);
    }

    /**
     * A position that isn't laid out gives a null holder and a NullPointerException.
     */
    static void choose(Activity screen, int list, int position) {
        ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        Device.idle(100);
    }

    /** Green in grayscale: its luminance, 182, in each colour. */
    static boolean grayGreen(Bitmap picture) {
        // One pixel, column 2 of the middle row, is compared by Device.near with the gray the
        // filter should give.
        return Device.near(picture.getPixel(2, picture.getHeight() / 2), Color.rgb(182, 182, 182));
    }

    @Test
    public void anEditedSlideShowsInThePreviewAndTheVideo() throws Exception {
        choose(editor, R.id.rcFilter, 1);
        ((EditText) editor.findViewById(R.id.edtText)).setText("Hi");
        TextView overlay = editor.findViewById(R.id.txtOverlay);
        assertEquals("Hi", overlay.getText().toString());
        choose(editor, R.id.rcFont, 0);
        assertNotEquals(Typeface.DEFAULT, overlay.getTypeface());
        SlideMakerTest.click(editor, R.id.btnSave);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());

        // Save writes the edit into the slide's own file, so decoding its path in AppState shows
        // the result.
        Bitmap slide = BitmapFactory.decodeFile(AppState.selectedImages.get(1).path);
        assertTrue(grayGreen(slide));
        // Neither the green source nor its gray of 182 has red above 220, so any pixel counted on
        // the middle row belongs to the overlay text.
        int white = 0;
        for (int x = 0; x < slide.getWidth(); x++) {
            white += Color.red(slide.getPixel(x, slide.getHeight() / 2)) > 220 ? 1 : 0;
        }
        assertTrue(white > 0);

        // The maker gets no result by itself; receiveResult delivers RESULT_OK for the same
        // intent, after which its preview is checked for the edit.
        shadowOf(maker).receiveResult(edit, Activity.RESULT_OK, null);
        AdapterViewFlipper flipper = maker.findViewById(R.id.imageAdapterViewFlipper);
        assertEquals(1, flipper.getDisplayedChild());
        ImageView shown = flipper.getCurrentView().findViewById(R.id.imgSlide);
        // The picture reaches the view later than the result, so this polls up to 100 times, 50 ms
        // apart; if no BitmapDrawable ever comes, the line below fails.
        for (int i = 0; i < 100 && !(shown.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            Device.idle(100);
        }
        Bitmap preview = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertTrue(grayGreen(preview));

        // With three slides of 2 s each, second 3 falls in the green slide (2 to 4 s) and second 5
        // in the blue third one, which was not edited.
        File video = SlideMakerTest.save(maker, "edited");
        assertTrue(grayGreen(Device.frameAt(video, 3)));
        Bitmap last = Device.frameAt(video, 5);
        assertTrue(Device.near(last.getPixel(2, last.getHeight() / 2), Color.BLUE));
    }

    @Test
    public void backLeavesTheSlideAsItWas() throws Exception {
        File slide = new File(AppState.selectedImages.get(1).path);
        byte[] before = Files.readAllBytes(slide.toPath());
        // A filter is chosen first so that Back has an unsaved change to drop.
        choose(editor, R.id.rcFilter, 3);
        SlideMakerTest.click(editor, R.id.btnBack);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertArrayEquals(before, Files.readAllBytes(slide.toPath()));
    }
}
