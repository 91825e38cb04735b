/*
 * Feeds a list of ImageItem into thumb_custom_row cells. Each new holder gets a fixed 70 dp square
 * frame. Each bind asks the shared ImageLoader to load that item's file into the cell. The list is
 * held by reference, so changes to it show only after a notify call.
 */
package ph.talrolor.photoslideshowwithmusic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.model.ImageItem;
import ph.talrolor.photoslideshowwithmusic.util.AppState;

/**
 * The horizontal strip of picks on SelectImageScreen: one thumbnail a pick, loaded from its path.
 */
public class SelectedStripAdapter extends RecyclerView.Adapter<SelectedStripAdapter.StripHolder> {

    Context context;
    ArrayList<ImageItem> items;
    ImageLoader imageLoader;

    public SelectedStripAdapter(Context context, ArrayList<ImageItem> items, ImageLoader imageLoader) {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public StripHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.thumb_custom_row, parent, false);
        StripHolder holder = new StripHolder(v);
        // dpToPx rounds to the nearest pixel: at density 2.625, 70 dp is 183.75, so 184 px.
        int imageWidth = AppState.dpToPx(70);
        // Replaces the inflated layout params, so every cell is square whatever the row layout
        // says.
        holder.thumbLayout.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageWidth));
        return holder;
    }

    @Override
    public void onBindViewHolder(StripHolder holder, int position) {
        // The framegrid drawable shows until the file loads. RGB_565 uses 2 bytes a pixel instead
        // of the 4 of ARGB_8888, which halves thumbnail memory and drops alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.framegrid)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage("file://" + items.get(position).path, holder.thumbView, options);
    }

    public static class StripHolder extends RecyclerView.ViewHolder {
        FrameLayout thumbLayout;
        ImageView thumbView;

        public StripHolder(View view) {
            super(view);
            thumbLayout = (FrameLayout) view.findViewById(R.id.flGridRowCell);
            thumbView = (ImageView) view.findViewById(R.id.mcThummb);
        }
    }
}
