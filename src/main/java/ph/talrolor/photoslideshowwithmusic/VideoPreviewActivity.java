/*
 * Plays one saved video in a square frame and lets the user seek, delete or share it. onCreate
 * binds views and ads, then setupPlayer reads the file path from the "videopath" intent extra.
 * Once the video is prepared, the seek bar's maximum is the duration in milliseconds, so bar
 * progress, VideoView positions and formatTime all use milliseconds. While playing,
 * progressUpdater reposts itself every 100 ms on playbackHandler to move the bar and the time
 * label, and each pause path removes it and shows the play button. Delete goes through a confirm
 * dialog, and both back and a finished delete lead to HomeScreen.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

import java.io.File;

import ph.talrolor.photoslideshowwithmusic.util.AppState;
import ph.talrolor.photoslideshowwithmusic.util.PlaybackHelper;

public class VideoPreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    Button backButton;
    String videoPath;
    private VideoView videoView;
    Button deleteButton;
    Button shareButton;
    Button playButton;
    private TextView currentTimeText;
    private TextView durationText;
    Dialog dialog;
    SeekBar seekBar;

    RelativeLayout videoLayout;

    private AdView adView;
    private InterstitialAd interstitialAd;
    AdRequest adRequest;


    RelativeLayout playContent;


    private PlaybackHelper playbackHelper = new PlaybackHelper();
    Handler uiHandler = new Handler();
    /**
     * progressUpdater is posted only on this handler, so removeCallbacks here stops the progress
     * loop.
     */
    Handler playbackHandler = new Handler();

    Boolean ready = true;


    /**
     * Hours, total minutes and leftover seconds come from integer division. Example: 3,725,000 ms
     * gives hour 1, min 62, sec 5, printed as "01:02:05" because min % 60 is 2; with showHour
     * false the hour is unpadded, giving "1:02:05".
     */
    public static String formatTime(int timeInMilliSec, boolean showHour) {
        int hour = timeInMilliSec / 3600000;
        int min = timeInMilliSec / 60000;
        int sec = (timeInMilliSec - min * 60 * 1000) / 1000;
        return ((showHour && hour < 10) ? "0" : "") + hour + ":"
                + ((min % 60 < 10) ? "0" : "") + min % 60 + ":"
                + ((sec < 10) ? "0" : "") + sec;
    }

    /**
     * Reads the playback position, moves the bar and the left label, and posts itself again after
     * 100 ms; the loop runs until removeCallbacks on playbackHandler.
     */
    Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            final int current = videoView.getCurrentPosition();
            seekBar.setProgress(current);
            currentTimeText.setText(formatTime(current, true));

            playbackHandler.postDelayed(progressUpdater, 100);
        }

    };

    /**
     * Removes any pending copy of itself from uiHandler and shows the interstitial only when one
     * has loaded.
     */
    Runnable showAdRunnable = new Runnable() {

        @Override
        public void run() {
            uiHandler.removeCallbacks(showAdRunnable);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }

    };


    /**
     * Modal error box that cannot be cancelled; OK runs onBackPressed, which leaves for
     * HomeScreen.
     */
    private void showError(CharSequence text) {
        new AlertDialog.Builder(this).setTitle("Error").setMessage(text)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        onBackPressed();
                    }
                }).setCancelable(false).show();
    }


    private void setupPlayer() {
        videoPath = getIntent().getStringExtra("videopath");

        videoView.setVideoPath(videoPath);

        // Runs once the media is ready: the duration in ms becomes the bar's maximum, and both
        // player and bar start at 100 ms. Example: a 90,000 ms video shows 00:01:30 on the right.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                            @Override
                                            public void onPrepared(MediaPlayer mp) {


                                                int duration = mp.getDuration();

                                                durationText.setText(formatTime(duration, true));
                                                videoView.seekTo(100);

                                                seekBar.setMax(duration);
                                                seekBar.setProgress(100);
                                                Log.d("TimeDu", "" + mp.getDuration());

                                            }
                                        }
        );


        // At the end of the video the loop stops, playback pauses and player and bar return to 100
        // ms. The left label then reads 00:00:00, since 100 ms is under one second.
        videoView.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playbackHandler.removeCallbacks(progressUpdater);
                        videoView.pause();
                        seekBar.setProgress(100);
                        videoView.seekTo(100);
                        currentTimeText.setText(formatTime(seekBar.getProgress(), true));


                        playButton.setVisibility(View.VISIBLE);


                    }
                }

        );


    }


    /**
     * Branches on isPlaying: pausing stops the progress loop and shows the play button, while
     * starting hides the button and schedules the first tick 100 ms later.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playbackHandler.removeCallbacks(progressUpdater);
            playButton.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            playButton.setVisibility(View.GONE);
            playbackHandler.postDelayed(progressUpdater, 100);
        }
    }


    /**
     * showDialog(1) has the activity build the dialog in onCreateDialog on first use and reuse it
     * after that, until removeDialog(1) drops it.
     */
    private void showDeleteDialog() {

        this.showDialog(1);

    }


    private void deleteVideo() {

        // The file is deleted first; if that fails, the error box appears and the media store is
        // left as it is.
        File file = new File(videoPath);
        if (!file.delete()) {
            showError("Error in deleting file");
            return;
        }


        // The scan and deleteMediaRecord both run so the media store no longer lists the removed
        // file; the screen then leaves for HomeScreen.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath}, null, null);

        deleteMediaRecord(this, videoPath);
        onBackPressed();


    }

    /**
     * Deletes video media-store rows whose _data column equals fileName; with no match, no row is
     * removed.
     */
    public void deleteMediaRecord(Context context, String fileName) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        ContentResolver resolver = context.getContentResolver();
        resolver.delete(uri, "_data=?", new String[]{fileName});

    }


    void initViews() {

        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
        // The frame is made square, with width and height both set to AppState.getSquareSize().
        params.height = AppState.getSquareSize();
        params.width = AppState.getSquareSize();
        videoLayout.setLayoutParams(params);

        backButton = (Button) findViewById(R.id.btnBack);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        shareButton = (Button) findViewById(R.id.btnShare);
        playButton = (Button) findViewById(R.id.btnPlay);
        playContent = (RelativeLayout) findViewById(R.id.btnPlayContent);


        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Taps go to the playContent layout, not to playButton, and toggle playback.
        playContent.setOnClickListener(this);


        videoView = (VideoView) findViewById(R.id.videoview);

        adView = (AdView) findViewById(R.id.ad_view);


        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);


        currentTimeText = (TextView) findViewById(R.id.tvLeftSeek);
        durationText = (TextView) findViewById(R.id.tvRightSeek);


        // The interstitial reloads after each close. The banner uses adRequest with the emulator
        // test device, while interstitial loads use a plain request.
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

        loadInterstitialAd();

        adView.loadAd(adRequest);


    }


    /**
     * getUriForFile throws IllegalArgumentException for a file outside the provider's configured
     * paths; that exception, and any other, ends the call with no chooser shown.
     */
    public void shareVideo() {
        try {
            // A content link through the app's FileProvider, which the receiving app is let read.
            Uri videoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(videoPath));
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            startActivity(Intent.createChooser(shareIntent, "Share File"));

        } catch (Exception e) {


        }
    }

    /**
     * Shows the interstitial once it has loaded; otherwise it asks for one.
     */
    public void showAdOrRequest() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();

        } else {
            loadInterstitialAd();
        }
    }


    protected void loadInterstitialAd() {

        // Makes no new request while one is loading or an ad is waiting, so onAdClosed and
        // showAdOrRequest do not stack loads.
        if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
            return;
        }

        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }


    @Override
    public void onBackPressed() {
        // Playback is paused and the progress loop stopped before this activity finishes and
        // starts HomeScreen.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();


                playButton.setVisibility(View.VISIBLE);
                playbackHandler.removeCallbacks(progressUpdater);
            }
        }


        finish();
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));


    }

    @Override
    public void onClick(View v) {


        if (v == backButton) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    // videoView is set to null only when it was playing, so onBackPressed and
                    // onPause skip it afterwards; when it was paused, it stays set and
                    // onBackPressed checks it again.
                    videoView = null;
                    playbackHandler.removeCallbacks(progressUpdater);
                }
            }
            onBackPressed();

        } else if (v == deleteButton) {

            // Delete and share pause playback the same way onBackPressed does, keeping the play
            // button and the progress loop in step.
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();


                    playButton.setVisibility(View.VISIBLE);
                    playbackHandler.removeCallbacks(progressUpdater);
                }
            }

            showDeleteDialog();

        } else if (v == shareButton) {

            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();


                    playButton.setVisibility(View.VISIBLE);
                    playbackHandler.removeCallbacks(progressUpdater);
                }
            }

            shareVideo();


        } else if (v == playContent) {


            togglePlayback();


        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);


        // initViews must run first, because setupPlayer's listeners use the videoView, seekBar and
        // time labels it assigns.
        initViews();

        setupPlayer();

    }


    @Override
    protected Dialog onCreateDialog(int id) {

        // Only id 1 builds a dialog; for any other id the dialog field is returned as it stands.
        switch (id) {
            case 1:
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.aalertdialog);
                // Confirm dialog with a transparent window and no title; cancel removes it, so the
                // next showDialog(1) builds it anew.
                dialog.setCancelable(true);

                TextView okButton = (TextView) dialog.findViewById(R.id.btnOk);
                TextView cancelButton = (TextView) dialog.findViewById(R.id.btnCancle);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        deleteVideo();

                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        removeDialog(1);
                    }

                });


                break;

        }
        return dialog;


    }


    @Override
    protected void onDestroy() {

        // Frees the banner, then, as the screen goes away, shows a loaded interstitial or starts a
        // load.
        if (adView != null) {
            adView.destroy();
        }

        showAdOrRequest();

        super.onDestroy();


    }


    @Override
    protected void onPause() {

        if (adView != null) {
            adView.pause();
        }

        // Leaving the screen pauses playback and shows the play button, so on return one tap
        // resumes it.
        super.onPause();
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();


                playButton.setVisibility(View.VISIBLE);
                playbackHandler.removeCallbacks(progressUpdater);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags seek the video; setProgress calls from progressUpdater and setupPlayer
        // arrive with fromUser false, so they trigger no seek.
        if (fromUser) {
            videoView.seekTo(progress);


            currentTimeText.setText(formatTime(progress, true));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
