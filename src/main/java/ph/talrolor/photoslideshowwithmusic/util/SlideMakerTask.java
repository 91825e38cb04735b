/*
 * Runs on the background thread of AsyncTask. doInBackground decodes, scales and writes each slide
 * in turn and frees each bitmap before the next. onPostExecute then calls the listener on the main
 * thread. A slide's number is its list index plus one, so list order becomes file order.
 * doInBackground always returns true. The tempM folder must already exist, because nothing here
 * creates it.
 */
package ph.talrolor.photoslideshowwithmusic.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import ph.talrolor.photoslideshowwithmusic.model.ImageItem;

/**
 * Makes one square slide a picture, in the list's order: the picture scaled to fit a square of
 * AppState.getFrameSize() pixels, centred on black, written as tempM/slide_00001.jpg, slide_00002.jpg
 * and on (the names the video export reads) and registered with the media store.
 */
public class SlideMakerTask extends AsyncTask<Void, Void, Boolean> {

    public interface OnFinishListener {
        void onFinish();
    }

    private final Context context;
    private final ArrayList<ImageItem> images;
    private OnFinishListener onFinishListener;

    public SlideMakerTask(Context context, ArrayList<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    /** Set after execute(): the listener runs on the main thread once the slides are made. */
    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        int size = AppState.getFrameSize();
        // FILTER_BITMAP_FLAG smooths the scaled photo instead of sampling the nearest pixels.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < images.size(); i++) {
            Bitmap photo = BitmapFactory.decodeFile(images.get(i).path);
            Bitmap slide = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(slide);
            canvas.drawColor(Color.BLACK);
            // The smaller ratio makes the whole photo fit. Example on a 1080 frame: a 4000 by 3000
            // photo gives min(0.27, 0.36) = 0.27, so it is drawn 1080 by 810 from y = 135, with
            // black bands of 135 above and below.
            float scale = Math.min((float) size / photo.getWidth(), (float) size / photo.getHeight());
            float width = photo.getWidth() * scale;
            float height = photo.getHeight() * scale;
            // A null source rectangle means the whole photo.
            canvas.drawBitmap(photo, null, new RectF((size - width) / 2, (size - height) / 2, (size + width) / 2, (size + height) / 2), paint);
            // Frees the decoded photo at once, so no more than one photo and one slide are held at
            // a time.
            photo.recycle();

            // Locale.US keeps ASCII digits whatever the device language. %05d pads to five digits,
            // so i = 0 gives slide_00001.jpg.
            File file = new File(AppState.storagePath + "/tempM", String.format(Locale.US, "slide_%05d.jpg", i + 1));
            try (OutputStream out = new FileOutputStream(file)) {
                slide.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            slide.recycle();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Each slide gets a new media-store row, keyed by its file path.
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean done) {
        // With no listener set, finishing does nothing.
        if (onFinishListener != null) {
            onFinishListener.onFinish();
        }
    }
}
