/*
 * Shows playlists as simple icon-and-title rows. A tapped playlist is reported by firing a global
 * event whose tag is built per adapter instance, so a listener subscribes with getSelectEventTag
 * to learn which playlist was chosen.
 */
package Adapters;

import MyClasses.Globals;
import MyClasses.Playlist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import music.famouseApp.R;

public class Playlist_mini_RecyclerAdapter extends RecyclerView.Adapter<Playlist_mini_RecyclerAdapter.MyViewHolder> {
    public List<Playlist> list;
    String Id;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;
        public View parent;
        public MyViewHolder(View view) {
            super(view);
            parent = view;
            title = (TextView) view.findViewById(R.id.title);
            image = (ImageView) view.findViewById(R.id.icon);
        }


    }
    public Playlist_mini_RecyclerAdapter(List<Playlist> list) {
        this.list = list;

        // Built from the creation time in milliseconds; for a time of 123, the select tag becomes
        // "123adapterSelectEvent".
        Id = (System.currentTimeMillis())+"adapter";

    }
    public String getSelectEventTag()
    {
        return Id+"SelectEvent";
    }


    @Override
    public Playlist_mini_RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView;
       itemView =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_simple_item_layout, parent, false);
        return new Playlist_mini_RecyclerAdapter.MyViewHolder(itemView);
    }
    @Override
    public int getItemViewType(int position) {
        // Yields 1 only for a position at or past the list size other than 0; bound positions are
        // below the size and give 0.
        return position >= list.size() && position != 0?1:0;
    }
    @Override
    public void onBindViewHolder(final Playlist_mini_RecyclerAdapter.MyViewHolder holder, int position) {
        final Playlist playlist = list.get(position);

       holder.title.setText(playlist.title);
        holder.image.setImageResource(playlist.icon);

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The tapped playlist travels as the event payload.
                Globals.getGlobalEvent().myCallback(playlist,getSelectEventTag());


            }
        });



    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
