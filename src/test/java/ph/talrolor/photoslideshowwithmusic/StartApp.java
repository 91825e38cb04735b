/*
 * Runs the app's start with nothing asserted. It takes the home screen from Device.start, prints
 * the text of its five buttons, and draws the window's decor view into a bitmap of the view's own
 * size, saved as a PNG.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rey.material.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app as a device does: SplashScreen, its 3 s, then HomeScreen, whose button words it
 * prints and which it draws to target/home-screen.png. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.setUp();
        HomeScreen home = Device.start();
        for (int id : new int[]{R.id.btnNew, R.id.btnMycreation, R.id.btnShare, R.id.btnRateus, R.id.btnMore}) {
            System.out.println("HomeScreen button: " + ((Button) home.findViewById(id)).getText());
        }
        View root = home.getWindow().getDecorView();
        // The decor view must already be laid out: a width or height of 0 makes createBitmap
        // throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("HomeScreen drawn to target/home-screen.png");
    }
}
