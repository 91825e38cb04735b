/*
 * Lists the videos whose MediaStore folder name is the app's output folder, newest first, in a
 * vertical RecyclerView. onCreate first sets up the shared ImageLoader and the list view. It then
 * reads every matching row into videoItems and attaches a VideoListAdapter built on that list and
 * the loader. The list is read once per creation. Back or the back button returns to HomeScreen.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rey.material.widget.Button;

import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.adapter.VideoListAdapter;
import ph.talrolor.photoslideshowwithmusic.model.VideoItem;

public class MyVideoListActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView videoList;
    Button backButton;
    /**
     * Created in onCreate and filled once by loadVideos. The adapter receives this same list.
     */
    ArrayList<VideoItem> videoItems;

    ImageLoader imageLoader;

    /**
     * Same configuration as ArrangeImageScreen: in-memory and on-disk caching, RGB_565 bitmaps, a
     * 400 ms fade-in and a weak memory cache on the ImageLoader singleton.
     */
    private void initImageLoader() {

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400)).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    void setupList() {
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        videoList = (RecyclerView) findViewById(R.id.list);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip
        // re-measuring itself.
        videoList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        videoList.setLayoutManager(layoutManager);
    }

    /**
     * Turns each cursor row into a VideoItem of id as text, file path and duration, appended in
     * cursor order, which is newest first.
     */
    void loadVideos() {
        int indexVideoID;
        int indexVideoPath;
        int indexDuration;

        Cursor cursor = queryVideoCursor();
        // An empty result skips the loop and the logs, and the cursor is still closed afterwards.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                indexVideoID = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                indexVideoPath = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                indexDuration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                // MediaStore reports DURATION in milliseconds, so a 90-second video gives 90000.
                VideoItem videoItem = new VideoItem(cursor.getString(indexVideoID), cursor.getString(indexVideoPath), cursor.getLong(indexDuration));
                videoItems.add(videoItem);
            }
            Log.d("Video Count", "" + videoItems.size());

            // This count is the number of matching video rows, which is the same as the list size
            // logged above.
            Log.d("folder Count", "" + cursor.getCount());
        }
        cursor.close();
    }

    protected Cursor queryVideoCursor() {

        String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ? ";
        // Must equal the last segment of AppState.storagePath set in HomeScreen, since
        // BUCKET_DISPLAY_NAME is the name of the file's parent folder.
        String[] selectionArgs = {"Photo Slideshow With Music"};

        // A null projection returns all columns. Sorting on DATE_ADDED DESC puts the most recently
        // added video first.
        return getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                selection,
                selectionArgs,
                MediaStore.Video.Media.DATE_ADDED + " DESC");

    }

    @Override
    public void onBackPressed() {
        // Starts HomeScreen and finishes this activity instead of only leaving it.
        super.onBackPressed();
        startActivity(new Intent(this, HomeScreen.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_video_list);
        // The list must exist before loadVideos appends to it and before the adapter is built on
        // it.
        videoItems = new ArrayList<VideoItem>();

        initImageLoader();

        setupList();

        loadVideos();
        VideoListAdapter adapter = new VideoListAdapter(this, videoItems, imageLoader);
        videoList.setAdapter(adapter);
    }
}
