/*
 * Runs the slideshow editor screen: it registers the numbered slide images found in the tempM
 * folder with the media store, previews them in a flipper with optional background music and a
 * frame overlay, and exports them as an MP4 by building an ffmpeg argument list. At startup a
 * background task loads the images, and the tab buttons open panels for picking music from the
 * media store, a frame from bundled assets, and the seconds per slide. The panels set shared
 * fields (hasMusic, hasFrame, musicPath, framePath, startPosition, slideDurationSec,
 * movieLengthSec), and the preview and the export read them. Saving runs a chain: a name dialog,
 * the export task, deletion of tempM, a media scan and, two seconds later, the video preview
 * screen. AppState holds the selected images and paths shared with other screens.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterViewFlipper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.Slider;
import com.rey.material.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import ph.talrolor.photoslideshowwithmusic.adapter.MusicAdapter;
import ph.talrolor.photoslideshowwithmusic.adapter.SlidePreviewAdapter;
import ph.talrolor.photoslideshowwithmusic.adapter.SlideThumbAdapter;
import ph.talrolor.photoslideshowwithmusic.model.ImageItem;
import ph.talrolor.photoslideshowwithmusic.model.MusicItem;
import ph.talrolor.photoslideshowwithmusic.util.AppState;

public class SlideMakerActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, Slider.OnPositionChangeListener {

    /**
     * Request code for the image editing screen; onActivityResult rebuilds the slide adapter only
     * when this code comes back with RESULT_OK.
     */
    static int editRequestCode = 0;
    private AdapterViewFlipper slideFlipper;
    private MediaPlayer mediaPlayer;
    Button stopButton, playButton, editButton, saveButton, backButton, clearButton;
    EditText musicNameEdit;
    Dialog currentDialog, playerDialog, musicDialog;
    ImageLoader imageLoader;
    Slider playerSlider, dialogSlider, timerSlider;
    LinearLayout musicPlayerLayout, frameLayout, timerLayout, musicLayout, buttonLayout, mainPlayerLayout;
    LinearLayout timerTabLayout, musicTabLayout, frameTabLayout, addMusicLayout, removeMusicLayout;
    LinearLayout closeFrameLayout, closeMusicLayout, closeTimerLayout;
    Button frameButton, musicButton, timerButton, addMusicButton;
    RecyclerView musicList, frameList;
    FrameLayout contentFrame;
    ImageView frameImage;
    MusicAdapter musicAdapter;
    ArrayList<String> framePaths;
    TextView leftSeekText, rightSeekText, slideNumberText, movieLengthText;
    TextView startDurationText, musicNameText, slideDurationText;
    View pendingView;
    /**
     * True once selectMusic has prepared a track; play, stop, edit and export check it before
     * touching the player or adding an audio input.
     */
    boolean hasMusic = false;
    /**
     * Set by showFrame; when true the export overlays framePath on every slide.
     */
    boolean hasFrame = false;
    /**
     * musicPath is the track the export reads; framePath is the scaled frame PNG written into
     * tempM by showFrame.
     */
    String musicPath, framePath;
    /**
     * movieLengthSec is always the slide count times slideDurationSec, recomputed by the timer
     * slider and by the image loading task.
     */
    int slideDurationSec, movieLengthSec;

    private AdView adView;
    AdRequest adRequest;
    private InterstitialAd interstitialAd;

    /**
     * Set to the running activity in onCreate so other classes can reach it through the class.
     */
    public static SlideMakerActivity instance;

    SeekBar seekBar;
    /**
     * Milliseconds of audio left after startPosition, set during export to choose between the
     * arguments with and without -shortest.
     */
    int trimmedDuration;
    /**
     * The preview's countdown; kept so a new preview, stop or back press can cancel the old one.
     */
    CountDownTimer playTimer;
    /**
     * While true, loadMusic refreshes the existing adapter in place instead of building a new one;
     * typing in the search field sets it.
     */
    boolean isSearching = false;
    /**
     * Builds an "hh:mm:ss" style string; addZero pads the hour to two digits. Example: 125000 ms
     * gives hour 0, min 2, sec 5, so "00:02:05".
     */
    public static String formatTime(long timeInMilli, boolean addZero)
    {
        long hour, min, sec;
        hour = timeInMilli / (1000*60*60);
        min = timeInMilli / (1000*60);
        // sec is the remainder after whole minutes, since min holds total minutes rather than
        // minutes within the hour.
        sec = (timeInMilli - min*60L*1000L)/1000;
        String time = "";
        if(addZero && hour < 10)
            time += "0";
        time += hour + ":";

        // The minute and second parts get a leading zero below ten, so 7 seconds prints as "07".
        if(min < 10)
            time += "0" + min%60 + ":";
        else
            time += min%60 + ":";

        if(sec < 10)
            time += "0" + sec;
        else
            time += sec;

        return time;
    }

    /**
     * Drives the preview's position display for the given length in milliseconds, ticking every
     * 100 ms, and ends the preview when the time runs out.
     */
    private void startPlayTimer(long duration) {
        if(playTimer != null)
            playTimer.cancel();

        playTimer = new CountDownTimer(duration, 100)
        {

            public void onTick(long leftTimeInMilliseconds) {
                slideNumberText.setText("Slide " + (slideFlipper.getDisplayedChild() + 1));
                // Elapsed time is total length minus time left. Example: a 10 s movie with 7500 ms
                // left gives 2500, shown as "00:00:02".
                int progress = (movieLengthSec*1000) - (int)leftTimeInMilliseconds;
                leftSeekText.setText(SlideMakerActivity.formatTime(progress, true));

                seekBar.setProgress(progress);
            }

            // Ending the countdown restores the idle state exactly as the stop button does.
            public void onFinish() {
                stopPreview();
            }
        }.start();
    }

    /**
     * Millisecond offset in the track where the music begins; set by dragging the player slider,
     * used to rewind on stop and passed to ffmpeg as -ss in whole seconds.
     */
    int startPosition = 0;

    private void hideKeyboard(final Context context, IBinder token) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }



    /**
     * Looks up the media store id of a file by its path and, when a row exists, appends an
     * ImageItem with that id and path to AppState.selectedImages; unknown paths are skipped.
     */
    private void registerImage(String filePath)
    {
        Log.d("filePath", "Loading file " + filePath);
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Log.d("fileUri", "imagesUri = " + imagesUri.toString() );
        String[] projection = { MediaStore.Images.Media._ID };
        // The path is passed as the LIKE argument with no wildcards added, so the lookup matches
        // that path itself.
        Cursor imagesCursor = getContentResolver().query(
                imagesUri,
                projection,
                MediaStore.Images.Media.DATA + " LIKE ?",
                new String[]{filePath}, null
        );

        int count = imagesCursor.getCount();
        // Only the first matching row is used, even if several share the path.
        if(count > 0) {
            imagesCursor.moveToFirst();
            long id = imagesCursor.getLong(imagesCursor.getColumnIndex(projection[0]));

            Log.d("ImageID", "Image ID is " + id);
            AppState.selectedImages.add(new ImageItem("" + id, filePath));
        }
        imagesCursor.close();
    }

    /**
     * Sets up the shared Universal Image Loader with memory and disk caching, RGB_565 bitmaps and
     * a 400 ms fade-in.
     */
    private void initImageLoader() {
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                .defaultDisplayImageOptions(options).build();
        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so it is configured only the first time; later
        // activities reuse that setup.
        if(!imageLoader.isInited())
            imageLoader.init(config);
    }

    public ArrayList<ImageItem> imageItems = new ArrayList<>();

    /**
     * Removes the image row whose DATA column equals the given path, so the gallery no longer
     * lists a file deleted from disk.
     */
    public void deleteFromMediaStore(Context context, String file_path)
    {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { file_path });
    }

    /**
     * Handles user drags only: the player slider sets the music start point, the dialog slider
     * seeks the track being heard, and the timer slider sets seconds per slide.
     */
    @Override
    public void onPositionChanged(Slider slider, boolean fromUser, float oldValue, float newValue, int oldPos, int newPos) {
        if(slider == playerSlider && fromUser){
            Log.d("new value", "" + newPos);
            // The slider value is in milliseconds because its range was set to 0..duration in
            // selectMusic. Example: a drag to 65400 stores startPosition 65400, later exported as
            // "-ss 65".
            mediaPlayer.seekTo(newPos);
            startPosition = mediaPlayer.getCurrentPosition();
            startDurationText.setText("Start : " + SlideMakerActivity.formatTime(mediaPlayer.getCurrentPosition(), true));
        }
        else if(slider == dialogSlider && fromUser){
            mediaPlayer.seekTo(newPos);
        }
        else if (slider == timerSlider && fromUser){
            // Example: 5 slides at 3 seconds give a movie of 15 s and a flip interval of 3000 ms.
            slideDurationSec = newPos;
            slideDurationText.setText("Slide Change Duration : " + newPos + " Sec.");
            movieLengthSec = AppState.selectedImages.size()*newPos;
            movieLengthText.setText("Movie Length : " + movieLengthSec + " Sec." );
            slideFlipper.setFlipInterval(newPos*1000);
        }
    }

    /**
     * Deletes a file or a whole folder tree, then rescans each path and removes its media store
     * row so the gallery drops it too.
     */
    void deleteRecursively(File directory)
    {
        // Children go first because a directory can only be deleted once it is empty.
        if(directory.isDirectory())
        {
            for(File child : directory.listFiles())
                deleteRecursively(child);
        }

        if(!directory.delete())
        {

        }

        // The scan and the media store delete run whether or not the first delete worked, followed
        // by one more delete attempt.
        MediaScannerConnection.scanFile(this, new String[]{ directory.getPath() }, null, null);
        deleteFromMediaStore(this, directory.getPath());
        directory.delete();
    }



    /**
     * Main-thread handler that drives the player dialog's slider while a track is being heard.
     */
    Handler dialogSeekHandler = new Handler();
    /**
     * Copies the player position into the dialog slider every 100 ms and reposts itself; only the
     * dialog's close button removes it.
     */
    Runnable dialogSeekRunnable = new Runnable() {
        @Override
        public void run() {
            dialogSlider.setValue(mediaPlayer.getCurrentPosition(), true);
            dialogSeekHandler.postDelayed(this, 100);
        }
    };

    /**
     * Plays a track inside the player dialog from its start; it also makes the path the current
     * musicPath.
     */
    public void playMusic(String path) {
        musicPath = path;
        playerDialog.show();
        // reset returns the player to idle, which setDataSource needs after any earlier track.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mediaPlayer.start();
        // The dialog slider spans the whole track in milliseconds, matching what
        // dialogSeekRunnable writes into it.
        dialogSlider.setValueRange(0, mediaPlayer.getDuration(), true);

        dialogSeekHandler.postDelayed(dialogSeekRunnable, 100);
    }

    /**
     * Makes the chosen track the slideshow's music: swaps the add panel for the player panel,
     * closes the picker and prepares the track without starting it; play starts it later.
     */
    public void selectMusic(String path, String music) {
        hasMusic = true;
        musicPath = path;
        addMusicLayout.setVisibility(View.GONE);
        removeMusicLayout.setVisibility(View.VISIBLE);
        musicPlayerLayout.setVisibility(View.VISIBLE);
        musicDialog.dismiss();

        mediaPlayer.reset();
        // Leaves search mode so the next full load builds a fresh adapter.
        isSearching = false;

        // Clearing the field can run onTextChanged, which resets the player, so it has to come
        // before setDataSource below.
        musicNameEdit.setText("");
        hideKeyboard( getApplicationContext(), musicNameEdit.getWindowToken());

        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            playerSlider.setValue(mediaPlayer.getCurrentPosition(), true);
            // The player slider spans the track in milliseconds, so its position can be stored as
            // startPosition directly.
            playerSlider.setValueRange(0, mediaPlayer.getDuration(), true);
            startDurationText.setText(SlideMakerActivity.formatTime(mediaPlayer.getCurrentPosition(), true));
            musicNameText.setText(music);


        } catch (IOException e) {
            e.printStackTrace();
            // A track that cannot be read leaves hasMusic false, so preview and export run without
            // audio.
            hasMusic = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Applies the frame at a list position: position 0 removes the frame, any other position
     * scales that frame asset and saves it as the PNG used by the export.
     */
    public void showFrame(int position) {
        // Clearing the bitmap and hasFrame makes the export build its arguments without the
        // overlay input.
        if(position==0){
            hasFrame = false;
            frameImage.setImageBitmap(null);
        }

        else {
            hasFrame = true;
            Bitmap bitmapSource = imageLoader.loadImageSync(framePaths.get(position));
            // Scaled to the same square size as contentFrame, so the overlay at 0:0 covers the
            // slide exactly.
            bitmapSource = Bitmap.createScaledBitmap(bitmapSource, AppState.getFrameSize(), AppState.getFrameSize(), true);
            try {
                // Each choice overwrites the same tempM/frame.png, so only the last frame picked
                // is exported.
                framePath = AppState.storagePath + "/tempM/frame.png";
                File file = new File(framePath);
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the 70 quality value has no effect on the written file.
                bitmapSource.compress(Bitmap.CompressFormat.PNG, 70, out);
                out.close();

                // Asks the media scanner to index the new file, using the single-file scan
                // broadcast from KitKat and a whole-storage mount broadcast below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file));
                    sendBroadcast(intent);
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            frameImage.setImageBitmap(bitmapSource);
        }
    }

    /**
     * Queries mp3 tracks whose display name starts with the query, newest first, and hands the
     * list to the music adapter.
     */
    void loadMusic(String query) {

        String selection = MediaStore.Audio.Media.DISPLAY_NAME + " LIKE ? AND " + MediaStore.Audio.Media.DATA + " LIKE ? ";
        // Example: the query "lo" becomes "lo%" for the name and "%.mp3" for the path; an empty
        // query lists every mp3.
        String[] selectionArgs = {query + "%", "%.mp3"};
        String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";

        Cursor cursor =
                getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null,
                        selection,
                        selectionArgs,
                        sortOrder
                );

        ArrayList<MusicItem> list = new ArrayList<MusicItem>();

        if(cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                list.add(new MusicItem(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
                ));
            }
        }

        Log.d("Music", "" + list.size());
        cursor.close();
        // During a search the adapter already attached to the list is refreshed; otherwise a new
        // adapter is made, which LoadMusicTask attaches afterwards.
        if (isSearching)
            musicAdapter.updateList(list);
        else
            musicAdapter = new MusicAdapter(getApplicationContext(), list);

    }

    /**
     * Each keystroke in the music search stops any playing track, swaps the clear and search
     * icons, and re-queries the list.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        isSearching = true;
        // Resetting here stops a track heard in the player dialog while the list under it changes.
        mediaPlayer.reset();
        // With text the button becomes a tinted clickable close icon; with none it shows a search
        // icon and ignores taps.
        if(musicNameEdit.length() > 0) {
            clearButton.setBackgroundResource(R.drawable.closeblack);
            clearButton.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            clearButton.setClickable(true);
        }
        else if (musicNameEdit.length() == 0){
            clearButton.setBackgroundResource(R.drawable.search);
            clearButton.setClickable(false);
        }

        // Runs the media store query on the main thread, once per change.
        loadMusic(s.toString());
    }

    /**
     * Registers every regular file in tempM with the media store, in name order, to build the
     * slide list.
     */
    void loadTempImages()
    {
        File tempDirectory = new File(AppState.storagePath+"/tempM");
        File[] files = tempDirectory.listFiles();
        // listFiles has no order; sorted, the slides show in their numbered order.
        Arrays.sort(files);

        for (File file : files)
        {
            // Folders inside tempM are skipped; only files become slides.
            if (file.isFile())
                registerImage(file.getAbsolutePath());
        }
    }

    /**
     * Builds the full-screen transparent dialog that plays a track for listening while picking
     * music.
     */
    void createPlayerDialog(){
        playerDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        playerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog is not cancelable, so its close button is the only way out. That button also
        // stops dialogSeekRunnable and resets the player.
        playerDialog.setCancelable(false);
        playerDialog.setContentView(R.layout.player_forground_dialog);
        Button okButton = (Button) playerDialog.findViewById(R.id.btnClosePDialog);

        okButton.setOnClickListener(


                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mediaPlayer.reset();
                        dialogSeekHandler.removeCallbacks(dialogSeekRunnable);
                        playerDialog.dismiss();
                    }
                });

        // Its drags reach onPositionChanged, which seeks the track being heard.
        dialogSlider = (Slider) playerDialog.findViewById(R.id.sldFMpPlayer);
        dialogSlider.setOnPositionChangeListener(this);
    }

    /**
     * Builds the music picker dialog and starts loading the track list in the background.
     */
    void createMusicDialog(){
        // The task finishes on the main thread after this method and onCreate return, so musicList
        // is assigned below before onMusicLoaded attaches the adapter.
        new LoadMusicTask().execute();


        musicDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        musicDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        musicDialog.setContentView(R.layout.popup_music_select);
        Button okButton = (Button) musicDialog.findViewById(R.id.btnCloseMusicDialog);


        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the picker clears the search, hides the keyboard and stops any
                        // track being heard.
                        musicDialog.dismiss();
                        isSearching = false;

                        musicNameEdit.setText("");
                        hideKeyboard( getApplicationContext(), musicNameEdit.getWindowToken());

                        if(mediaPlayer!=null)
                            mediaPlayer.reset();

                    }
                }
        );

        // Clearing the text fires onTextChanged, which reloads the full list.
        clearButton = (Button)musicDialog.findViewById(R.id.btnClear);

        clearButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        musicNameEdit.setText("");

                    }
                }
        );

        musicNameEdit = (EditText)musicDialog.findViewById(R.id.edtMname);
        musicNameEdit.addTextChangedListener(this);
        musicList =(RecyclerView)musicDialog.findViewById(R.id.rcMusicList);

        // The rey LinearLayout inherits the same orientation value that LinearLayoutManager
        // expects, so the list runs vertically.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        musicList.setLayoutManager(linearLayoutManager);
    }

    /**
     * Binds the editor's views and listeners, creates both dialogs, sizes the slide area and sets
     * up the ads.
     */
    void initViews() {
        // The music dialog must exist before onTextChanged or the add-music button can use
        // musicNameEdit, clearButton or musicDialog.
        createPlayerDialog();
        createMusicDialog();

        backButton = (Button) findViewById(R.id.btnBack);
        saveButton = (Button) findViewById(R.id.btnSave);
        slideNumberText = (TextView)findViewById(R.id.slidnumber);

        saveButton.setOnClickListener(this);

        backButton.setOnClickListener(this);

        contentFrame = (FrameLayout) findViewById(R.id.contentFrame);
        ViewGroup.LayoutParams layoutParams = contentFrame.getLayoutParams();

        frameImage = (ImageView) findViewById(R.id.idframe);

        // Makes the slide area square at the frame size, the same size showFrame scales the
        // overlay to.
        layoutParams.width = AppState.getFrameSize();
        layoutParams.height = AppState.getFrameSize();

        contentFrame.setLayoutParams(layoutParams);

        slideFlipper = (AdapterViewFlipper) findViewById(R.id.imageAdapterViewFlipper);
        // 2000 ms matches the default of 2 seconds per slide that LoadImagesTask sets.
        slideFlipper.setFlipInterval(2000);
        slideFlipper.setAutoStart(false);

        // Every touch goes to the fling detector and is consumed, so swipes change slides by hand.
        slideFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        leftSeekText = (TextView) findViewById(R.id.tvLeftSeek);
        rightSeekText = (TextView) findViewById(R.id.tvRightSeek);
        slideDurationText = (TextView) findViewById(R.id.txtSlideDuration);
        movieLengthText = (TextView) findViewById(R.id.txtMovieLength);

        seekBar = (SeekBar) findViewById(R.id.seekBarplayer);

        playButton = (Button) findViewById(R.id.btnPlay);
        stopButton = (Button) findViewById(R.id.btnstop);
        editButton = (Button) findViewById(R.id.btnEdit);

        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        musicNameText = (TextView) findViewById(R.id.txtMName);
        startDurationText = (TextView) findViewById(R.id.txtStartDuration);

        frameButton = (Button) findViewById(R.id.btnFrame);
        musicButton = (Button) findViewById(R.id.btnMusic);
        timerButton = (Button) findViewById(R.id.btnTimer);
        addMusicButton = (Button) findViewById(R.id.btnAddMusic);

        musicLayout = (LinearLayout) findViewById(R.id.musicLayout);


        closeFrameLayout = (LinearLayout) findViewById(R.id.closeframe);
        closeFrameLayout.setOnClickListener(this);

        closeMusicLayout = (LinearLayout) findViewById(R.id.closemusic);
        closeMusicLayout.setOnClickListener(this);

        closeTimerLayout = (LinearLayout)findViewById(R.id.closetime);
        closeTimerLayout.setOnClickListener(this);

        timerLayout = (LinearLayout) findViewById(R.id.timerLayout);
        addMusicLayout = (LinearLayout) findViewById(R.id.llAddmusic);
        playerSlider = (Slider) findViewById(R.id.sldMpPlayer);
        playerSlider.setOnPositionChangeListener(this);

        timerSlider = (Slider) findViewById(R.id.sldTimer);
        // Seconds per slide range from 1 to 10; the slider value is used directly as
        // slideDurationSec.
        timerSlider.setValueRange(1, 10, true);
        timerSlider.setOnPositionChangeListener(this);

        musicPlayerLayout = (LinearLayout) findViewById(R.id.llMusicPlayerLayout);

        frameLayout = (LinearLayout) findViewById(R.id.frameLayout);
        musicTabLayout = (LinearLayout) findViewById(R.id.lbtnMusic);
        timerTabLayout = (LinearLayout) findViewById(R.id.lbtnTimer);
        frameTabLayout = (LinearLayout) findViewById(R.id.lbtnFrame);

        buttonLayout = (LinearLayout) findViewById(R.id.buttonlayout);
        removeMusicLayout = (LinearLayout) findViewById(R.id.llremoveMusic);

        mainPlayerLayout = (LinearLayout) findViewById(R.id.mainplayerlayout);
        frameList = (RecyclerView) findViewById(R.id.rcFrame);

        LinearLayoutManager horizontalManager = new LinearLayoutManager(SlideMakerActivity.this, LinearLayout.HORIZONTAL, false);
        horizontalManager.setAutoMeasureEnabled(true);
        frameList.setLayoutManager(horizontalManager);

        frameTabLayout.setOnClickListener(this);
        timerTabLayout.setOnClickListener(this);
        musicTabLayout.setOnClickListener(this);

        addMusicButton.setOnClickListener(this);
        removeMusicLayout.setOnClickListener(this);

        slideDurationText.setText("Slide Change Duration : 2 Sec.");
        timerSlider.setValue(1, true);

        adView = (AdView) findViewById(R.id.ad_view);
        // The banner stays hidden unless AppState reports ads enabled, but a load is still
        // requested below.
        if(AppState.isAdEnabled(this)) {
            adView.setVisibility(View.VISIBLE);
        }

        interstitialAd = new InterstitialAd(this);
        String adUnitId = this.getResources().getString(R.string.iid);
        interstitialAd.setAdUnitId(adUnitId);

        adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        // After an interstitial is closed a new one is loaded so the next showInterstitial can
        // show it.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitial();
            }
        });
        loadInterstitial();
        adView.loadAd(adRequest);
    }

    /**
     * Shows the interstitial if one is ready; otherwise only starts loading one for later.
     */
    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    /**
     * After editing, rebuilds the slide adapter from AppState.selectedImages and returns to the
     * slide that was showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if( requestCode == editRequestCode && resultCode == RESULT_OK) {
            // Detaching first makes the flipper drop views built from the old list.
            slideFlipper.setAdapter(null);
            slideAdapter = new SlidePreviewAdapter(this.getApplicationContext(), AppState.selectedImages, imageLoader);
            slideFlipper.setAdapter(slideAdapter);
            slideFlipper.invalidate();

            // For position 0 the flipper is moved to child 1 and then back, so the last call
            // switches from a different child.
            if(AppState.lastSlidePosition == 0){
                slideFlipper.setDisplayedChild(1);
                slideFlipper.setDisplayedChild(AppState.lastSlidePosition);
            }

            else
                slideFlipper.setDisplayedChild(AppState.lastSlidePosition);
        }
    }



    /**
     * Closes the innermost open panel first (music dialog, music, frame, then timer); only with
     * none open does it leave for the home screen.
     */
    @Override
    public void onBackPressed() {
        if(musicDialog.isShowing()) {
            Log.d("musicdialog","musicdialog");
            musicDialog.dismiss();
        }

        else if(musicLayout.getVisibility() == View.VISIBLE){
            Log.d("musiclayout","musiclayout");
            musicLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);

        }

        else if(frameLayout.getVisibility() == View.VISIBLE){
            Log.d("frame","framelayout");
            // The frame list is emptied and its adapter dropped; opening the frame tab builds a
            // new adapter.
            frameList.removeAllViews();
            frameAdapter = null;
            frameLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);

        }

        else if(timerLayout.getVisibility() == View.VISIBLE){
            Log.d("timer","timerlayout");
            timerLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);

        }

        else{
            Log.d("backpressed","backpressed");
            // A preview's timer would otherwise go on, and at its end stop the released player.
            if(playTimer != null)
                playTimer.cancel();
            if(mediaPlayer!= null) {
                mediaPlayer.release();
                mediaPlayer  = null;
            }

            pendingView = null;
            Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
            startActivity(intent);
            finish();

        }
    }

    /**
     * Dispatches on which view was tapped, by identity.
     */
    @Override
    public void onClick(View v) {

        if ( v == musicTabLayout ){
            musicLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            // The music panel shows the player controls if a track is already chosen, otherwise
            // the add button.
            if(hasMusic) {
                removeMusicLayout.setVisibility(View.VISIBLE);
                addMusicLayout.setVisibility(View.GONE);
                musicPlayerLayout.setVisibility(View.VISIBLE);

            }
            else {
                musicPlayerLayout.setVisibility(View.GONE);
                addMusicLayout.setVisibility(View.VISIBLE);
                removeMusicLayout.setVisibility(View.GONE);
            }



        }
        else if(v == timerTabLayout){
            buttonLayout.setVisibility(View.GONE);
            timerLayout.setVisibility(View.VISIBLE);
        }

        else if(v == frameTabLayout){
            frameLayout.setVisibility(View.VISIBLE);
            // Frame assets are read only on the first opening, but a new adapter is attached each
            // time.
            new LoadFramesTask().execute();
            buttonLayout.setVisibility(View.GONE);
        }

        else if(v == addMusicButton){
            musicDialog.show();
        }
        else if(v == removeMusicLayout){
            // Only the flag and the player are cleared; musicPath keeps its old value but the
            // export ignores it while hasMusic is false.
            hasMusic = false;
            mediaPlayer.reset();
            musicPlayerLayout.setVisibility(View.GONE);
            addMusicLayout.setVisibility(View.VISIBLE);
            removeMusicLayout.setVisibility(View.GONE);
        }
        else if(v == backButton)
            onBackPressed();

        else if (v == playButton){
            // Starts the preview: the countdown, seek bar and flipper all use movieLengthSec, and
            // the music starts from where it was prepared or last rewound to.
            playButton.setVisibility(View.GONE);
            editButton .setVisibility(View.GONE);

            mainPlayerLayout.setVisibility(View.VISIBLE);


            leftSeekText.setText("00:00:00");
            rightSeekText.setText(SlideMakerActivity.formatTime(movieLengthSec*1000, true));

            // Both values are in milliseconds. Example: 6 slides at 2 seconds give a max and
            // countdown of 12000.
            seekBar.setMax(movieLengthSec*1000);
            startPlayTimer(movieLengthSec*1000);

            slideFlipper.startFlipping();

            // The player was already prepared and seeked by selectMusic or stopPreview, so start
            // plays from startPosition.
            if (hasMusic){
                mediaPlayer.start();
            }

        }

        else if(v == stopButton)
            stopPreview();

        else if(v == editButton){
            // Pauses the preview and opens the editing screen; the displayed slide is saved so
            // onActivityResult can return to it.
            slideFlipper.stopFlipping();
            if (hasMusic){
                mediaPlayer.pause();
            }

            AppState.lastSlidePosition = slideFlipper.getDisplayedChild();
            startActivityForResult(new Intent(getApplicationContext(), ImageEditingActivity.class), editRequestCode);

        }

        else if(v == saveButton) {
            // Stops the preview, opens the project name dialog (id 2) and forces the keyboard up
            // for it.
            stopPreview();
            showDialog(2);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
        else if(v == closeTimerLayout){
            timerLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        }

        else if(v == closeMusicLayout){
            musicLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);

        }

        else if(v == closeFrameLayout){
            frameList.removeAllViews();
            frameAdapter = null;
            frameLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the editor: clears the shared image list, prepares the image loader and player,
     * binds views and starts loading the slides.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on during long previews and exports.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_maker);


        // When the list exists it is replaced by a new empty one, so slides from an earlier
        // session are not reused.
        if(AppState.selectedImages != null)
            AppState.selectedImages = new ArrayList<>();

        if(AppState.selectedImages.size() > 0)
            AppState.selectedImages.clear();


        initImageLoader();
        instance = this;
        // The player is created once here and reused through reset calls until the back press
        // releases it.
        mediaPlayer = new MediaPlayer();
        initViews();
        // Started after initViews because its completion step writes into the flipper and text
        // views.
        new LoadImagesTask().execute();
    }

    /**
     * Destroys the banner and then tries to show an interstitial before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        showInterstitial();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Requests a new interstitial only when none is loading or loaded, so repeated calls start at
     * most one load.
     */
    protected void loadInterstitial() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest request = new AdRequest.Builder()
                    .build();

            interstitialAd.loadAd(request);
        }
    }

    /**
     * Returns the preview to its idle state: play and edit buttons back, countdown cancelled,
     * first slide shown and music rewound to the chosen start.
     */
    void stopPreview() {

        playButton.setVisibility(View.VISIBLE);
        editButton .setVisibility(View.VISIBLE);

        if(playTimer != null)
            playTimer.cancel();

        seekBar.setProgress(0);

        mainPlayerLayout.setVisibility(View.GONE);

        slideFlipper.stopFlipping();
        // The slide label is recomputed from the flipper so it reads "Slide 1" after the reset.
        slideFlipper.setDisplayedChild(0);
        slideNumberText.setText("Slide " + (slideFlipper.getDisplayedChild() + 1));

        // Rewinding to startPosition makes the next play and the export begin at the same point in
        // the track.
        if(hasMusic) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(startPosition);
        }
    }

    /**
     * Builds one Universal Image Loader asset URL per file in assets/frame, numbered from f1.png;
     * showFrame treats list position 0 as no frame.
     */
    void loadFrameAssets() {
        try {
            String[] allImages = getAssets().list("frame");
            for (int i = 0; i < allImages.length; i++) {
                String url = "assets://frame/" + "f" + (i + 1) + ".png";
                framePaths.add(url);
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds AppState.selectedImages to the flipper; rebuilt after image loading and after editing.
     */
    SlidePreviewAdapter slideAdapter;

    /**
     * Builds the managed dialogs: 1 is the export spinner, 2 the project name input, 3 the loading
     * spinner; each is kept in currentDialog.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                currentDialog = new ProgressDialog(SlideMakerActivity.this);
                ((ProgressDialog)currentDialog).setMessage("Creating Your Story Video ...");
                ((ProgressDialog)currentDialog).setIndeterminate(false);
                ((ProgressDialog)currentDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                currentDialog.setCancelable(true);
                return currentDialog;

            case 2:
                currentDialog = new Dialog(SlideMakerActivity.this);
                currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                currentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                currentDialog.setContentView(R.layout.input_dialog);
                final EditText editText = (EditText) currentDialog.findViewById(R.id.edtInput);
                final TextView txtCharCount = (TextView) currentDialog.findViewById(R.id.txtCharCount);
                // Shows the name length out of 30, padded to two digits. Example: 7 characters
                // show "07/30", 12 show "12/30".
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int txtLength = editText.getText().length();
                        if ( txtLength >= 10) {
                            txtCharCount.setText( editText.getText().length() + "/30");
                        } else {
                            txtCharCount.setText("0" + editText.getText().length() + "/30");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                TextView okButton = (TextView) currentDialog.findViewById(R.id.btnOk);
                TextView cancelButton = (TextView) currentDialog.findViewById(R.id.btnCancle);
                okButton.setOnClickListener(

                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty name keeps the dialog open; a non-empty one removes it,
                                // so the next showDialog(2) builds a fresh dialog.
                                if (editText.getText().length() > 0) {

                                    removeDialog(2);
                                    // The typed name becomes the file name in storage. Example:
                                    // "trip" gives storagePath + "/trip.mp4".
                                    AppState.videoPath = AppState.storagePath + "/" + editText.getText() + ".mp4";

                                    new ExportVideoTask().execute();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                                    }

                                } else {
                                    // Only those two hint texts are swapped for the red prompt;
                                    // any other hint is left as it is.
                                    if (editText.getHint().equals("Enter Music Name") || editText.getHint().equals("Plase enter the project name")) {
                                        editText.setHint("Plase enter the project name");
                                        editText.setHintTextColor(Color.RED);
                                    }
                                }
                            }
                        });

                cancelButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // removeDialog discards the dialog instead of only hiding it, so
                                // the typed name is not kept.
                                removeDialog(2);
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                                }
                            }
                        });
                return currentDialog;

            case 3:
                currentDialog = new ProgressDialog(SlideMakerActivity.this);
                ((ProgressDialog)currentDialog).setMessage("Loading Data ...");
                ((ProgressDialog)currentDialog).setIndeterminate(false);
                ((ProgressDialog)currentDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                currentDialog.setCancelable(true);
                return currentDialog;

            default:
                return currentDialog;
        }

    }

    /**
     * Turns the flipper's touch events into swipes through FlingListener.
     */
    private final GestureDetector gestureDetector = new GestureDetector(new FlingListener());

    SlideThumbAdapter frameAdapter;

    /**
     * Changes the slide on a horizontal swipe longer than 120 px at more than 200 px/s: right to
     * left shows the next slide, left to right the previous.
     */
    class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try {
                // Example: from x 400 to x 250 at 300 px/s moves 150 px leftwards, so the next
                // slide shows.
                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200 ) {

                    slideFlipper.showNext();
                    slideNumberText.setText("Slide " + (slideFlipper.getDisplayedChild() + 1));

                    return true;
                }

                else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200 ) {
                    slideFlipper.showPrevious();
                    slideNumberText.setText("Slide " + (slideFlipper.getDisplayedChild() + 1));

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Reads the frame asset names off the main thread, then attaches a thumbnail adapter to the
     * frame list.
     */
    class LoadFramesTask extends AsyncTask<Void,Void,Boolean> {
        protected Boolean loadFrameList(Void... voids) {
            // framePaths stays set for the activity's life, so the assets are listed only on the
            // first run.
            if(framePaths == null) {
                framePaths = new ArrayList<String>();
                loadFrameAssets();
            }
            return true;
        }

        protected void onFramesLoaded(Boolean loaded) {
            super.onPostExecute(loaded);
            // A new adapter is attached on each run, since closing the panel drops the previous
            // one.
            frameAdapter = new SlideThumbAdapter(imageLoader, getApplicationContext(), framePaths);
            frameList.setAdapter(frameAdapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadFrameList(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onFramesLoaded(result);
        }
    }

    /**
     * Registers the tempM slides in the background behind the loading spinner, then fills the
     * flipper and sets the default timing.
     */
    class LoadImagesTask extends AsyncTask<Void,Void,Boolean> {
        protected Boolean loadImages(Void... voids) {
            loadTempImages();
            return true;
        }

        protected void onImagesLoaded(Boolean loaded) {
            super.onPostExecute(loaded);
            removeDialog(3);
            Log.d( "ImageCount", "" + AppState.selectedImages.size());
            slideAdapter = new SlidePreviewAdapter(getApplicationContext(), AppState.selectedImages, imageLoader);
            slideFlipper.setAdapter(slideAdapter);
            slideNumberText.setText("Slide " + (slideFlipper.getDisplayedChild() + 1));
            // Defaults to 2 seconds per slide, matching the flip interval set in initViews.
            // Example: 6 slides give 12 seconds.
            movieLengthSec = AppState.selectedImages.size() * 2;
            slideDurationSec = 2;
            movieLengthText.setText("Movie Length : " + movieLengthSec + " Sec.");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dialog 3 shows the loading spinner until onImagesLoaded removes it.
            showDialog(3);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadImages(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onImagesLoaded(result);
        }
    }


    /**
     * Runs the first, unfiltered music query in the background and attaches the resulting adapter.
     */
    class LoadMusicTask extends AsyncTask<Void,Void,Boolean> {
        protected Boolean loadMusicList(Void... voids) {
            loadMusic("");
            return true;
        }

        protected void onMusicLoaded(Boolean loaded) {
            super.onPostExecute(loaded);
            // musicAdapter was built by loadMusic with isSearching false, so it is the new full
            // list.
            musicList.setAdapter(musicAdapter);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadMusicList(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onMusicLoaded(result);
        }
    }



    /**
     * Builds the ffmpeg arguments from the current slide timing, frame and music settings, runs
     * them in the background under the export spinner, then starts the temp cleanup.
     */
    class ExportVideoTask extends AsyncTask<Void,Void,Boolean> {
        /**
         * Filled by renderVideo with one of six argument lists, chosen by hasMusic, hasFrame and
         * whether the trimmed audio is shorter than the movie.
         */
        String ffmpegArgs[] = null;

        /**
         * Slides are read as the numbered image sequence slide_00001.jpg and on, at one picture
         * every slideDurationSec seconds, and written at 2 frames per second with libx264 and
         * yuv420p.
         */
        protected Boolean renderVideo(Void... voids) {
            if(hasMusic) {
                int movieLengthMs = movieLengthSec*1000;
                // Example: a 180000 ms track started at 60000 leaves 120000 ms; against a 30 s
                // movie (30000 ms) that is not shorter, so the -shortest arguments are used.
                trimmedDuration = mediaPlayer.getDuration() - startPosition;
                Log.d("StartAudioduration", "" + startPosition);
                // When the audio is shorter than the slides, -shortest is left out so the output
                // keeps the full slideshow.
                if( trimmedDuration < movieLengthMs)
                {
                    // In the framed lists input 0 is the slides, input 1 the frame and input 2 the
                    // music, so -map 2:0 picks the music's first stream; -ss before the music
                    // input starts it at startPosition in whole seconds.
                    if(hasFrame)
                        // Audio shorter than the slideshow, with frame
                        ffmpegArgs = new String [] {
                                "ve", "-y",

                                "-r", "1/" + slideDurationSec, "-i", AppState.storagePath + "/tempM/slide_%05d.jpg",

                                "-i", framePath, "-filter_complex", "overlay=0:0",

                                "-ss", "" + startPosition/1000, "-i", musicPath,

                                "-map", "2:0",

                                "-vcodec", "libx264",
                                "-acodec", "aac",

                                "-r", "2" , "-pix_fmt", "yuv420p",

                                "-strict", "experimental",
                                "-preset","ultrafast",

                                AppState.videoPath
                        };

                    else

                        // Audio shorter than the slideshow, without frame
                        ffmpegArgs = new String [] {
                                "ve", "-y",

                                "-r", "1/" + slideDurationSec, "-i", AppState.storagePath + "/tempM/slide_%05d.jpg",

                                "-ss", "" + startPosition/1000, "-i", musicPath,

                                "-map", "0:0",
                                "-map", "1:0",

                                "-vcodec", "libx264",
                                "-acodec", "aac",

                                "-r", "2" , "-pix_fmt", "yuv420p",

                                "-strict", "experimental",
                                "-preset","ultrafast",

                                AppState.videoPath
                        };
                }
                else{

                    if (hasFrame)
                        // Audio at least as long as the slideshow, with frame, end at the shortest stream
                        ffmpegArgs = new String [] {
                                "ve", "-y",

                                "-r", "1/" + slideDurationSec, "-i", AppState.storagePath + "/tempM/slide_%05d.jpg",

                                "-i", framePath, "-filter_complex", "overlay=0:0",

                                "-ss", "" + startPosition/1000, "-i", musicPath,

                                "-map", "2:0",

                                "-vcodec", "libx264",
                                "-acodec", "aac",

                                "-r", "2" , "-pix_fmt", "yuv420p",

                                "-strict", "experimental",
                                "-shortest",
                                "-preset","ultrafast",

                                AppState.videoPath
                        };

                    else
                        // Audio at least as long as the slideshow, without frame, end at the shortest stream
                        ffmpegArgs = new String [] {
                                "ve", "-y",

                                "-r", "1/" + slideDurationSec, "-i", AppState.storagePath + "/tempM/slide_%05d.jpg",

                                "-ss", "" + startPosition/1000, "-i", musicPath,

                                "-map", "0:0",
                                "-map", "1:0",

                                "-vcodec", "libx264",
                                "-acodec", "aac",

                                "-r", "2" , "-pix_fmt", "yuv420p",

                                "-strict", "experimental",
                                "-shortest",
                                "-preset","ultrafast",

                                AppState.videoPath
                        };
                }
            }

            else
            {
                // Without music only the image inputs and the video codec settings are passed.
                if(hasFrame) {
                    Log.d("With Frame No music", "With Frame No music");
                    // No audio with frame
                    ffmpegArgs = new String [] {
                            "ve", "-y",

                            "-r", "1/" + slideDurationSec, "-i", AppState.storagePath + "/tempM/slide_%05d.jpg",

                            "-i", framePath, "-filter_complex", "overlay=0:0",

                            "-vcodec", "libx264",

                            "-r", "2" , "-pix_fmt", "yuv420p",

                            "-preset","ultrafast",

                            AppState.videoPath
                    };
                }
                else {
                    Log.d("no Frame No music", "no Frame No music");

                    // No audio and No Frame
                    ffmpegArgs = new String [] {
                            "ve", "-y",

                            "-r", "1/" + slideDurationSec, "-i", AppState.storagePath + "/tempM/slide_%05d.jpg",

                            "-vcodec", "libx264",

                            "-r", "2" , "-pix_fmt", "yuv420p",

                            "-preset","ultrafast",

                            AppState.videoPath
                    };
                }
            }



            // Logs each argument with its index so the exact command can be read back.
            for(int i = 0; i < ffmpegArgs.length; i++)
                Log.d("command : ", "[" + i + "] " + ffmpegArgs[i]);

            // Runs synchronously on the background thread, so cleanup starts only after it
            // returns.
            FFmpeg.ffmpeg(ffmpegArgs);
            return true;
        }

        /**
         * The temp slides are deleted only after the export has read them.
         */
        protected void onExportDone(Boolean results) {
            super.onPostExecute(results);
            new CleanupTempTask().execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dialog 1 shows the export spinner until the cleanup task removes it.
            showDialog(1);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return renderVideo(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onExportDone(result);
        }
    }

    /**
     * Deletes the tempM folder in the background, then indexes the new video and opens it two
     * seconds later.
     */
    class CleanupTempTask extends AsyncTask<Void,Void,Boolean> {
        protected Boolean deleteTempFiles(Void... voids) {

            String tempPath = AppState.storagePath + "/tempM";
            // Removes the slide images and frame.png together with the folder, and drops their
            // media store rows.
            deleteRecursively(new File(tempPath));

            return true;
        }

        protected void onCleanupDone(Boolean deleted) {
            super.onPostExecute(deleted);
            removeDialog(1);
            // Scanning the output as video/mp4 adds it to the media store so other apps can find
            // it.
            MediaScannerConnection.scanFile(SlideMakerActivity.this,
                    new String[] {AppState.videoPath },
                    new String[] { "video/mp4" }, null);
            // The two second delay runs on the main thread through cleanupHandler.
            cleanupHandler.postDelayed(openPreviewRunnable, 2000);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return deleteTempFiles(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onCleanupDone(result);
        }
    }

    /**
     * Main-thread handler that delays opening the preview after the export.
     */
    Handler cleanupHandler = new Handler();
    /**
     * Clears the shared selections, opens the video preview with the output path and then ends the
     * process.
     */
    Runnable openPreviewRunnable = new Runnable() {
        @Override
        public void run() {

            // The shared lists are emptied so a new project starts without the old images or
            // music.
            if(AppState.selectedImages.size() > 0)
                AppState.selectedImages.clear();
            if(AppState.selectedMusic.size() > 0)
                AppState.selectedMusic.clear();

            cleanupHandler.removeCallbacks(openPreviewRunnable);

            Intent intent = new Intent(SlideMakerActivity.this, VideoPreviewActivity.class);
            intent.putExtra("videopath", AppState.videoPath);
            // CLEAR_TOP and NEW_TASK start the preview as the root of a new task stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            // Exits the process right after the start request is sent.
            System.exit(0);

        }
    };

}
