/*
 * Binds a list of Playlist objects to RecyclerView rows, each showing a cover or icon, the title,
 * and a song count with total duration. The constructor subscribes to the global playlist-deleted
 * event and removes the matching playlist from the shared list. That subscription is dropped when
 * the adapter is detached. Each bind tags the cover view with its playlist and starts an
 * asynchronous cover load for playlists not created by the user. It also wires click, long-click
 * and options handlers, and swaps the row's data-updated listener for one tied to the new
 * playlist.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

import music.famouseApp.PlaylistViewerActivity;
import music.famouseApp.R;

public class Playlist_RecyclerAdapter extends RecyclerView.Adapter<Playlist_RecyclerAdapter.MyViewHolder> {
    /**
     * Kept by reference, so delete events remove items from the caller's list too.
     */
    private List<Playlist> list;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title,info;
        public ImageView image;
        public RelativeLayout infoHolder;
        public ImageView options;
        public View parent;
        /**
         * Listener for the data-updated event of the playlist currently bound to this row; it is
         * replaced on each bind.
         */
        Listner updateListener;
        public MyViewHolder(View view) {
            super(view);
            parent = view;
            title = (TextView) view.findViewById(R.id.title);
            info = (TextView) view.findViewById(R.id.songsCount);
            infoHolder = (RelativeLayout) view.findViewById(R.id.infoHolder);
            image = (ImageView) view.findViewById(R.id.headerPlayerCover);
            options = (ImageView) view.findViewById(R.id.options);

            // The options button is a square of one tenth of the screen width, by integer
            // division: 1080 gives 108.
            int w = Uscreen.width/10;
            options.getLayoutParams().width = w;
            options.getLayoutParams().height = w;


            // Runs after the view is posted and copies the layout width into the layout height.
            image.post(new Runnable() {
                @Override
                public void run() {
                    image.getLayoutParams().height = image.getLayoutParams().width;
                }
            });

        }
    }
    Listner deleteListener;
    public Playlist_RecyclerAdapter(List<Playlist> list) {
        this.list = list;
        deleteListener = Globals.getGlobalEvent().addEventListner(Globals.PlaylistDeletedEventTag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                Playlist p = (Playlist) event.obj;


                for (int i = 0 ; i < list.size(); i++)
                {

                    // Matches by id and removes only the first entry with that id before
                    // refreshing all rows.
                    if(list.get(i).id == p.id)
                    {
                        list.remove(i);
                        break;
                    }
                }


                notifyDataSetChanged();
                Log.e("tag5","playlist adapter cached playlist delete  event");
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Without this, the global event source keeps a reference to the adapter and its list
        // after the view is gone.
        Globals.getGlobalEvent().removeEventListner(deleteListener);
    }


    @Override
    public Playlist_RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


             View itemView = LayoutInflater.from(parent.getContext())
                             .inflate(R.layout.playlist_item_layout, parent, false);

        return new Playlist_RecyclerAdapter.MyViewHolder(itemView);
    }
    @Override
    public int getItemViewType(int position) {
        // Returns 1 only for a position at or past the list size other than 0; bound positions are
        // always below getItemCount, so they give 0.
        return position >= list.size() && position != 0?1:0;
    }
    @Override
    public void onBindViewHolder(final Playlist_RecyclerAdapter.MyViewHolder holder, int position) {

        Log.e("position",position+"/"+getItemCount());
        final Playlist playlist = list.get(position);
        // The tag lets the async cover callback check that the row still shows this playlist.
        holder.image.setTag(playlist);


        if(!playlist.createdByUser)
        {
            holder.image.setImageResource(R.drawable.album_holder);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setBackgroundColor(Color.parseColor("#888888"));
            // Clears the accent tint a recycled row may carry from a user-created playlist; the
            // grey placeholder stays until the cover arrives.
            holder.image.clearColorFilter();

            // to load image
Ion.with(holder.image.getContext())
        // load file
        .load(playlist.cover)
     .asBitmap()
                // load in the bitmap like this...
        .setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                // the row may show another playlist by now
                if(e == null && result != null && holder.image.getTag() == playlist)
                {
                    RoundedBitmapDrawable rb =RoundedBitmapDrawableFactory.create(holder.image.getResources(), result);
                    // The radius is one sixtieth of the screen width, by integer division: 1080
                    // gives 18.
                    rb.setCornerRadius(Uscreen.width/60);

                    holder.image.setBackgroundColor(Color.TRANSPARENT);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    holder.image.setImageDrawable(rb);
                }
            }
        });


        }
        else
        {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setImageResource(playlist.icon);
            // Passes "#00ff00" as the default colour argument alongside the playlist's own colour.
            holder.image.setBackgroundColor( Globals.getColorOrGetDefault(playlist.backgroundColor,"#00ff00"));
            holder.infoHolder.setBackgroundColor(Color.TRANSPARENT);
            holder.image.setColorFilter(ContextCompat.getColor(holder.image.getContext(), R.color.colorAccent));

        }

        holder.options.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {


                Globals.showPlaylistOptionsDialog(view.getContext(),playlist);
            }
        });
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaylistViewerActivity.showPlaylist(playlist,view.getContext(),holder.image,holder.title,holder.info);
                // Fires the requestInterstitial global event with no payload after opening the
                // viewer.
                Globals.getGlobalEvent().myCallback(null,Globals.requestInterstitial);
            }
        });

        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Globals.showPlaylistOptionsDialog(view.getContext(),playlist);
                return true;
            }
        });



        // Unsubscribes the row's listener for its previous playlist first, so an update to an old
        // playlist doesn't rewrite a row that now shows another.
        Globals.getGlobalEvent().removeEventListner(holder.updateListener);
        holder.updateListener = Globals.getGlobalEvent().addEventListner(playlist.getDataUpdatedTag(), new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                updateData(holder,playlist);
            }
        });


        // Fills the text right away; the listener only refreshes it on later updates.
        updateData(holder,playlist);
    }
    void updateData(final Playlist_RecyclerAdapter.MyViewHolder holder, Playlist playlist)
    {

        holder.title.setText(playlist.title);
        // For 12 songs it reads "12 Songs | " followed by the duration string and " min".
        holder.info.setText(playlist.getSongsCount() + " Songs | " + playlist.getDurationAsString()+ " min");


    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
