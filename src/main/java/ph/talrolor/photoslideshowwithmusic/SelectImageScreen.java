/*
 * Runs the image picker screen. onCreate sets up the image loader, makes sure
 * AppState.selectionCounts exists, wires the views and empties any earlier selection. A background
 * task then lists the distinct media-store buckets and, back on the main thread, fills the spinner
 * and shows the first bucket's images in a four-column grid. Choosing another bucket refills the
 * shared images list and gives the grid a new adapter. selectImage appends a pick to
 * AppState.selectedImages and updates the horizontal strip, while the delete, next and back
 * buttons go through onClick. Banner and interstitial ads are loaded alongside.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.Button;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.adapter.SelectImageAdapter;
import ph.talrolor.photoslideshowwithmusic.adapter.SelectedStripAdapter;
import ph.talrolor.photoslideshowwithmusic.model.BucketItem;
import ph.talrolor.photoslideshowwithmusic.model.CountedItem;
import ph.talrolor.photoslideshowwithmusic.model.ImageItem;
import ph.talrolor.photoslideshowwithmusic.util.AppState;

/**
 * Lets the user pick up to 50 images from one media-store bucket (album) at a time. Picks go into
 * AppState.selectedImages, and a per-photo pick count goes into AppState.selectionCounts.
 */
public class SelectImageScreen extends AppCompatActivity implements View.OnClickListener {


    private AdView adView;
    private InterstitialAd interstitialAd;
    AdRequest adRequest;

    public RecyclerView gridRecycler;
    public SelectImageAdapter gridAdapter;
    public RecyclerView selectedRecycler;
    SelectedStripAdapter selectedAdapter;
    Button backButton;
    Spinner bucketSpinner;
    public TextView selectedText;
    public TextView maxLimitText;
    /**
     * Images of the bucket now on screen; loadBucketImages refills this same list, and each new
     * grid adapter is built on it.
     */
    ArrayList<ImageItem> images = new ArrayList<>();
    ImageLoader imageLoader;

    ArrayAdapter<String> bucketAdapter;

    /**
     * buckets and bucketNames are filled in the same loop of loadBuckets, so spinner position i
     * names buckets.get(i); the spinner shows the names, and the listener reads id and name from
     * buckets.
     */
    ArrayList<BucketItem> buckets = new ArrayList<>();
    ArrayList bucketNames = new ArrayList();


    Button deleteButton;
    Button nextButton;


    /**
     * Set in onCreate; the AsyncTask and the spinner listener use it as the activity context when
     * they build adapters.
     */
    SelectImageScreen instance;


    /**
     * Configures the ImageLoader singleton with memory and disk caching, RGB_565 bitmaps, a 400 ms
     * fade-in and a weak-reference memory cache. It must run before initViews, which hands
     * imageLoader to the strip adapter.
     */
    private void initImageLoader() {
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400))
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }



    /**
     * Queries external images whose bucket name and bucket id both match, newest first by date
     * added, and refills images with one ImageItem per row, holding the media _ID and the file
     * path. A bucket with no rows leaves images empty.
     */
    void loadBucketImages(String bucketName, String bucketId) {

        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? and " + MediaStore.Images.Media.BUCKET_ID + " = ?";
        String selectionArg[] = new String[]{bucketName, bucketId};
        String OrderBy = MediaStore.Video.Media.DATE_ADDED + " DESC";

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArg, OrderBy);


        if (images == null) {
            images = new ArrayList();

        } else {
            images.clear();
        }


        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                images.add(new ImageItem(id, data));
            }
            Log.d("Video Count in Section", "" + images.size());


        }

        cursor.close();


    }

    /**
     * Adds one pick. The cap is 50 images in total across all buckets; past that, only a toast is
     * shown. The per-photo count goes up by one, or starts at 1 for a photo not picked yet, and is
     * written to counter.
     */
    public void selectImage(String dataPath, String imageId, TextView counter) {
        int i, count = 0;
        // Starts true so an empty selectionCounts list falls through to the "new photo" branch.
        boolean added = true;

        // The cap is checked before anything changes, so a refused pick alters neither list nor
        // the counter.
        if (AppState.selectedImages.size() < 50) {
            // Increase the selection count of this photo, or start it at 1
            for (i = 0; i < AppState.selectionCounts.size(); i++) {
                // Example: with entries for id 7 (count 2) and id 9 (count 1), picking 9 matches
                // at index 1, sets count 2 and stops; picking 12 scans both without a match, so
                // added stays true and 12 starts at 1. Since an entry is added only after a full
                // scan finds no match, each id has one entry.
                if (AppState.selectionCounts.get(i).id.equals(imageId)) {
                    added = false;
                    Log.d("ocounter", "" + AppState.selectionCounts.get(i).count
                    );
                    count = AppState.selectionCounts.get(i).count + 1;
                    Log.d("Counter", "" + count);
                    // CountedItem is replaced rather than changed in place; for example, a photo
                    // at count 3 becomes a new item with count 4.
                    AppState.selectionCounts.set(i, new CountedItem(AppState.selectionCounts.get(i).id, count));
                    break;
                } else {
                    added = true;
                }
            }


            if (added)

            {
                count = 1;
                AppState.selectionCounts.add(new CountedItem(imageId, 1));

            }

            counter.setText("" + count);


            // The first argument here is the photo's media _ID, which SelectImageAdapter passes as
            // imageId.
            AppState.selectedImages.add(new ImageItem(imageId, dataPath));


            // After a pick the max-limit hint is hidden and the strip shown; onClick reverses this
            // when the selection is cleared.
            if (AppState.selectedImages.size() > 0) {

                maxLimitText.setVisibility(View.GONE);
                selectedRecycler.setVisibility(View.VISIBLE);

            }

            selectedText.setText("Selected (" + AppState.selectedImages.size() + ")");


            // Signals an insertion at the strip's item count, then scrolls to the last item so the
            // newest pick is in view.
            selectedAdapter.notifyItemInserted(selectedRecycler.getAdapter().getItemCount());
            selectedRecycler.scrollToPosition(selectedAdapter.getItemCount() - 1);

        } else {
            Toast.makeText(this, "No More Selected", Toast.LENGTH_SHORT).show();

        }


    }


    /**
     * Binds views and listeners, starts the screen with an empty selection and sets up the ads. It
     * needs imageLoader from initImageLoader and a non-null AppState.selectionCounts, and onCreate
     * provides both before calling it.
     */
    void initViews() {

        gridRecycler = (RecyclerView) findViewById(R.id.recycler_view);

        GridLayoutManager gridlayoutManager = new GridLayoutManager(this, 4);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        gridlayoutManager.setAutoMeasureEnabled(true);
        gridRecycler.setLayoutManager(gridlayoutManager);
        bucketSpinner = (Spinner) findViewById(R.id.spinner_label);

        bucketSpinner.setVisibility(View.VISIBLE);

        selectedText = (TextView) findViewById(R.id.selText);
        maxLimitText = (TextView) findViewById(R.id.maxLimit);
        deleteButton = (Button) findViewById(R.id.btnDelete);

        nextButton = (Button) findViewById(R.id.btnNext);


        deleteButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);


        bucketSpinner.setOnItemSelectedListener(bucketSelectedListener);


        selectedRecycler = (RecyclerView) findViewById(R.id.my_recycler_frame);
        selectedRecycler.setNestedScrollingEnabled(true);

        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectedLayoutManager.setAutoMeasureEnabled(true);

        selectedRecycler.setItemAnimator(new DefaultItemAnimator());

        selectedRecycler.setLayoutManager(selectedLayoutManager);


        // selectedImages is null after onBackPressed has run; it is made anew here, or else
        // emptied, and the strip adapter is built on this same list so later adds appear in it.
        if (AppState.selectedImages == null) {
            AppState.selectedImages = new ArrayList();

        } else {
            AppState.selectedImages.clear();
        }
        AppState.selectionCounts.clear();
        selectedAdapter = new SelectedStripAdapter(this, AppState.selectedImages, imageLoader);
        selectedRecycler.setAdapter(selectedAdapter);

        adView = (AdView) findViewById(R.id.ad_view);

        // The banner is made visible only when AppState.isAdEnabled allows; the request below is
        // sent in both cases.
        if (AppState.isAdEnabled(this)) {
            adView.setVisibility(View.VISIBLE);

        }

        interstitialAd = new InterstitialAd(this);
        String adId = getResources().getString(R.string.iid);
        interstitialAd.setAdUnitId(adId);

        // Create ad request.
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

        interstitialAd.setAdListener(new AdListener() {
            @Override

            public void onAdClosed() {
                super.onAdClosed();
                // Load the next interstitial once this one is closed
                loadInterstitialAd();
            }
        });

        // Starts the first interstitial load so that one may be ready when showAdOrReload runs
        // from onDestroy.
        loadInterstitialAd();

        adView.loadAd(adRequest);
    }

    /**
     * Shows the interstitial once it has loaded; otherwise it asks for one.
     */
    public void showAdOrReload() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();

        } else {
            loadInterstitialAd();
        }
    }


    protected void loadInterstitialAd() {

        // Makes no new request while one is loading or an ad is waiting, so the calls from
        // onAdClosed and showAdOrReload do not stack requests.
        if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
            return;
        }

        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    /**
     * Runs on the background thread of BucketLoadTask and appends one BucketItem and one name per
     * row of queryBuckets; onPostExecute reads both lists once it finishes.
     */
    void loadBuckets() {


        Cursor cursor = queryBuckets();
        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {


                String galleryName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                bucketNames.add(galleryName);

                int bucketId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));

                buckets.add(new BucketItem(bucketId, galleryName));
            }

        }
        cursor.close();


    }

    protected Cursor queryBuckets() {
        // The DISTINCT prefix on the first projected column turns the query into a SELECT
        // DISTINCT, so each bucket id and name pair comes back once rather than once per image.
        String[] projection = new String[]{"Distinct " + MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String selection = null;
        String[] selectionArgs = null;
        return this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
    }


    /**
     * Runs the default back handling, opens HomeScreen and drops the selection by setting
     * selectedImages to null, which initViews turns back into an empty list next time.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        if (AppState.selectedImages != null) {
            AppState.selectedImages = null;
        }


        finish();

    }


    @Override
    public void onClick(View v) {


        if (v == deleteButton) {

            AppState.selectedImages.clear();
            // Clearing the counts too means per-photo counters restart at 1 on the next pick.
            AppState.selectionCounts.clear();
            selectedAdapter.notifyDataSetChanged();
            gridAdapter.notifyDataSetChanged();

            selectedText.setText("Selected (" + AppState.selectedImages.size() + ")");


            // Right after clear the size is 0, so the hint comes back and the strip is hidden.
            if (AppState.selectedImages.size() <= 0) {
                maxLimitText.setVisibility(View.VISIBLE);
                selectedRecycler.setVisibility(View.GONE);

            }


        } else if (v == nextButton) {

            // At least two picks are needed; with zero or one the tap does nothing. The intent
            // carries no extras, and the picks stay in AppState.selectedImages.
            if (AppState.selectedImages.size() >= 2) {
                Intent intent = new Intent(this, ArrangeImageScreen.class);
                startActivity(intent);
                finish();
            }

        } else if (v == backButton) {

            onBackPressed();

        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        instance = this;

        initImageLoader();

        // selectionCounts must exist before initViews, which clears it.
        if (AppState.selectionCounts == null) {

            AppState.selectionCounts = new ArrayList<>();
        }
        setContentView(R.layout.activity_select_image_screen);
        initViews();
        // Buckets are listed off the main thread; the spinner and grid are filled only in
        // onPostExecute.
        new BucketLoadTask().execute();

    }


    /**
     * Lists buckets in doInBackground and builds the spinner and grid on the main thread in
     * onPostExecute; the Boolean result is always true.
     */
    class BucketLoadTask extends AsyncTask<Void, Integer, Boolean> {


        @Override
        protected Boolean doInBackground(Void... voids) {


            loadBuckets();


            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // A device with no photos has no album: the spinner, which cannot show an empty list,
            // gets none, and the grid stays empty.
            if (!buckets.isEmpty()) {
                bucketAdapter = new ArrayAdapter<String>(instance, R.layout.row_spn_dropdown, R.id.row_spn_tv, bucketNames);
                bucketSpinner.setAdapter(bucketAdapter);
                bucketSpinner.setSelection(0);

                // The first bucket's images load here on the main thread; its int id is turned
                // into a string for the selection argument.
                loadBucketImages(buckets.get(0).name, "" + buckets.get(0).id);
            }

            Log.d("Item in bucket", "" + images.size());
            // The grid adapter is set even when there is no bucket, over the empty images list.
            gridAdapter = new SelectImageAdapter(imageLoader, instance, images);
            gridRecycler.setAdapter(gridAdapter);


        }


    }


    /**
     * On each spinner choice, position i indexes buckets in the same order as bucketNames, images
     * is refilled for that bucket and a fresh grid adapter replaces the old one.
     */
    Spinner.OnItemSelectedListener bucketSelectedListener = new Spinner.OnItemSelectedListener() {


        @Override
        public void onItemSelected(Spinner spinner, View view, int i, long l) {


            loadBucketImages(buckets.get(i).name, "" + buckets.get(i).id);


            gridAdapter = new SelectImageAdapter(imageLoader, instance, images);
            gridRecycler.setAdapter(gridAdapter);


        }
    };


    /**
     * Frees the banner, then, as the screen is destroyed, shows a loaded interstitial or starts a
     * load.
     */
    @Override
    protected void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }

        showAdOrReload();
        super.onDestroy();


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
