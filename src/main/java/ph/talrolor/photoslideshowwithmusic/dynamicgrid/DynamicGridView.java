/*
 * All drag state is the one field dragPosition. INVALID_POSITION means normal GridView touch
 * handling; any other value means this class takes every touch. ACTION_MOVE swaps the dragged item
 * with the cell under the finger through the adapter. ACTION_UP or ACTION_CANCEL reports a drop.
 * Only stopEditMode ends the drag.
 */
package ph.talrolor.photoslideshowwithmusic.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose cells can be dragged: startEditMode (from a long press) picks up a cell; while
 * the finger moves it over another cell the two swap; lifting the finger drops it.
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onDrop();
    }

    private OnDragListener onDragListener;
    private OnDropListener onDropListener;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Requires a DynamicGridAdapter, because the column count comes from it. Any other adapter
        // type makes the cast throw.
        setNumColumns(((DynamicGridAdapter) adapter).getColumnCount());
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    public void setOnDropListener(OnDropListener onDropListener) {
        this.onDropListener = onDropListener;
    }

    public void startEditMode(int position) {
        // Takes the position the caller gives, with no bounds check.
        dragPosition = position;
        if (onDragListener != null) {
            onDragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside a drag, the grid scrolls and clicks as usual.
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                // A swap happens only over a real cell that is not the dragged one. Moving over a
                // gap or within the same cell does nothing.
                if (target != INVALID_POSITION && target != dragPosition) {
                    ((DynamicGridAdapter) getAdapter()).swap(dragPosition, target);
                    if (onDragListener != null) {
                        onDragListener.onDragPositionsChanged(dragPosition, target);
                    }
                    // The dragged item now sits at target, so dragPosition follows it. Example: in
                    // [a,b,c], a drag from 0 over 2 calls swap(0,2), giving [c,b,a]; the listener
                    // gets (0,2) and dragPosition becomes 2. Moving back over 1 then gives
                    // [c,a,b].
                    dragPosition = target;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // dragPosition is left as it is, so someone must call stopEditMode; until then
                // every touch keeps dragging.
                if (onDropListener != null) {
                    onDropListener.onDrop();
                }
                break;
        }
        // Taking every event during a drag keeps GridView from scrolling under the finger.
        return true;
    }
}
