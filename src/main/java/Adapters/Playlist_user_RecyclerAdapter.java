/*
 * Binds user playlists to RecyclerView rows with a cover or icon, a title, and a song count with
 * duration. Every global subscription goes through listen, which records it in listeners, so
 * onDetachedFromRecyclerView can unregister all of them at once. The constructor subscribes to
 * playlist deletion and removes the matching playlist from the current list. Each bind replaces
 * the row's data-updated subscription and loads remote covers asynchronously for playlists not
 * created by the user.
 */
package Adapters;

import Events.Event1;

import Interfaces.EventHandler_yo;

import Listner_you.Listner;

import MyClasses.Globals;
import MyClasses.Playlist;

import MyUtils.Uscreen;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import music.famouseApp.PlaylistViewerActivity;
import music.famouseApp.R;

public class Playlist_user_RecyclerAdapter extends RecyclerView.Adapter<Playlist_user_RecyclerAdapter.MyViewHolder> {
   /**
    * setList only swaps this reference; rows change only after the adapter is notified.
    */
   private List<Playlist> list;

    /**
     * Every subscription made through listen, the rows' included, until removeListener or
     * detachment drops it.
     */
    public List<Listner> listeners = new ArrayList<>();
    public void setList(List<Playlist> list)
    {
        this.list = list;
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title,info;
        public ImageView image;
        public ImageView options;

        public Listner updateEvent;
        public Listner songAddedEvent;

        public View parent;
        public MyViewHolder(View view) {
            super(view);
            parent = view;
            title = (TextView) view.findViewById(R.id.title);
            info = (TextView) view.findViewById(R.id.songsCount);
            image = (ImageView) view.findViewById(R.id.headerPlayerCover);
            options = (ImageView) view.findViewById(R.id.options);

            // The options button is a square of width/11 (1080 gives 98). The cover is width/6.3
            // truncated to int (1080 gives 171).
            int w = Uscreen.width/11;
            options.getLayoutParams().width = w;
            options.getLayoutParams().height = w;

            w = (int) (Uscreen.width/6.3);
            image.getLayoutParams().height = w;
            image.getLayoutParams().width = w;


        }
    }
    public Playlist_user_RecyclerAdapter(List<Playlist> ls) {

        this.list = ls;


        listen(Globals.PlaylistDeletedEventTag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                Playlist p = (Playlist) event.obj;

                // The handler reads the list field when the event fires, so a list set later
                // through setList is the one searched; only the first playlist with that id is
                // removed.
                for (int i = 0 ; i < list.size(); i++)
                {

                    if(list.get(i).id == p.id)
                    {
                        list.remove(i);
                        break;
                    }
                }


                notifyDataSetChanged();
            }
        });
    }
    public Listner listen(String v, EventHandler_yo eventHandler)
    {
        Listner l = Globals.getGlobalEvent().addEventListner(v,eventHandler);
        listeners.add(l);
        return l;
    }
    void removeListener(Listner ls)
    {
        // Drops the handle from the record as well as from the event source, so detachment won't
        // try to remove it again.
        listeners.remove(ls);
        Globals.getGlobalEvent().removeEventListner(ls);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unsubscribes every recorded handle, row listeners included, then empties the record.
        for (int i = 0; i < listeners.size(); i++)
        {
            Globals.getGlobalEvent().removeEventListner(listeners.get(i));
        }
        listeners.clear();
    }

    @Override
    public Playlist_user_RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView;
       itemView =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_user_item_layout, parent, false);
        return new Playlist_user_RecyclerAdapter.MyViewHolder(itemView);
    }
    @Override
    public int getItemViewType(int position) {
        // Returns 1 only for a position at or past the list size other than 0, so every bound
        // position gives 0.
        return position >= list.size() && position != 0?1:0;
    }
    @Override
    public void onBindViewHolder(final Playlist_user_RecyclerAdapter.MyViewHolder holder, int position) {
        final Playlist playlist = list.get(position);
        // Reset on each bind so a recycled row loses a background colour set for an earlier
        // playlist.
        holder.image.setBackgroundColor(Color.TRANSPARENT);


        if(!playlist.createdByUser)
        {

            // to load image
            Ion.with(holder.image.getContext())
                    // load file
                    .load(playlist.cover)
                    .asBitmap()
                    // load in the bitmap like this...
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if (e == null && result != null) {
                                RoundedBitmapDrawable rb = RoundedBitmapDrawableFactory.create(holder.image.getResources(), result);
                                rb.setCornerRadius(Uscreen.width / 60);
                                holder.image.setImageDrawable(rb);
                            }
                        }
                    });

        }
        else
        {
            // User-created playlists with id 3 or lower get the primary colour behind their icon;
            // the others keep the transparent background set above.
            if( playlist.id <=3)
            {
                holder.image.setBackgroundColor(ContextCompat.getColor(holder.image.getContext(), R.color.colorPrimary));
            }
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setImageResource(playlist.icon);
        }


        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Refreshes the row's text before its views are passed to the playlist viewer.
               updateData(holder,playlist);
                PlaylistViewerActivity.showPlaylist(playlist,view.getContext(),holder.image,holder.title,holder.info);

            }
        });
        holder.options.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Globals.showPlaylistOptionsDialog(view.getContext(),playlist);
            }
        });
        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                Globals.showPlaylistOptionsDialog(view.getContext(),playlist);
                return true;
            }
        });



// Drops the row's previous subscription before adding a new one, so a recycled row stops reacting
// to its old playlist and the record doesn't grow with each bind.
if(holder.updateEvent != null)
{

removeListener(holder.updateEvent);
}
else if(holder.songAddedEvent != null)
{
  removeListener(holder.songAddedEvent);
}

holder.updateEvent =
      listen(playlist.getDataUpdatedTag(), new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                updateData(holder,playlist);
            }
        });


        // Fills the text now; the subscription refreshes it on later updates to this playlist.
        updateData(holder,playlist);
    }
    void updateData(final Playlist_user_RecyclerAdapter.MyViewHolder holder, Playlist playlist)
    {

        holder.title.setText(playlist.title);
        // The word between count and duration comes from the song string resource: 4 songs reads
        // "4 ", that word, " | ", the duration string, then " min".
        holder.info.setText(playlist.getSongsCount() + " " + holder.title.getContext().getString(R.string.song) +  " | " + playlist.getDurationAsString()+ " min");


    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
