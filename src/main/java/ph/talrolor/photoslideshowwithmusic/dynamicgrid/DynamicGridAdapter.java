/*
 * Subclasses supply getView, and this base class owns the order of the data. DynamicGridView reads
 * getColumnCount when the adapter is set and calls swap during a drag.
 */
package ph.talrolor.photoslideshowwithmusic.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The adapter of a DynamicGridView: it holds its own copy of the items, in the grid's order, and
 * swaps two of them when a dragged cell passes over another.
 */
public abstract class DynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Object> items;
    private final int columnCount;

    protected DynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        // Copied, so swaps reorder this list and never the caller's.
        this.items = new ArrayList<Object>(items);
        this.columnCount = columnCount;
    }

    public Context getContext() {
        return context;
    }

    public List<Object> getItems() {
        // The live list, not a copy. Callers read the dragged order from it, and any change made
        // through it skips notifyDataSetChanged.
        return items;
    }

    public int getColumnCount() {
        return columnCount;
    }

    void swap(int first, int second) {
        Collections.swap(items, first, second);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a swap an id names a slot, not an item.
        return position;
    }
}
