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

import com.b.a.b.c_2;
import com.b.a.b.d_2;

import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.model.ImageItem;

/**
 * Shows one image per item, loaded from MediaStore by the item's id.
 */
public class SlidePreviewAdapter extends BaseAdapter {

    Context context;
    ArrayList<ImageItem> items;
    d_2 imageLoader;
    LayoutInflater inflater;

    public SlidePreviewAdapter(Context context, ArrayList<ImageItem> items, d_2 imageLoader) {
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
        // A negative position returns null instead of throwing. A position at or past getCount
        // still throws from ArrayList.get.
        if (position < 0) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so item ids carry no identity.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new view is inflated on every call; convertView is never reused.
        View rView = inflater.inflate(R.layout.custom_image_slide, null);

        ImageView imgSlide = (ImageView) rView.findViewById(R.id.imgSlide);
        //Thumbnail Image
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, items.get(position).id);

        c_2 options = new c_2.a().c(R.drawable.framegrid)
                .a(true)
                .a(android.R.color.transparent)
                .a(true)
                .b(true)
                .a(Bitmap.Config.RGB_565)
                .c();
        imageLoader.a(uri.toString(), imgSlide, options);

        return rView;
    }

}
