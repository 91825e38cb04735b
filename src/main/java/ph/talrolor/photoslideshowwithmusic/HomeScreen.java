/*
 * Main menu of the app. New and My Creations open SelectImageScreen and MyVideoListActivity and
 * finish this screen. More and Rate open Play Store pages, falling back to the web when no app
 * handles the market scheme, and Share sends a store link as plain text. onCreate starts the
 * Mobile Ads SDK and loads a native ad, which is shown in place of the logo when ads are enabled.
 * It also loads an interstitial, which onDestroy shows if it is ready and otherwise asks to load.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.rey.material.widget.Button;

import ph.talrolor.photoslideshowwithmusic.util.AppState;

/**
 * Entry screen. It sets AppState.storagePath, which later screens build their paths from.
 */
public class HomeScreen extends AppCompatActivity implements View.OnClickListener {

    Button newButton, myCreationsButton, shareButton, moreButton, rateButton;
    ImageView logoView;
    private InterstitialAd interstitialAd;
    AdRequest adRequest;
    /**
     * Starts loading the next interstitial once one is closed, so a later showInterstitialAd call
     * may find one ready. onCreate attaches it to interstitialAd.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            loadInterstitialAd();
        }
    };

    /**
     * Called from onDestroy. When no ad has loaded yet, nothing is shown and a load is started
     * instead.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * No request is sent while one is loading or an ad is already waiting, so calls from onCreate,
     * the listener and onDestroy do not stack requests.
     */
    protected void loadInterstitialAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onBackPressed() {
        // System.exit(0) ends the whole process rather than only finishing this activity.
        System.exit(0);
    }

    @Override
    public void onClick(View v) {
        // Only the two in-app destinations finish this screen. More, Share and Rate leave it open
        // behind the app they launch.
        if (v == newButton) {
            startActivity(new Intent(getApplicationContext(), SelectImageScreen.class));
            finish();
        } else if (v == myCreationsButton) {
            startActivity(new Intent(getApplicationContext(), MyVideoListActivity.class));
            finish();
        } else if (v == moreButton) {
            try {
                // The market scheme is handled by the Play Store app. Without one, startActivity
                // throws ActivityNotFoundException and the https page opens instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample Studio")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample Studio&hl=en")));
            }
        } else if (v == shareButton) {
            final String appPackageName = getPackageName();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Application");
            // The link is built from the running package name, as ".../details?id=" +
            // getPackageName() + "&hl=en".
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Download Photo Slideshow With Music from " + "https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en");
            startActivity(Intent.createChooser(sendIntent, "Share Application"));
        } else if (v == rateButton) {
            String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en")));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // The SDK is started with the appid resource before any ad view or interstitial below is
        // used.
        MobileAds.initialize(this, getResources().getString(R.string.appid));

        setContentView(R.layout.activity_home_screen);

        // Every later path builds on this value: ArrangeImageScreen adds "/tempM", and
        // MyVideoListActivity filters on the folder name "Photo Slideshow With Music".
        AppState.storagePath = Environment.getExternalStorageDirectory() + "/Photo Slideshow With Music";
        newButton = (Button) findViewById(R.id.btnNew);
        myCreationsButton = (Button) findViewById(R.id.btnMycreation);
        moreButton = (Button) findViewById(R.id.btnMore);
        shareButton = (Button) findViewById(R.id.btnShare);
        rateButton = (Button) findViewById(R.id.btnRateus);
        myCreationsButton.setOnClickListener(this);
        newButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        logoView = (ImageView) findViewById(R.id.logo);

        String adUnitId = getResources().getString(R.string.iid);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnitId);
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();


        // The native ad is loaded whether or not ads are enabled. The check below only switches
        // visibility.
        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        interstitialAd.setAdListener(adListener);

        // Exactly one of the ad view and the logo is visible: the ad when ads are enabled, the
        // logo otherwise.
        if (AppState.isAdEnabled(this)) {
            adView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.GONE);
            logoView.setVisibility(View.VISIBLE);
        }

        loadInterstitialAd();

    }


    @Override
    protected void onDestroy() {
        // This screen finishes after New or My Creations, so the interstitial appears at that
        // point if it has loaded.
        showInterstitialAd();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
