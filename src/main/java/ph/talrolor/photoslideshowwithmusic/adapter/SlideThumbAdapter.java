/*
 * Shows the slide frames as fixed-size square thumbnails, one per entry in paths, loaded through
 * the supplied ImageLoader. onCreateViewHolder inflates thumb_custom_row, fills the holder, sizes
 * the cell once and registers the adapter as the click listener. onBindViewHolder starts the load
 * and tags both views with their holder, which onClick reads back to pass the position on.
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
import ph.talrolor.photoslideshowwithmusic.SlideMakerActivity;
import ph.talrolor.photoslideshowwithmusic.util.AppState;

//RecycleView Adapter
public class SlideThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * A strip of thumbnails, one per path. A tap passes the holder's adapter position to
     * SlideMakerActivity.instance.showFrame, which must be set first.
     */
    Context context;
    ImageLoader imageLoader;
    ArrayList<String> paths;

    public SlideThumbAdapter(ImageLoader imageLoader, Context context, ArrayList<String> paths) {

        this.context = context;
        this.imageLoader = imageLoader;
        this.paths = paths;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(context).inflate(R.layout.thumb_custom_row, parent, false);
        SlideThumbHolder holder = new SlideThumbHolder(v);

        holder.thumbLayout = (FrameLayout) v.findViewById(R.id.flGridRowCell);
        holder.thumbView = (ImageView) v.findViewById(R.id.mcThummb);

        // The size is set once at creation because it doesn't depend on the item: a 70 dp square,
        // converted to pixels by AppState.dpToPx.
        int imageWidth  = AppState.dpToPx(70);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imageWidth, imageWidth);
        holder.thumbLayout.setLayoutParams(params);
        holder.thumbLayout.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unlike the other adapters, these options set no loading image; failed loads show
        // framegrid. Concatenating with "" below turns a null path into the string "null".
        SlideThumbHolder slideHolder = (SlideThumbHolder) holder;

        //Thumbnail Image

        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.framegrid)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Load and display the image

        imageLoader.displayImage(""+paths.get(position), slideHolder.thumbView, options);
        // The tags let onClick map a tapped cell back to its holder.
        slideHolder.thumbLayout.setTag(slideHolder);
        slideHolder.thumbView.setTag(slideHolder);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.flGridRowCell) {
            SlideThumbHolder holder = (SlideThumbHolder) v.getTag();
            // getAdapterPosition is read at click time, so it follows the current order of paths.
            SlideMakerActivity.instance.showFrame(holder.getAdapterPosition());

        }
    }

    /////HOLDER/////

    public static class SlideThumbHolder extends RecyclerView.ViewHolder {

        /**
         * Both fields are set in onCreateViewHolder; the constructor only passes the view up.
         */
        FrameLayout thumbLayout;
        ImageView thumbView;

        public SlideThumbHolder(View view) {
            super(view);
        }
    }
}
