/*
 * Lets the user restyle one slide file before the video is made. onCreate decodes the slide at
 * AppState.selectedImages[lastSlidePosition] into a GPUImage and fills a filter list and a font
 * list. applyFilter and applyFont take a row position in the lists handed to ImageEditAdapter and
 * FontAdapter. The public static instance gives outside code a way to reach them. Each edit in the
 * EditText is mirrored into the overlay TextView. saveSlide draws the filter and the text into one
 * bitmap and overwrites the same file path, then finishes.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.Button;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import ph.talrolor.photoslideshowwithmusic.adapter.FontAdapter;
import ph.talrolor.photoslideshowwithmusic.adapter.ImageEditAdapter;
import ph.talrolor.photoslideshowwithmusic.util.AppState;

/**
 * Edits the slide that the slide maker showed (AppState.lastSlidePosition): a colour filter and a
 * text in a chosen font. Save writes the slide back into its file in tempM and returns RESULT_OK;
 * back returns without a change.
 */
public class ImageEditingActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    /**
     * Set in onCreate and never cleared here, so it keeps pointing at the last editor created,
     * even after that editor finishes.
     */
    public static ImageEditingActivity instance;

    ImageLoader imageLoader;
    GPUImage gpuImage;
    /**
     * Row order of the filter list. Index 0 is the plain GPUImageFilter, which leaves the picture
     * as it is.
     */
    ArrayList<GPUImageFilter> filters;
    /**
     * File names under assets/fonts, in the order AssetManager.list returns them. applyFont puts
     * fonts/ in front of each name.
     */
    ArrayList<String> fonts;
    String slidePath;
    ImageView slideView;
    TextView overlayText;
    EditText textInput;
    Button backButton, saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editing);
        instance = this;
        imageLoader = ImageLoader.getInstance();

        // The edit frame becomes a square of AppState.getFrameSize() pixels, the same side as the
        // slide files made by SlideMakerTask.
        FrameLayout editFrame = (FrameLayout) findViewById(R.id.editFrame);
        ViewGroup.LayoutParams params = editFrame.getLayoutParams();
        params.width = AppState.getFrameSize();
        params.height = AppState.getFrameSize();
        editFrame.setLayoutParams(params);

        slideView = (ImageView) findViewById(R.id.imgEdit);
        overlayText = (TextView) findViewById(R.id.txtOverlay);
        // The text size is a tenth of the frame in raw pixels, the same ratio saveSlide uses on
        // the bitmap's width. On a 1080-pixel frame both give 108 px.
        overlayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getFrameSize() / 10f);
        textInput = (EditText) findViewById(R.id.edtText);
        textInput.addTextChangedListener(this);
        backButton = (Button) findViewById(R.id.btnBack);
        saveButton = (Button) findViewById(R.id.btnSave);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // lastSlidePosition must be a valid index into selectedImages, or get throws.
        slidePath = AppState.selectedImages.get(AppState.lastSlidePosition).path;
        gpuImage = new GPUImage(this);
        // GPUImage keeps this decoded original and renders each filter from it, so filters replace
        // one another instead of stacking.
        gpuImage.setImage(BitmapFactory.decodeFile(slidePath));
        slideView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());

        filters = new ArrayList<>(Arrays.asList(new GPUImageFilter(), new GPUImageGrayscaleFilter(),
                new GPUImageSepiaFilter(), new GPUImageColorInvertFilter()));
        RecyclerView filterList = (RecyclerView) findViewById(R.id.rcFilter);
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(new ImageEditAdapter(imageLoader, this, filters));

        fonts = new ArrayList<>();
        try {
            // If the asset listing fails, the list stays empty and the font row shows nothing; the
            // text keeps the TextView's default typeface.
            fonts.addAll(Arrays.asList(getAssets().list("fonts")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        RecyclerView fontList = (RecyclerView) findViewById(R.id.rcFont);
        fontList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontList.setAdapter(new FontAdapter(this, fonts));
    }

    /**
     * Looks up the filter by row position, renders the stored original with it and shows the
     * result. A position outside filters throws.
     */
    public void applyFilter(int position) {
        gpuImage.setFilter(filters.get(position));
        slideView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }

    /**
     * Loads the typeface again from assets on every call. Only the preview changes here; saveSlide
     * copies the typeface from the preview.
     */
    public void applyFont(int position) {
        overlayText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fonts.get(position)));
    }

    /**
     * Draws the text over the filtered slide as the preview shows it and writes the slide back.
     * The image loader's caches still hold the old picture under the slide's uri, so they go.
     */
    void saveSlide() {
        // A fresh rendering of the current filter over the original, so the text drawn next lies
        // on top of the filter and is not filtered itself.
        Bitmap slide = gpuImage.getBitmapWithFilterApplied();
        Canvas canvas = new Canvas(slide);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(overlayText.getCurrentTextColor());
        paint.setTypeface(overlayText.getTypeface());
        paint.setTextSize(slide.getWidth() / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centres the text box vertically. Ascent is negative and descent positive, so with ascent
        // -80 and descent 20 the baseline sits 30 px below the middle.
        float baseline = slide.getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
        // Takes the EditText's text, which onTextChanged has already copied into the preview.
        // Empty text draws nothing.
        canvas.drawText(textInput.getText().toString(), slide.getWidth() / 2f, baseline, paint);
        try (OutputStream out = new FileOutputStream(slidePath)) {
            // Quality 95 JPEG written over the slide's own path, so its file name and its place in
            // the slide order stay the same.
            slide.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            saveSlide();
        } else if (v == backButton) {
            // Back goes through onBackPressed, so the activity closes without RESULT_OK and leaves
            // the file untouched.
            onBackPressed();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit and keeps the overlay equal to the input. The other two TextWatcher
        // calls have nothing to do.
        overlayText.setText(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
