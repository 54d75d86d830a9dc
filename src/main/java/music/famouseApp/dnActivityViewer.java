/*
 * Shows two lists built from the app's download data: songs still downloading, through
 * SongsDownloading_RecyclerAdapter, and songs in the download playlist, through
 * Songs_RecyclerAdapter. onCreate builds both adapters from Globals and DbHelper.
 * setupSongsOptions then wires an options bar whose buttons act on the songs selected in the
 * downloaded list. The bar is visible only while that adapter is in select mode, driven by the
 * event the adapter publishes. Any action or a back press leaves select mode and hides the bar
 * again. A global song-removed event redraws both lists.
 */
package music.famouseApp;

import Adapters.SongsDownloading_RecyclerAdapter;
import Adapters.Songs_RecyclerAdapter;

import Events.Event1;

import Interfaces.EventHandler_yo;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;

import FenbeNex.DbHelper;

import MyUtils.Uscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

public class dnActivityViewer  extends MyBaseActivity {

    RecyclerView recyclerView;
    RecyclerView downloadRecyclerView;

    SongsDownloading_RecyclerAdapter downloadingAdapter;
    Songs_RecyclerAdapter downloadedAdapter;

    /**
     * Download playlist read once in onCreate; its createdByUser and isDownloadPlaylistType flags
     * decide which option buttons are enabled, and delete removes songs from it.
     */
    Playlist playlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("DownloadActivity");
        setContentView(R.layout.activity_downloading_viewer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Populate list items with songs/music files.

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Despite the field names, recyclerView gets the in-progress adapter and
        // downloadRecyclerView gets the downloaded one, as the setAdapter calls below show.
        downloadRecyclerView = (RecyclerView) findViewById(R.id.downloadedRecyclerView);


        playlist = Globals.getDownloadPlaylist(DbHelper.getInstance(this));
        // The adapter receives the songs list from a second getDownloadPlaylist call, together
        // with the playlist object fetched on the line above.
        downloadedAdapter = new Songs_RecyclerAdapter(Globals.getDownloadPlaylist(DbHelper.getInstance(this)).songs,playlist);

        downloadingAdapter = new SongsDownloading_RecyclerAdapter(Globals.getCurrentDownloadingData(DbHelper.getInstance(this)),Globals.getDownloadingPlaylist(DbHelper.getInstance(this)),this);


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        downloadRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        recyclerView.setAdapter(downloadingAdapter);
        downloadRecyclerView.setAdapter(downloadedAdapter);

        // setupSongsOptions must run after playlist and downloadedAdapter are assigned, because it
        // reads both.
        setupSongsOptions();
        // A song removed anywhere in the app redraws both lists; this only notifies the adapters
        // and does not reload their data.
        listen(Globals.SongRemovedEventTag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                if (downloadingAdapter != null) {
                    downloadingAdapter.notifyDataSetChanged();
                }
                if (downloadedAdapter != null) {
                    downloadedAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    LinearLayout optionsHolder;
    RelativeLayout play,delete,add,download;
    ImageView playIcon,deleteIcon,addIcon,downloadIcon;
    void setupSongsOptions(){
        optionsHolder = (LinearLayout)findViewById(R.id.optionsHolder);
        optionsHolder.setVisibility(View.GONE);
        play = (RelativeLayout)findViewById(R.id.play);
        delete = (RelativeLayout)findViewById(R.id.delete);
        add = (RelativeLayout)findViewById(R.id.add);
        download = (RelativeLayout)findViewById(R.id.download);
        playIcon = (ImageView)findViewById(R.id.playIcon);
        deleteIcon = (ImageView)findViewById(R.id.deleteIcon);
        addIcon = (ImageView)findViewById(R.id.createIcon);
        downloadIcon = (ImageView)findViewById(R.id.downloadIcon);
        // Each icon becomes a square one twelfth of the screen width, e.g. a 1080 px screen gives
        // 90 px sides, with integer division dropping any remainder.
        int w = Uscreen.width /12;
        playIcon.getLayoutParams().width = w;
        playIcon.getLayoutParams().height = w;
        deleteIcon.getLayoutParams().width = w;
        deleteIcon.getLayoutParams().height = w;
        addIcon.getLayoutParams().width = w;
        addIcon.getLayoutParams().height = w;
        downloadIcon.getLayoutParams().width = w;
        downloadIcon.getLayoutParams().height = w;
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(dnActivityViewer.this,PlaylistSelector.class);
                // Opens PlaylistSelector for a result under request code 1.
                startActivityForResult(intent,1);
            }
        });

        // A playlist the user did not create cannot be edited, so delete is dimmed and disabled; a
        // user-created playlist of download type instead has its download button dimmed and
        // disabled.
        if (!playlist.createdByUser){
            delete.setAlpha(0.5f);
            delete.setEnabled(false);
        }else {
            if (playlist.isDownloadPlaylistType) {
                download.setAlpha(0.5f);
                download.setEnabled(false);
            }
        }


        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the checked songs as one batch, then leaves select mode, which hides the
                // bar through the select-mode listener below.
                List<Song> selectedSongs =  downloadedAdapter.getSelected();
                Globals.playBulkSongs(selectedSongs,dnActivityViewer.this);
                downloadedAdapter.setSelectMode(false);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the createdByUser check inside the handler and explains the refusal with
                // a toast instead of acting.
                if (!playlist.createdByUser){
                    Toast.makeText(dnActivityViewer.this,R.string.cant_edit_pl,Toast.LENGTH_LONG).show();
                    return;
                }
                List<Song> selectedSongs =  downloadedAdapter.getSelected();
                DbHelper dbHelper = DbHelper.getInstance(dnActivityViewer.this);
                // Removes each selected song from the playlist through the shared DbHelper
                // instance, then leaves select mode and redraws the list.
                for (int i = 0; i< selectedSongs.size(); i++){
                    playlist.removeSong(selectedSongs.get(i),true,dbHelper,true);
                }
                downloadedAdapter.setSelectMode(false);
                if (downloadedAdapter!=null){
                    downloadedAdapter.notifyDataSetChanged();
                }
            }
        });
        downloadedAdapter.prefix = "dsnm";
        // Mirrors the adapter's select mode onto the options bar: visible while selecting, gone
        // otherwise.
        listen(downloadedAdapter.getSelectModeChangedTag(),new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                if (downloadedAdapter.selectMode){
                    optionsHolder.setVisibility(View.VISIBLE);
                }else {
                    optionsHolder.setVisibility(View.GONE);
                }
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each selected song is announced on the global event bus as selected for
                // download, followed by one interstitial request with a null payload; with nothing
                // selected, the button only clears select mode.
                if (downloadedAdapter.getSelected().size()>0){
                    List<Song> songs = downloadedAdapter.getSelected();
                    for (int i = 0; i< songs.size(); i++){
                        Globals.getGlobalEvent().myCallback(songs.get(i),Globals.songSelectedforDownload);
                    }
                    Globals.getGlobalEvent().myCallback(null,Globals.requestInterstitial);
                }
                downloadedAdapter.setSelectMode(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first back press cancels select mode; only a press outside select mode leaves the
        // activity.
        if (downloadedAdapter.selectMode){
            downloadedAdapter.setSelectMode(false);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the screen, and the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
