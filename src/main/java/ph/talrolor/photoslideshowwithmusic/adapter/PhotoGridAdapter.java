/*
 * Feeds a drag-reorderable grid with numbered square thumbnails of the chosen photos, each with a
 * delete button. getView reads the photo for a position from AppState.selectedImages, while the
 * base adapter's getItems() list holds the grid's own items, so both lists must stay
 * index-aligned. Deleting lowers or drops the photo's entry in AppState.selectionCounts, removes
 * the position from both lists and refreshes the grid. Thumbnails load asynchronously from
 * MediaStore through the supplied ImageLoader.
 */
package ph.talrolor.photoslideshowwithmusic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

import java.util.List;

import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.dynamicgrid.DynamicGridAdapter;
import ph.talrolor.photoslideshowwithmusic.model.CountedItem;
import ph.talrolor.photoslideshowwithmusic.util.AppState;

public class PhotoGridAdapter extends DynamicGridAdapter {

    int screnWidth = 0;
    int screnHeight = 0;
    Context context;
    ImageLoader imageLoader;

    public PhotoGridAdapter(Context context, List<?> items, int columnCount, ImageLoader imageLoader) {
        super(context, items, columnCount);
        this.imageLoader = imageLoader;
        if (AppState.getScreenWidth() >= 1080) {
        	screnWidth = 1080;
        	screnHeight = 1080;
        } else {
        	screnWidth = AppState.getScreenHeight();
        	screnHeight = AppState.getScreenWidth();
        }
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        GridHolder holder = null;
        // Usual view recycling: a new row stores its GridHolder as the tag, and a reused row hands
        // it back.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.row_custom_image, null);
            holder = new GridHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (GridHolder) convertView.getTag();
        }

        // Numbers are 1-based, so position 0 shows "1".
        holder.numberText.setText("" + (position+1));

        // Each cell is a third of the screen width, rounded down: 1080 px gives 360 and 1000 gives
        // 333.
        int imageWidth = AppState.getScreenWidth()/3;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imageWidth, imageWidth);
        holder.rowLayout.setLayoutParams(params);

        // The item's id is appended to the external images content URI to address the photo.
        Uri uri =Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, AppState.selectedImages.get(position).id);
		
		// Failed loads show framegrid and loading shows a transparent placeholder. RGB_565 uses 2
		// bytes per pixel instead of the 4 used by ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.framegrid)
				.cacheInMemory(true)
				.showImageOnLoading(android.R.color.transparent)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Thumbnail Image
		 final GridHolder gridHolder = holder;
	        // gridHolder is a final copy so the anonymous listener can capture it; on completion
	        // the listener sets the loaded bitmap on the thumbnail.
	        imageLoader.displayImage(uri.toString(), holder.thumbnail, options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
	        	 @Override
	        	 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                   gridHolder.thumbnail.setImageBitmap(loadedImage);
	               		}
	           });

        holder.editButton.setTag(holder);
        holder.deleteButton.setTag(holder);
        
        // The listener captures this getView call's position. notifyDataSetChanged after a delete
        // rebinds the rows, so later positions are captured again.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Delete an item
            	for(int i=0;i<AppState.selectionCounts.size();i++){
    				// Only the first selectionCounts entry with this id is changed, because of the
    				// break below.
    				if((AppState.selectionCounts.get(i).id).equals(AppState.selectedImages.get(position).id)){
    					Log.d("id Found", ""+AppState.selectionCounts.get(i).id);
    				// A count above 1 is lowered by one and stored as a new CountedItem, e.g. 3
    				// becomes 2. A count of 1 or less removes the entry.
    				if(AppState.selectionCounts.get(i).count>1){
    					int count = AppState.selectionCounts.get(i).count;
    					count--;
    					Log.d("count deleter", ""+count);
    					AppState.selectionCounts.set(i,new CountedItem(AppState.selectionCounts.get(i).id,count));
    				}else{
    					AppState.selectionCounts.remove(i);
    				}
    				break;
    			}
            	}
            	// Removing the same index from both lists keeps them aligned for the next getView.
            	getItems().remove(position);
            	AppState.selectedImages.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }


    /**
     * Holds the row's views. row_custom_image is also inflated by SelectImageAdapter; here the
     * drag, manager and container overlays are switched on.
     */
    private class GridHolder {

        public FrameLayout viewLayout;
        public FrameLayout rowLayout;
        FrameLayout dragLayout;
        public ImageView thumbnail;
        public FrameLayout managerLayout;
        public FrameLayout containerLayout;
        Button deleteButton;
        Button editButton;
        TextView numberText;

        private GridHolder(View v) {
            rowLayout = (FrameLayout) v.findViewById(R.id.flGridRowCell);
            dragLayout = (FrameLayout) v.findViewById(R.id.drag);
            dragLayout.setVisibility(View.VISIBLE);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            numberText = (TextView) v.findViewById(R.id.number);
            deleteButton = (Button) v.findViewById(R.id.imgedelete);
            editButton = (Button) v.findViewById(R.id.imgedit);
            managerLayout=(FrameLayout) v.findViewById(R.id.fl_tmanager);
            managerLayout.setVisibility(View.VISIBLE);
            containerLayout=(FrameLayout) v.findViewById(R.id.flcontainer);
            containerLayout.setVisibility(View.VISIBLE);
            viewLayout=(FrameLayout) v.findViewById(R.id.fl_view);
        }

    }
}
