/*
 * Builds a row of filter previews by running one bundled sample image through each GPUImageFilter
 * in items. onCreateViewHolder inflates thumb_custom_row, fills the holder's views and registers
 * the adapter as the click listener. onBindViewHolder renders the preview and tags both views with
 * their holder so onClick can recover it. A single GPUImage is shared by every bind and is
 * reconfigured each time.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.ImageEditingActivity;
import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.util.AppState;

/**
 * Shows one thumbnail per filter in items. Tapping a cell passes the holder's adapter position to
 * ImageEditingActivity.instance.applyFilter, so that static instance must be set before any click.
 */
public class ImageEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    Context context;
    ImageLoader imageLoader;
    ArrayList<jp.co.cyberagent.android.gpuimage.GPUImageFilter> items;
    /**
     * Shared renderer: each bind must set its filter and image before reading the result, because
     * the previous bind's settings are still in place.
     */
    jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;

    public ImageEditAdapter(ImageLoader imageLoader, Context context, ArrayList<jp.co.cyberagent.android.gpuimage.GPUImageFilter> items) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.items = items;
        gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(context).inflate(R.layout.thumb_custom_row, parent, false);
        ImageHolder holder = new ImageHolder(v);

        holder.thumbLayout = (FrameLayout) v.findViewById(R.id.flGridRowCell);
        holder.thumbLayout.setOnClickListener(this);
        holder.thumbView = (ImageView) v.findViewById(R.id.mcThummb);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageHolder imageHolder = (ImageHolder) holder;
        // Sample image rendered with each filter as a preview
        Bitmap img = imageLoader.loadImageSync("drawable://" + R.drawable.filter_sample);
        gpuImage.setFilter(items.get(position));
        gpuImage.setImage(img);
        // Square cell 95 dp on each side, converted to pixels by AppState.dpToPx.
        int imageWidth = AppState.dpToPx(95);
 		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imageWidth, imageWidth);
 		imageHolder.thumbLayout.setLayoutParams(params);
    	// getBitmapWithFilterApplied renders with the filter and image set just above.
    	imageHolder.thumbView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
        imageHolder.thumbLayout.setTag(imageHolder);
        imageHolder.thumbView.setTag(imageHolder);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.flGridRowCell) {
            ImageHolder holder = (ImageHolder) v.getTag();
            // getAdapterPosition reads the holder's position at click time, and that position
            // indexes items.
            ImageEditingActivity.instance.applyFilter(holder.getAdapterPosition());
        }
    }

    //////HOLDER///////////

    public static class ImageHolder extends RecyclerView.ViewHolder {

        FrameLayout thumbLayout;
        /**
         * Both views are assigned in onCreateViewHolder, not in this constructor.
         */
        ImageView thumbView;

        public ImageHolder(View view) {
            super(view);
        }
    }

}
