/*
 * Shows the images already chosen in a drag-and-drop grid and keeps the shared
 * AppState.selectedImages list in the same order as the grid. Each drag step swaps two entries in
 * that list. Next shows a progress dialog that cannot be cancelled. A background task then empties
 * and recreates the tempM folder, and SlideMakerTask runs on the reordered list. When it finishes,
 * the dialog is removed and SlideMakerActivity opens. The grid adapter is attached in
 * GridSetupTask.onPostExecute, after onCreate has run. A banner ad and an interstitial ad are
 * loaded in onCreate, and the interstitial is shown or reloaded in onDestroy.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.Button;

import java.io.File;

import ph.talrolor.photoslideshowwithmusic.adapter.PhotoGridAdapter;
import ph.talrolor.photoslideshowwithmusic.model.ImageItem;
import ph.talrolor.photoslideshowwithmusic.util.AppState;
import ph.talrolor.photoslideshowwithmusic.util.SlideMakerTask;
import ph.talrolor.photoslideshowwithmusic.dynamicgrid.DynamicGridView;

/**
 * Lets the user reorder AppState.selectedImages by long-press dragging in a grid. Next clears the
 * tempM folder, then runs SlideMakerTask on AppState.selectedImages.
 */
public class ArrangeImageScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Drag-enabled grid. A long click puts it in edit mode and a drop takes it back out.
     */
    private DynamicGridView gridView;
    Button nextButton, backButton;
    PhotoGridAdapter gridAdapter;
    /**
     * Built by onCreateDialog for id 0. showDialog(0) in onClick shows it, and removeDialog(0) in
     * the SlideMakerTask finish listener removes it.
     */
    Dialog progressDialog;
    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Carries the emulator test device and is used only for the banner's loadAd. Each interstitial
     * load builds its own request.
     */
    AdRequest adRequest;

    /**
     * The library-wide ImageLoader singleton. initImageLoader sets it up, and PhotoGridAdapter
     * receives it.
     */
    ImageLoader imageLoader;

    /**
     * Configures the singleton with memory and disk caching, RGB_565 bitmaps (2 bytes per pixel
     * instead of 4 for ARGB_8888), a 400 ms fade-in and a weak-reference memory cache. onCreate
     * calls it before GridSetupTask is started, so the adapter gets a set-up loader.
     */
    private void initImageLoader() {

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400)).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                .defaultDisplayImageOptions(options).build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Removes the external-storage image rows whose DATA column exactly equals imagePath. The path
     * is bound as a selection argument. The count of deleted rows is not used.
     */
    public void deleteMediaByPath(Context context, String imagePath) {
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        context.getContentResolver().delete(contentUri, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{imagePath});
    }

    /**
     * Works depth first: every child is removed before its directory, because File.delete cannot
     * remove a directory that still has entries. For example, tempM/a.jpg is deleted, scanned and
     * dropped from the media store, and only then is tempM handled the same way.
     */
    void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        }

        if (fileOrDirectory.delete()) {
        }

        // Drop the deleted file from the media store as well
        MediaScannerConnection.scanFile(this, new String[]{fileOrDirectory.getPath()}, null, null);
        deleteMediaByPath(this, fileOrDirectory.getPath());
        fileOrDirectory.delete();
    }

    /**
     * Runs from onDestroy. When interstitialAd.isLoaded() is false, nothing is shown this time and a load
     * is started instead.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * No request is issued while either isLoading() or isLoaded() holds, so calls from onDestroy
     * and from the listener do not stack requests.
     */
    protected void loadInterstitialAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Goes back to HomeScreen by starting it explicitly and finishing this screen. The Back button
     * in onClick takes the same path.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // The dialog is shown before the task starts, so it covers both the folder preparation and
        // the slide making. It stays until onFinish removes it.
        if (v == nextButton) {

            Log.d("Number Of Images ", "" + AppState.selectedImages.size());
            showDialog(0);
            new SlideshowLauncherTask().execute();

        } else if (v == backButton) {
            onBackPressed();
        }
    }

    /**
     * doInBackground prepares the folder on a worker thread. onPostExecute then runs on the UI
     * thread and starts SlideMakerTask, so tempM is ready before slide making begins.
     */
    class SlideshowLauncherTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Always returns true. An existing tempM is deleted with its contents and recreated empty,
         * so no files from an earlier run remain. mkdir creates only the last segment, so
         * AppState.storagePath must already exist.
         */
        protected Boolean prepareTempFolder(Void... temp) {
            // With storagePath set by HomeScreen to the external root plus "/Photo Slideshow With
            // Music", this gives ".../Photo Slideshow With Music/tempM".
            String tempFolder = AppState.storagePath + "/tempM";
            File directory = new File(tempFolder);
            if (!directory.exists())
                directory.mkdir();
            else {
                // deleteRecursively also removes the tempM directory itself, so it has to be
                // created again here.
                deleteRecursively(directory);
                directory.mkdir();
            }
            return true;
        }

        /**
         * Runs on the UI thread because it is called from onPostExecute. Apart from passing done
         * on to super, the flag does not change what happens.
         */
        protected void launchSlideMaker(Boolean done) {
            super.onPostExecute(done);
            // SlideMakerTask gets the shared list in the order the user arranged it in the grid.
            SlideMakerTask task = new SlideMakerTask(ArrangeImageScreen.this, AppState.selectedImages);
            task.execute();
            task.setOnFinishListener(new SlideMakerTask.OnFinishListener() {
                @Override
                public void onFinish() {
                    // Finishing here means Back from SlideMakerActivity does not return to this
                    // screen.
                    removeDialog(0);
                    startActivity(new Intent(getApplicationContext(), SlideMakerActivity.class));
                    finish();
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return prepareTempFolder(params);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            launchSlideMaker(result);
        }
    }

    /**
     * doInBackground only returns true. The real work, building the adapter and wiring the
     * listeners, happens in onPostExecute on the UI thread.
     */
    class GridSetupTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean markReady(Void... s) {
            return true;
        }

        protected void setupGridView(Boolean done) {
            super.onPostExecute(done);
            // The adapter is given the shared AppState.selectedImages list, so reordering that
            // list changes what it shows.
            gridAdapter = new PhotoGridAdapter(getApplicationContext(), AppState.selectedImages, 3, imageLoader);
            gridView.setAdapter(gridAdapter);

            gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
                @Override
                public void onDragStarted(int originalPosition) {
                    Log.d("Dinamicgrid", "drag started at position " + originalPosition);
                }

                @Override
                public void onDragPositionsChanged(int oldPosition, int newPosition) {
                    Log.d("Dinamicgrid", String.format("drag item position changed from %d to %d", oldPosition, newPosition));

                    // Swap the two items so the list follows the grid order
                    ImageItem data = AppState.selectedImages.get(newPosition);
                    AppState.selectedImages.set(newPosition, AppState.selectedImages.get(oldPosition));
                    // The old position gets a new ImageItem with the same id and path, not the
                    // object that was read out.
                    AppState.selectedImages.set(oldPosition, new ImageItem(data.id, data.path));
                }
            });

            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press starts dragging from that cell. A plain click only shows the
                    // hint toast below.
                    gridView.startEditMode(position);
                    return true;
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Toast.makeText(getApplicationContext(), "Long press to change position up/down", Toast.LENGTH_SHORT).show();
                }
            });
            gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
                @Override
                public void onDrop() {
                    // Dropping ends edit mode, so each new drag needs another long press.
                    gridView.stopEditMode();
                }
            });

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return markReady(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setupGridView(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is set before super.onCreate and lasts for as long as this
        // window exists.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // tempImages is emptied each time this screen is created. selectedImages, the grid's data,
        // is left as it is.
        if (AppState.tempImages.size() > 0)
            AppState.tempImages.clear();

        initImageLoader();

        setContentView(R.layout.arrange_image_screen);

        gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
        nextButton = (Button) findViewById(R.id.btnNext);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        new GridSetupTask().execute();

        adView = (AdView) findViewById(R.id.ad_view);
        // The banner is made visible only when ads are enabled. It is loaded in either case at the
        // end of onCreate.
        if (AppState.isAdEnabled(this))
            adView.setVisibility(View.VISIBLE);

        interstitialAd = new InterstitialAd(this);
        // The interstitial's ad unit id comes from the iid string resource.
        String adUnitId = getResources().getString(R.string.iid);
        interstitialAd.setAdUnitId(adUnitId);
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();


        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Each time the listener's onAdClosed fires, loadInterstitialAd runs again.
                loadInterstitialAd();
            }
        });
        // The first load starts at creation, so an ad may be ready by the time onDestroy calls
        // showInterstitialAd.
        loadInterstitialAd();

        adView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed first. The interstitial is then shown if it has loaded,
        // otherwise a load is started.
        if (adView != null) {
            adView.destroy();
        }
        showInterstitialAd();
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 builds a dialog. Any other id returns whatever progressDialog currently holds,
        // which is null if id 0 was never built.
        switch (id) {
            case 0:
                // No title bar and a transparent background, so only the linear_progress_dialog
                // layout shows. It is not cancelable, so Back cannot close it.
                progressDialog = new Dialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.setCancelable(false);
                progressDialog.setContentView(R.layout.linear_progress_dialog);
                break;
        }
        return progressDialog;
    }
}
