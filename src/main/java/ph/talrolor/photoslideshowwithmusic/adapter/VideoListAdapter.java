/*
 * Lists the saved videos as full-width square thumbnails and, when AppState.isAdEnabled says so,
 * inserts native ad cells among them. getItemCount, getItemViewType and bindVideo each ask
 * isAdEnabled again and share one mapping: with ads on, positions 4, 8, 12 and so on hold ads, and
 * any other position p shows video p - p/4. createHolder builds either an ad container that loads
 * its ad at once or a video row, and wraps both in VideoHolder. A tap on a video opens
 * VideoPreviewActivity with its path and finishes the hosting MyVideoListActivity.
 */
package ph.talrolor.photoslideshowwithmusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.MyVideoListActivity;
import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.VideoPreviewActivity;
import ph.talrolor.photoslideshowwithmusic.model.VideoItem;
import ph.talrolor.photoslideshowwithmusic.util.AppState;

//Adapter for MyVideoListActivity
//Recycleview adapter

public class VideoListAdapter extends RecyclerView.Adapter {

    /**
     * View type ids returned by getItemViewType and tested in createHolder.
     */
    int viewTypeAd = 0;
    int viewTypeVideo = 1;
    Context context;
    ArrayList<VideoItem> videos;
    ImageLoader imageLoader;

    public VideoListAdapter(Context context, ArrayList<VideoItem> videos, ImageLoader imageLoader) {
        this.context = context;
        this.videos = videos;
        this.imageLoader = imageLoader;

    }

    /**
     * Java integer division truncates toward zero, so 0 or 1 video gives (-2)/3 or (-1)/3, both 0
     * ads, rather than a negative count.
     */
    @Override
    public int getItemCount() {

        // When ads are shown, positions 4, 8, 12 and so on are ad slots beside the videos, each
        // with a video after it: 4 videos take 4 positions, 5 take 6 and 8 take 10.
        return videos.size() + (AppState.isAdEnabled(context) ? (videos.size() - 2) / 3 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Every fourth item (except the first) is an ad slot
        if (AppState.isAdEnabled(context)) {
            // Position 0 is excluded because 0 % 4 is also 0, so the list always starts with a
            // video.
            if (position != 0 && position % 4 == 0) {
                return viewTypeAd;
            } else {
                return viewTypeVideo;
            }
        } else {
            return viewTypeVideo;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Ad holders also pass this cast, since createHolder wraps both kinds in VideoHolder.
        bindVideo((VideoHolder) holder, position);
    }

    public void bindVideo(VideoHolder holder, final int position) {

        if (AppState.isAdEnabled(context)) {
            // Ad cells need no binding, because their ad was requested when the holder was
            // created; their holder fields are null.
            if (position != 0 && position % 4 == 0) {
            } else {

                // The ad slots before this position shift its video back by one each.
                final VideoItem video = videos.get(position - position / 4);

                // For example, position 5 shows video 4 and position 9 shows video 7. The video's
                // id is appended to the external video content URI.
                Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.id);

                // The video_images drawable is shown for an empty URI, for a failed load and while
                // loading.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.video_images)
                        .showImageOnFail(R.drawable.video_images)
                        .cacheInMemory(true)
                        .showImageOnLoading(R.drawable.video_images)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

                // A square the full screen width, with 5 dp of padding on each side.
                int imageWidth = AppState.getScreenWidth();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imageWidth, imageWidth);
                holder.thumbLayout.setLayoutParams(params);
                holder.thumbLayout.setPadding(AppState.dpToPx(5), AppState.dpToPx(5), AppState.dpToPx(5), AppState.dpToPx(5));

                imageLoader.displayImage(uri.toString(), holder.thumbView, options);

                holder.thumbLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Recomputes the index from the captured position, the same way as above.
                        VideoItem videoItem = videos.get(position - position / 4);
                        Intent i = new Intent(context, VideoPreviewActivity.class);
                        i.putExtra("videopath", videoItem.path);
                        // The next line casts context to MyVideoListActivity to finish it, so the
                        // adapter must be created with that activity.
                        context.startActivity(i);
                        ((MyVideoListActivity) context).finish();

                    }
                });
            }
        } else {
            // Without ads, every position is a video index.
            final VideoItem video = videos.get(position);

            Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.id);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.video_images)
                    .showImageOnFail(R.drawable.video_images)
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.video_images)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            int imageWidth = AppState.getScreenWidth();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imageWidth, imageWidth);
            holder.thumbLayout.setLayoutParams(params);
            holder.thumbLayout.setPadding(AppState.dpToPx(5), AppState.dpToPx(5), AppState.dpToPx(5), AppState.dpToPx(5));

            imageLoader.displayImage(uri.toString(), holder.thumbView, options);

            holder.thumbLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoItem videoItem = videos.get(position);
                    Intent i = new Intent(context, VideoPreviewActivity.class);
                    i.putExtra("videopath", videoItem.path);
                    context.startActivity(i);
                    ((MyVideoListActivity) context).finish();

                }
            });
        }
    }

    public VideoHolder createHolder(ViewGroup parent, int viewType) {

        VideoHolder vHolder;

        // Ad cell: a full-width RelativeLayout with 10 px padding centres a 320 by 300 dp
        // NativeExpressAdView.
        if (viewType == viewTypeAd) {
            // create a new view
            RelativeLayout v = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            v.setPadding(10, 10, 10, 10);
            v.setLayoutParams(params);
            // set the view's size, margins, paddings and layout parameters
            NativeExpressAdView mNativeExpressAdView = new NativeExpressAdView(context);
            mNativeExpressAdView.setAdSize(new AdSize(320, 300));

            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad unit id comes from the nid string resource and is set, like the size, before
            // loadAd.
            mNativeExpressAdView.setAdUnitId(context.getResources().getString(R.string.nid));
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            mNativeExpressAdView.setLayoutParams(params1);
            v.addView(mNativeExpressAdView);

            // The request starts when the cell is created. bindVideo does nothing for ad
            // positions, so a recycled ad holder keeps the ad it loaded.
            mNativeExpressAdView.loadAd(adRequest);

            vHolder = new VideoHolder(v);

        } else {

            final View v = LayoutInflater.from(context).inflate(R.layout.custom_my_video, parent, false);

            vHolder = new VideoHolder(v);
        }
        return vHolder;
    }

    //VideoHolder class
    public static class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        FrameLayout thumbLayout;

        public VideoHolder(View view) {
            super(view);

            // A RelativeLayout root marks the ad container, which has no thumbnail views, so both
            // fields stay null. This relies on custom_my_video's root not being a RelativeLayout.
            if (!(view instanceof RelativeLayout)) {
                thumbView = (ImageView) view.findViewById(R.id.ivPhotoThumb1);
                thumbLayout = (FrameLayout) view.findViewById(R.id.flGridRowCell1);
            }

        }
    }
}
