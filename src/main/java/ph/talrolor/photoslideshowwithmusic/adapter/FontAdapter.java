/*
 * Lists font file names as rows whose label is drawn in that same font, loaded from the app's
 * assets under "fonts/" plus the name. createHolder inflates font_custom_row and looks up its
 * txtFont label. bindFont fills the label and wires a click that passes the bound position to
 * ImageEditingActivity.instance.applyFont, so that static instance must be set before any tap.
 */
package ph.talrolor.photoslideshowwithmusic.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rey.material.widget.TextView;

import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.ImageEditingActivity;
import ph.talrolor.photoslideshowwithmusic.R;

//RecycleView Adapter for Fonts
public class FontAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<String> fonts;

    public FontAdapter(Context context, ArrayList<String> fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder, the only holder source here, always builds a
        // FontHolder.
        bindFont((FontHolder) holder, position);
    }

    public void bindFont(FontHolder holder, final int position) {
        holder.fontName.setText(fonts.get(position));
        // Each name is also its asset file name, e.g. "a.ttf" is read from "fonts/a.ttf"; the
        // typeface is created again on every bind.
        holder.fontName.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts.get(position)));
        holder.fontName.setTag(holder);
        // A new listener is set on each bind so that the captured position matches the item now
        // shown.
        holder.fontName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageEditingActivity.instance.applyFont(position);
            }
        });
    }

    public FontHolder createHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(context).inflate(R.layout.font_custom_row, parent, false);
        return new FontHolder(v);
    }

    //FontHolder Class
    public class FontHolder extends RecyclerView.ViewHolder {
        public TextView fontName;

        public FontHolder(View view) {
            super(view);
            fontName = (TextView) view.findViewById(R.id.txtFont);
        }
    }
}
