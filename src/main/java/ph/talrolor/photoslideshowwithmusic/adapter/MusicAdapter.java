/*
 * Binds MusicItem rows to music_custom_row and passes taps on to the slide maker. A tap on a row
 * sends the track's path to SlideMakerActivity.instance.playMusic. The choose button sends the
 * path and the name to selectMusic. Both calls go through that static field, so it must be set
 * while this list is on screen.
 */
package ph.talrolor.photoslideshowwithmusic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.SlideMakerActivity;
import ph.talrolor.photoslideshowwithmusic.model.MusicItem;

/**
 * The add-music dialog's list: a tap on a row plays the track in the player dialog, its choose
 * button makes it the slideshow's music.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicHolder> {

    Context context;
    ArrayList<MusicItem> tracks;

    public MusicAdapter(Context context, ArrayList<MusicItem> tracks) {
        this.context = context;
        this.tracks = tracks;
    }

    /** Shows the tracks that a search found. */
    public void updateList(ArrayList<MusicItem> tracks) {
        // Keeps the given list itself, not a copy, then asks for every visible row to be bound
        // again.
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicHolder(LayoutInflater.from(context).inflate(R.layout.music_custom_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        // The listeners are made anew on each bind and capture this row's track, so a recycled
        // holder never acts on an earlier row's file.
        final MusicItem track = tracks.get(position);
        holder.musicName.setText(track.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideMakerActivity.instance.playMusic(track.path);
            }
        });
        holder.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideMakerActivity.instance.selectMusic(track.path, track.name);
            }
        });
    }

    public static class MusicHolder extends RecyclerView.ViewHolder {
        TextView musicName;
        Button chooseButton;

        public MusicHolder(View view) {
            super(view);
            musicName = (TextView) view.findViewById(R.id.txtMusicName);
            chooseButton = (Button) view.findViewById(R.id.btnChooseMusic);
        }
    }
}
