/*
 * Supplies one full slide view per image item, each showing the photo loaded from MediaStore by
 * its id. getView inflates a fresh custom_image_slide view on every call and ignores convertView,
 * so nothing is recycled and no holder is kept.
 */
package ph.talrolor.photoslideshowwithmusic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.model.ImageItem;

public class SlidePreviewAdapter extends BaseAdapter {

    Context context;
    ArrayList<ImageItem> items;
    ImageLoader imageLoader;
    LayoutInflater inflater;

    public SlidePreviewAdapter(Context context, ArrayList<ImageItem> items, ImageLoader imageLoader) {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Negative positions give null, while positions at or past the size still throw from
        // ArrayList.get.
        if (position < 0) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids don't tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflating with a null root drops any layout_ attributes on the XML root.
        View rView = inflater.inflate(R.layout.custom_image_slide, null);

        ImageView imgSlide = (ImageView) rView.findViewById(R.id.imgSlide);
        //Thumbnail Image
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, items.get(position).id);

        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.framegrid)
                .cacheInMemory(true)
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Loads asynchronously with a transparent placeholder and falls back to framegrid on
        // failure.
        imageLoader.displayImage(uri.toString(), imgSlide, options);

        return rView;
    }

}
