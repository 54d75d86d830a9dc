/*
 * Shows a list of download entries, each pairing a song with its download status, and keeps the
 * rows in step with download events. The constructor subscribes through the activity to a global
 * download-finished event, which triggers a full rebind. onBindViewHolder fills each row from the
 * entry's started flag and status, then subscribes the holder to five per-song events (start,
 * progress, pause, failure, finished) that update that row directly. The play button moves an
 * entry between waiting and paused and asks the global download service to continue. When
 * selectMode is set, the checkbox and row clicks edit a selection list; detaching unregisters the
 * adapter-level listener and drops the activity.
 */
package Adapters;

import Events.Event1;

import Interfaces.EventHandler_yo;

import Listner_you.Listner;

import MyClasses.DnInctance;
import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;

import FenbeNex.DbHelper;

import MyUtils.Uscreen;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import music.famouseApp.MyBaseActivity;
import music.famouseApp.R;

public class SongsDownloading_RecyclerAdapter
        extends RecyclerView.Adapter<SongsDownloading_RecyclerAdapter.MyViewHolder> {


    /**
     * When true, rows show the checkbox column and clicks on play or the row toggle the checkbox
     * instead of acting. The adapter never changes this itself, so callers set it and then rebind.
     */
    public boolean selectMode = false;
    /**
     * Songs whose checkbox is ticked. The checkbox listener adds and removes them, and isSelected
     * matches them with indexOf, so matching follows Song.equals.
     */
    List<Song> selected = new ArrayList<>();
    /**
     * The creation time in milliseconds as a string, used as the base of this adapter's event
     * tags. Two adapters created in the same millisecond get the same value.
     */
    public String Id = "";
    public List<DnInctance> list;
    /**
     * Handle returned by activity.listen, kept so onDetachedFromRecyclerView can remove it from
     * the global event bus.
     */
    Listner downloadFinishedListener;
    public MyBaseActivity activity;
    Playlist playlist;

    public SongsDownloading_RecyclerAdapter(List<DnInctance> list, Playlist playlist, MyBaseActivity baseActivity) {
        this.list = list;
        this.playlist = playlist;
        Id = ""+System.currentTimeMillis();
        activity = baseActivity;
        // Registration goes through the activity, while removal at detach goes through
        // Globals.getGlobalEvent() directly.
        downloadFinishedListener = activity.listen(Globals.songDownloadFinishedEventTag,new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                reorder();
                notifyDataSetChanged();
            }
        });
    }

    public List<Song> getSelected() {
        return selected;
    }

    void reorder(){
        for(int i=0;i<list.size();i++){
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Unregistering here stops download-finished events from rebinding an adapter that is no
        // longer shown. onBindViewHolder calls activity.listen, so no bind may run after activity
        // is set to null.
        super.onDetachedFromRecyclerView(recyclerView);
        Globals.getGlobalEvent().removeEventListner(downloadFinishedListener);
        activity = null;

    }

    public String getTag() {
        return Id;
    }

    public String getSelectModeChangedTag() {
        // For example, an Id of "123" gives "123SelectModeChanged".
        return Id + "SelectModeChanged";
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloading_song_item_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // For every position below getItemCount this returns 0; onCreateViewHolder ignores
        // viewType in any case.
        return (position >= list.size() && position != 0) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // item and song come from the same entry. item carries the mutable status and progress
        // that the play button edits.
        final DnInctance item = list.get(position);
        final Song song = list.get(position).song;

        holder.number.setText("" + position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artist);

        // The placeholder and the song tag are set before the async load. The callback can then
        // compare tags by reference and skip the image if the holder has since been rebound to
        // another song.
        holder.image.setImageResource(R.drawable.music_note3);
        holder.image.setTag(song);
        Ion.with(holder.image.getContext()).load(song.image).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                if(e==null && result!=null && holder.image.getTag() == song){
                    RoundedBitmapDrawable rb = RoundedBitmapDrawableFactory.create(holder.title.getResources(),result);
                    // Integer division: a 1080-pixel-wide screen gives a corner radius of 16.
                    rb.setCornerRadius(Uscreen.width/65);
                    holder.image.setImageDrawable(rb);
                }

            }

        });

        if (selectMode) {
            holder.selectorHolder.setVisibility(View.VISIBLE);
            // The listener is cleared before setChecked so that restoring the saved state does not
            // call addToSelected or removeFromSelected. The real listener is attached further
            // down.
            holder.selector.setOnCheckedChangeListener(null);
            if (isSelected(song)) {
                holder.selector.setChecked(true);
            } else {
                holder.selector.setChecked(false);
            }
        } else {
            holder.selectorHolder.setVisibility(View.GONE);
        }
        // A started entry shows the pause icon and progress bar and hides options and artist.
        // Otherwise the status picks the icon and text: 1 shows "Faild!", 0 shows "Waiting..", and
        // 2 shows "Paused". Any other value keeps the artist text set above.
        if(item.started){
            holder.play.setImageResource(R.drawable.ic_circle_pause);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.options.setVisibility(View.GONE);
            holder.artist.setVisibility(View.GONE);
        }else{
            holder.options.setVisibility(View.VISIBLE);

            if(item.status==1){holder.play.setImageResource(R.drawable.ic_download_circle);holder.artist.setText("Faild!");}
            else if(item.status==0){holder.play.setImageResource(R.drawable.ic_timer_circle);holder.artist.setText("Waiting..");}
            else if(item.status==2){holder.play.setImageResource(R.drawable.ic_download_circle);holder.artist.setText("Paused");}

            holder.artist.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }
        // Previous listeners are removed first, so each holder keeps only one set. Without this, a
        // recycled holder would still react to the events of the song it showed before. On a first
        // bind the fields are still null.
        Globals.getGlobalEvent().removeEventListner(holder.FaildListener);
        Globals.getGlobalEvent().removeEventListner(holder.startListener);
        Globals.getGlobalEvent().removeEventListner(holder.progressLetener);
        Globals.getGlobalEvent().removeEventListner(holder.finishedListener);
        Globals.getGlobalEvent().removeEventListner(holder.pausedListener);
        // Each handler closes over holder, so it changes whatever row the holder currently shows.
        // The per-song tags decide which download's events reach it.
        holder.pausedListener = activity.listen(song.getDownloadPausedEventTag(),new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.artist.setVisibility(View.VISIBLE);
                    holder.play.setImageResource(R.drawable.ic_download_circle);
                    holder.artist.setText("Paused");
            }
        });
        holder.startListener = activity.listen(song.getDownloadStartEventTag(),new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {

                holder.progressBar.setVisibility(View.VISIBLE);
                holder.artist.setVisibility(View.GONE);
                holder.play.setImageResource(R.drawable.ic_circle_pause);
                holder.artist.setText("Downloading");
            }
        });
        holder.FaildListener = activity.listen(song.getDownloadFaildEventTag(),new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                holder.artist.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.play.setImageResource(R.drawable.ic_download_circle);
                holder.artist.setText("Faild");

            }
        });
        holder.progressLetener =  activity.listen(song.getDownloadProgressEventTag(),new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                // event.obj is cast to int, so the progress event must carry a boxed Integer; a
                // null obj would throw on unboxing.
                holder.progressBar.setProgress(((int)event.obj));
            }
        });
        holder.finishedListener = activity.listen(song.getDownloadFinishedEventTag(),new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                holder.artist.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.artist.setText("Complete");
                holder.play.setImageResource(R.drawable.ic_play);
            }
        });
        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.showSongOptionsDialog(v.getContext(), song,playlist);

            }

        });
        // Attached after setChecked, so only changes the user makes update selected.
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

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode, a play click toggles the checkbox, which runs the selection
                // listener. Otherwise status 1 or 2 becomes 0 with the timer icon, and the
                // download service is asked for the next download. Status 0 becomes 2: progress is
                // reset, the pause is stored in the database, and any running downloader is
                // cancelled. This last branch leaves the icon unchanged.
                if(selectMode){
                    holder.selector.setChecked(((holder.selector.isChecked())?false:true));
                }else if(item.status==1 || item.status==2){
                    item.status = 0;
                    holder.play.setImageResource(R.drawable.ic_timer_circle);
                   Globals.dService.downloadNext();
                } else if(item.status==0){
                    item.status = 2;
                    item.currentDownloadProgress = 0;
                    song.setDownloadPaused(DbHelper.getInstance(v.getContext()));
                    if(item.dner!=null)item.dner.setCancel(true);
                }
            }

        });
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside select mode a row click does nothing.
                if(selectMode){
                    holder.selector.setChecked((!holder.selector.isChecked()));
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
        // Returns true when an equal song is in selected; a null list counts as empty.
        return ((selected != null && selected.indexOf(song) != -1)) ? true : false;
    }
    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return ((list == null) ? 0 : list.size());
    }

    /**
     * Besides its views, the holder stores the five listener handles from its latest bind, so the
     * next bind can unregister them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View parent;
        public TextView number;
        public TextView title;
        ProgressBar progressBar;
        public TextView artist;
        public RelativeLayout selectorHolder;
        public CheckBox selector;
        public ImageView image;
        public ImageView play;
        public ImageView options;
        public RelativeLayout bg;
        Listner pausedListener;
        Listner startListener;
        Listner FaildListener;
        Listner progressLetener;
        Listner finishedListener;
        public MyViewHolder(View view) {
            super(view);
            parent = view;
            number = (TextView) view.findViewById(R.id.number);
            title = (TextView) view.findViewById(R.id.title);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            artist = (TextView) view.findViewById(R.id.artist);
            selectorHolder = (RelativeLayout) view.findViewById(R.id.selectorHolder);
            selector = (CheckBox) view.findViewById(R.id.selector);
            image = (ImageView) view.findViewById(R.id.headerPlayerCover);
            play = (ImageView) view.findViewById(R.id.play);
            options = (ImageView) view.findViewById(R.id.options);

            // Sizes follow screen width. On 1080 pixels, play is 196 (1080/5.5) and the cover and
            // checkbox column are 186 (1080/5.8). The layout params are changed in place before
            // the first layout pass.
            int i = (int) (Uscreen.width / 5.5);
            play.getLayoutParams().height = i;
            play.getLayoutParams().width = i;

            i = (int) (Uscreen.width/5.8);
            image.getLayoutParams().height = i;
            image.getLayoutParams().width = i;
            selectorHolder.getLayoutParams().width = i;

            bg = (RelativeLayout) view.findViewById(R.id.headerPlaylistHolder);
        }

    }

}
