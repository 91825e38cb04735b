/*
 * Shows the splash layout and sets AppState.storagePath to a folder on external storage. It
 * creates that folder and its tempM subfolder if they are missing, then after 3 seconds opens
 * HomeScreen and finishes.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import java.io.File;

import ph.talrolor.photoslideshowwithmusic.util.AppState;

public class SplashScreen extends AppCompatActivity {

    Handler uiHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);


        AppState.storagePath = Environment.getExternalStorageDirectory() + "/Photo Slideshow With Music";

        File appFolder = new File(AppState.storagePath);
        // mkdir creates one level only, so the app folder is made before tempM inside it.
        if (!appFolder.exists()) {
            appFolder.mkdir();
        }

        File tempDir = new File(AppState.storagePath + "/tempM");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }


        // The Runnable runs on the main thread after 3000 ms; finish removes the splash from the
        // back stack.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                startActivity(new Intent(getApplicationContext(), HomeScreen.class));
                finish();

            }
        }, 3000);


    }

    @Override
    protected void onDestroy() {
        // Left within the 3 s, the splash screen opens no HomeScreen.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
