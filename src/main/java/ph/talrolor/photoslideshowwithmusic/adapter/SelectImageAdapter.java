/*
 * Shows the pickable photos as a grid of square thumbnails, each with a counter taken from
 * AppState.selectionCounts by matching the item's id. createHolder inflates row_custom_image and
 * turns on its counter overlay. bindHolder sizes the cell, writes the count, starts the thumbnail
 * load and tags the views with their holder. The adapter is the single click listener: onClick
 * forwards the tapped item's path and id, with the row's counter TextView, to
 * SelectImageScreen.selectImage, so context must be a SelectImageScreen.
 */
package ph.talrolor.photoslideshowwithmusic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.SelectImageScreen;
import ph.talrolor.photoslideshowwithmusic.model.ImageItem;
import ph.talrolor.photoslideshowwithmusic.util.AppState;

//Adapter for SelectImageScreen
//RecycleView Adapter

@SuppressLint("DefaultLocale")
public class SelectImageAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Static, so every instance shares it, and each constructor call overwrites it with its own
     * context.
     */
    static Context context;
    ArrayList<ImageItem> items;
    ImageLoader imageLoader;

    public SelectImageAdapter(ImageLoader imageLoader, Context context, ArrayList<ImageItem> items) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns a SelectImageHolder.
        bindHolder((SelectImageHolder) holder, position);

    }

    public void bindHolder(SelectImageHolder holder, int position) {
        // Cell width is a quarter of the screen width, rounded down: 1080 px gives 270.
        int imageWidth = AppState.getScreenWidth() / 4;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imageWidth, imageWidth);
        holder.rowLayout.setLayoutParams(params);
        // Cleared first because holders are reused. Without this, a recycled cell would keep the
        // previous photo's count when the new photo has no entry.
        holder.counterText.setText("");
        // Linear scan for the first entry with the same id; with no match the counter stays blank.
        for (int i = 0; i < AppState.selectionCounts.size(); i++) {
            if ((AppState.selectionCounts.get(i).id).equals(items.get(position).id)) {
                if (AppState.selectionCounts.get(i).count == 0) {
                    holder.counterText.setText("0");
                } else {
                    holder.counterText.setText("" + AppState.selectionCounts.get(i).count);
                }

                break;

            }
        }
        //Thumbnail Image
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, items.get(position).id);

        // Same loading options as the photo grid: framegrid on failure, transparent while loading,
        // and RGB_565 bitmaps cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.framegrid)
                .cacheInMemory(true)
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader.displayImage(uri.toString(), holder.thumbView, options);
        holder.rowLayout.setTag(holder);
        holder.thumbView.setTag(holder);
        holder.counterText.setTag(holder);
        // The same adapter instance listens for every cell; the tags set above let onClick find
        // the holder.
        holder.rowLayout.setOnClickListener(this);
    }

    public SelectImageHolder createHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(context).inflate(R.layout.row_custom_image, parent, false);
        return new SelectImageHolder(v);
    }

    @Override
    public void onClick(View v) {
        // Only cell clicks are acted on; any other view reaching onClick is ignored.
        int id = v.getId();
        // The holder's adapter position indexes items at click time. The item's path and id are
        // passed together with this row's counter TextView.
        if (id == R.id.flGridRowCell) {
            SelectImageHolder holder = (SelectImageHolder) v.getTag();
            ((SelectImageScreen) context).selectImage(items.get(holder.getAdapterPosition()).path, items.get(holder.getAdapterPosition()).id, holder.counterText);
        }
    }

    //Holder class
    public static class SelectImageHolder extends RecyclerView.ViewHolder {
        FrameLayout rowLayout;
        ImageView thumbView;
        FrameLayout counterLayout;
        TextView counterText;

        public SelectImageHolder(View view) {
            super(view);
            rowLayout = (FrameLayout) view.findViewById(R.id.flGridRowCell);
            thumbView = (ImageView) view.findViewById(R.id.thumbnail);
            counterLayout = (FrameLayout) view.findViewById(R.id.framCounter);
            // The counter overlay is enabled for this screen, while PhotoGridAdapter shows other
            // overlays of the same layout instead.
            counterLayout.setVisibility(View.VISIBLE);
            counterText = (TextView) view.findViewById(R.id.cnumber);
        }

    }
}
