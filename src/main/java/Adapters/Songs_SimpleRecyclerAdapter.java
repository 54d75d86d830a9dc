/*
 * Each row is filled from the list at its position, and its title colour is chosen by comparing
 * SongId with Globals.currentSong. A click posts a songData (the song, the playlist and the whole
 * list) on the global event object under Globals.songSelectedToPlay, then rebinds every row so the
 * mark follows whatever current song the handler has set. The list field is public and read on
 * every bind, so a replacement list shows only after a notifyDataSetChanged.
 */
package Adapters;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;
import MyClasses.songData;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import music.famouseApp.R;

/**
 * The playing list (current list dialog): title and artist of each song, the current one marked;
 * a click plays that song from the list.
 */
public class Songs_SimpleRecyclerAdapter extends RecyclerView.Adapter<Songs_SimpleRecyclerAdapter.MyViewHolder> {
    public List<Song> list;
    Playlist playlist;

    public Songs_SimpleRecyclerAdapter(List<Song> list, Playlist playlist) {
        this.list = list;
        this.playlist = playlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_item_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Song song = list.get(position);
        // Positions start at 0, so the first row is numbered 0.
        holder.number.setText("" + position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artist);
        // The black else branch is needed because a recycled holder keeps the orange title of the
        // row it showed before.
        if (Globals.currentSong != null && Globals.currentSong.SongId == song.SongId) {
            holder.title.setTextColor(holder.parent.getResources().getColor(R.color.orange));
        } else {
            holder.title.setTextColor(Color.BLACK);
        }
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.getGlobalEvent().myCallback(new songData(song, playlist, list), Globals.songSelectedToPlay);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return ((list == null) ? 0 : list.size());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View parent;
        public TextView number;
        public TextView title;
        public TextView artist;

        public MyViewHolder(View view) {
            super(view);
            parent = view;
            number = (TextView) view.findViewById(R.id.number);
            title = (TextView) view.findViewById(R.id.title);
            artist = (TextView) view.findViewById(R.id.artist);
            // The shared row layout's options and selector views are hidden in every row of this
            // list.
            view.findViewById(R.id.options).setVisibility(View.GONE);
            view.findViewById(R.id.selectorHolder).setVisibility(View.GONE);
        }
    }
}
