/*
 * Shows a playable song list that marks the current song and supports multi-select. The
 * constructor subscribes to global play, pause and preparing events, and each one schedules a full
 * rebind 200 ms later. On bind, each row's SongId is compared with Globals.currentSong, and
 * Globals.playerState chooses the icon and title color. A long press turns on select mode, which
 * creates the selection list and broadcasts this adapter on its select-mode-changed tag; after
 * that, clicks toggle checkboxes. Outside select mode, a click either posts the song for playback
 * or lets the user choose between playing and downloading.
 */
package Adapters;

import Events.Event1;

import Interfaces.EventHandler_yo;

import Listner_you.Listner;

import MyClasses.Globals;
import MyClasses.PlayerState;
import MyClasses.Playlist;
import MyClasses.Preferences;
import MyClasses.Song;
import MyClasses.songData;

import FenbeNex.DbHelper;

import MyUtils.ImageUtils;
import MyUtils.PrefLoader;
import MyUtils.Uscreen;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import music.famouseApp.R;

public class Songs_RecyclerAdapter extends RecyclerView.Adapter<Songs_RecyclerAdapter.MyViewHolder> {
    /**
     * Placed before Id in getSelectModeChangedTag, so callers can make that tag differ between
     * adapters.
     */
    public String prefix = "";
    public boolean selectMode = false;
    /**
     * Created or emptied when select mode is switched on, and set to null when it is switched off.
     * isSelected treats null as empty.
     */
    List<Song> selected;
    public String Id = "";
    public List<Song> list;
    Listner playListener;
    Listner pauseListener;
    Listner preparingListener;
    Playlist playlist;

    public Songs_RecyclerAdapter(List<Song> list, Playlist playlist) {
        this.list = list;
        this.playlist = playlist;
        Id = ""+System.currentTimeMillis();
        // All three handles are stored so onDetachedFromRecyclerView can remove them from the
        // global bus.
        playListener = Globals.getGlobalEvent().addEventListner(Globals.playerPlay, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                // The no-argument Handler uses the calling thread's Looper, so this callback must
                // run on a thread that has one. The rebind happens 200 ms later and reads
                // Globals.playerState as it is at that time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();

                    }
                },200);
            }
        });

        pauseListener =Globals.getGlobalEvent().addEventListner(Globals.playerPause,new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                Log.e("tag1","pause catched from song recycler view");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();

                    }
                },200);
            }
        });

        preparingListener =Globals.getGlobalEvent().addEventListner(Globals.playerPreparing,new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                Log.e("tag1","preparing catched from song recycler view");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();

                    }
                },200);
            }
        });
    }

    /**
     * Returns a new list holding the current selection, so callers keep their copy after the
     * selection is emptied.
     */
    public List<Song> getSelected() {
        List<Song> l = new ArrayList<Song>();
        l.addAll(selected);
        return l;
    }

    public void setSelectMode(boolean select) {
        // Acts only on a real change. Switching on reuses or creates the list and empties it;
        // switching off empties it and drops it. The change is then broadcast and every row is
        // rebound, so checkboxes appear or disappear.
        if (selectMode != select) {
            selectMode = select;
            if (selectMode) {
                if (selected == null)
                    selected = new ArrayList<Song>();
                else
                    selected.clear();
            }else{
                selected.clear();
                selected = null;
            }

            // Subscribers to this adapter's tag receive the adapter itself as the payload.
            Globals.getGlobalEvent().myCallback(this, getSelectModeChangedTag());
            // Notify adapter about the change
            notifyDataSetChanged();
        }
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Globals.getGlobalEvent().removeEventListner(playListener);
        Globals.getGlobalEvent().removeEventListner(pauseListener);
        Globals.getGlobalEvent().removeEventListner(preparingListener);

    }

    public String getTag() {
        return Id;
    }

    public String getSelectModeChangedTag() {
        // For example, prefix "a" and Id "123" give "a123SelectModeChanged".
        return prefix + Id + "SelectModeChanged";
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_item_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // For every position below getItemCount this returns 0; onCreateViewHolder ignores
        // viewType.
        return (position >= list.size() && position != 0) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Song song = list.get(position);
        holder.number.setText("" + position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artist);
        holder.image.setImageResource(R.drawable.music_note3);
        // The tag lets the remote-image callback detect, by reference, that the holder was rebound
        // to another song.
        holder.image.setTag(song);
        // Local songs load their artwork URI straight into the view, with the note drawable as
        // placeholder and error image. Remote songs load as a bitmap that is rounded before
        // display.
        if(song.isLocalMusic){
            Uri uri = ImageUtils.getArtwork(song);
            Ion.with(holder.image).placeholder(R.drawable.music_note3).error(R.drawable.music_note3).load(uri.toString());
        }else{
            Ion.with(holder.image.getContext()).load(song.image).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    // the row may show another song by now
                    if (e == null && result != null && holder.image.getTag() == song) {
                        RoundedBitmapDrawable rb = RoundedBitmapDrawableFactory.create(holder.title.getResources(), result);
                        // Integer division: a 1080-pixel-wide screen gives a radius of 16.
                        rb.setCornerRadius(Uscreen.width / 65);
                        holder.image.setImageDrawable(rb);
                    }
                }

            });
        }
        // The current song's row shows the pause icon while playing, ic_options2 while preparing
        // and the play icon while paused, with an orange title. Other rows show the play icon and
        // a black title.
        if(Globals.currentSong!=null && Globals.currentSong.SongId==song.SongId){
            if(Globals.playerState==PlayerState.playing)holder.play.setImageResource(R.drawable.ic_pause);
            if(Globals.playerState==PlayerState.preparing)holder.play.setImageResource(R.drawable.ic_options2);
            else if(Globals.playerState==PlayerState.pause)holder.play.setImageResource(R.drawable.ic_play);
            holder.title.setTextColor(holder.parent.getResources().getColor(R.color.orange));
        }else{
            holder.play.setImageResource(R.drawable.ic_play);
            holder.title.setTextColor(Color.BLACK);
        }

        // Checkboxes and the options button take turns: select mode shows only the checkbox
        // column, and normal mode shows only options.
        if (!selectMode) {

            holder.selectorHolder.setVisibility(View.GONE);
            holder.options.setVisibility(View.VISIBLE);
        }else {
            holder.options.setVisibility(View.GONE);
            holder.selectorHolder.setVisibility(View.VISIBLE);
            // The listener is cleared so that restoring the checked state does not add to or
            // remove from selected.
            holder.selector.setOnCheckedChangeListener(null);
            if (isSelected(song)) {
                holder.selector.setChecked(true);
            } else {
                holder.selector.setChecked(false);
            }
        }

        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.showSongOptionsDialog(v.getContext(), song,playlist);

            }

        });
        holder.selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addToSelected(song);
                } else {
                    removeFromSelected(song);
                }
            }
        });
        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Select mode is switched on before the song is added, because selected is null
                // until then. The rebind that setSelectMode requests therefore shows this row
                // ticked. Returning true consumes the long press.
                if(!selectMode){
                    setSelectMode(true);
                    addToSelected(song);
                }
                return true;
            }
        });
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectMode){
                    holder.selector.setChecked(((holder.selector.isChecked())?false:true));
                }else {
                    // The song plays directly when it is local, already downloaded, the saved
                    // click-action preference equals 1, or it is already the current song. In that
                    // case a songData with the playlist and full list is posted, then an
                    // interstitial is requested. Otherwise a chooser opens: its first handler
                    // plays, and its second posts the song for download and requests an
                    // interstitial.
                    if (song.isLocalMusic || song.isDownloaded(DbHelper.getInstance(v.getContext())) || PrefLoader.LoadPref(Preferences.songClickActionPref,v.getContext())==1 || (Globals.currentSong!=null && Globals.currentSong.SongId == song.SongId)) {
                        Globals.getGlobalEvent().myCallback(new songData(song,playlist,list), Globals.songSelectedToPlay);
                        Globals.getGlobalEvent().myCallback(null,Globals.requestInterstitial);

                    }else {
                        Globals.showSongAction(v.getContext(), new EventHandler_yo() {
                            @Override
                            public void callback(Event1 event) {
                                Globals.getGlobalEvent().myCallback(new songData(song,playlist,list), Globals.songSelectedToPlay);
                            }
                        }, new EventHandler_yo() {
                            @Override
                            public void callback(Event1 event) {
                                Globals.getGlobalEvent().myCallback(song, Globals.songSelectedforDownload);
                                Globals.getGlobalEvent().myCallback(null,Globals.requestInterstitial);
                            }
                        },null);
                    }
                }

            }

        });
    }

    void addToSelected(Song song) {
        selected.add(song);
    }

    void removeFromSelected(Song song) {
        selected.remove(song);
    }

    boolean isSelected(Song song) {
        return ((selected != null && selected.indexOf(song) != -1)) ? true : false;
    }
    @Override
    public int getItemCount() {
        return ((list == null) ? 0 : list.size());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View parent;
        public TextView number;
        public TextView title;
        public TextView artist;
        public RelativeLayout selectorHolder;
        public CheckBox selector;
        public ImageView image;
        public ImageView play;
        public ImageView options;
        public RelativeLayout bg;

        public MyViewHolder(View view) {
            super(view);
            parent = view;
            number = (TextView) view.findViewById(R.id.number);
            title = (TextView) view.findViewById(R.id.title);
            artist = (TextView) view.findViewById(R.id.artist);
            selectorHolder = (RelativeLayout) view.findViewById(R.id.selectorHolder);
            selector = (CheckBox) view.findViewById(R.id.selector);
            image = (ImageView) view.findViewById(R.id.headerPlayerCover);
            play = (ImageView) view.findViewById(R.id.play);
            options = (ImageView) view.findViewById(R.id.options);

            // On a 1080-pixel-wide screen, play and options are 90 (integer 1080/12). The cover
            // and checkbox column are 171 (1080/6.3, truncated).
            int i = Uscreen.width / 12;
            play.getLayoutParams().height = i;
            play.getLayoutParams().width = i;
            options.getLayoutParams().height = i;
            options.getLayoutParams().width = i;
            i = (int) (Uscreen.width / 6.3);
            image.getLayoutParams().height = i;
            image.getLayoutParams().width = i;
            selectorHolder.getLayoutParams().width = i;
            bg = (RelativeLayout) view.findViewById(R.id.headerPlaylistHolder);
        }

    }

}
