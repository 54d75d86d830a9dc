/*
 * Shows the user's library: a header for the general playlist, with its title, a song count and
 * duration text, and play-all and shuffle buttons, above a list of the other playlists read from
 * the database. getPlaytlists loads both from the database once, when the view is created. After
 * that, global events keep the view current: song added or deleted events refresh the header text,
 * and a playlist-created event rebuilds the list through getShownPlaylists. Clicking the header
 * opens the playlist viewer, while a long press or the options icon opens the playlist options
 * dialog.
 */
package MyFragments;

import Adapters.Playlist_user_RecyclerAdapter;

import Config.Config_2;

import Events.Event1;

import Interfaces.EventHandler_yo;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.songData;

import FenbeNex.DbHelper;

import MyUtils.Uscreen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import music.famouseApp.PlaylistViewerActivity;
import music.famouseApp.R;

public class userLibraryFragment extends MyBaseFragment {

    RecyclerView recycler;
    ImageView cover, options;
    RelativeLayout headerPlaylistHolder;
    TextView title, songsCount;
    /**
     * Set by getPlaytlists; the play and shuffle buttons check it for null and for no songs before
     * using it.
     */
    Playlist generalPlaylist;
    Playlist_user_RecyclerAdapter adapter;

    public static userLibraryFragment getInstance() {

        return new userLibraryFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DbHelper.destroy();
        // Nulling the adapter makes the playlist-created listener skip its update after
        // destruction.
        adapter = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_user_lib_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        cover = (ImageView) view.findViewById(R.id.headerPlayerCover);
        headerPlaylistHolder = (RelativeLayout) view.findViewById(R.id.headerPlaylistHolder);
        options = (ImageView) view.findViewById(R.id.options);

        cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        title = (TextView) view.findViewById(R.id.title);
        songsCount = (TextView) view.findViewById(R.id.songsCount);
        // The cover is a square of Uscreen.width / 6.3, truncated; for example, 1080 gives 171.
        int size = (int) (Uscreen.width / 6.3);
        cover.getLayoutParams().height = size;
        cover.getLayoutParams().width = size;

        // The options icon is one eleventh of the width; for example, 1080 gives 98.
        size = Uscreen.width / 11;
        options.getLayoutParams().width = size;
        options.getLayoutParams().height = size;

        view.findViewById(R.id.addNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.showCreatePlaylistDialog(getContext());
            }
        });


        view.findViewById(R.id.playall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (generalPlaylist != null && generalPlaylist.songs != null && generalPlaylist.songs.size() > 0) {
                    // Play all starts at the first song and passes the whole song list as the
                    // queue.
                    Globals.getGlobalEvent().myCallback(new songData(generalPlaylist.songs.get(0), generalPlaylist,
                            generalPlaylist.songs), Globals.songSelectedToPlay);
                } else
                    Toast.makeText(getContext(), R.string.playlist_empty, Toast.LENGTH_LONG).show();

            }
        });

        view.findViewById(R.id.shuffle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (generalPlaylist != null && generalPlaylist.songs != null && generalPlaylist.songs.size() > 0) {


                    // Math.random() is in [0, 1), so the index is 0 to size-1; for example, with 5
                    // songs, 0.93 gives 4.
                    int randomIndex = (int) (Math.random() * generalPlaylist.songs.size());


                    // Shuffle is switched on before the play event is posted.
                    Globals.changeShuffleTo(1, getContext());
                    Globals.getGlobalEvent().myCallback(new songData(generalPlaylist.songs.get(randomIndex), generalPlaylist,
                            generalPlaylist.songs), Globals.songSelectedToPlay);
                } else
                    Toast.makeText(getContext(), R.string.playlist_empty, Toast.LENGTH_LONG).show();


            }
        });

        getPlaytlists();
    }

    public void showPlaylistsList(List<Playlist> list) {

        // A new layout manager and adapter are made on each call, replacing any earlier ones.
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Playlist_user_RecyclerAdapter(list);
        recycler.setAdapter(adapter);
    }

    void getPlaytlists() {
        DbHelper db = DbHelper.getInstance(getContext());
        // The general playlist is loaded first because setUpHeaderView reads its title and event
        // tags.
        generalPlaylist = Globals.getGeneralPlaylists(db);
        List<Playlist> allPlaylists = getShownPlaylists(db);

        setUpHeaderView(generalPlaylist);
        showPlaylistsList(allPlaylists);

    }

    // the playlists under All Songs: no Downloading, and no Downloaded in blocked or listen-only mode
    List<Playlist> getShownPlaylists(DbHelper db) {
        List<Playlist> allPlaylists = new ArrayList<>();
        allPlaylists.addAll(Globals.getPlaylists(db, true));
        // Index 2 is removed before index 1 so that index 1 still points to the original second
        // entry; for example, [A,B,C,D] becomes [A,B,D] and then [A,D].
        allPlaylists.remove(2);
        if (Config_2.blocked || Config_2.listenOnly) {
            allPlaylists.remove(1);
        }
        return allPlaylists;
    }

    void setUpHeaderView(final Playlist playlist) {

        title.setText(playlist.title);

        headerPlaylistHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PlaylistViewerActivity.showPlaylist(playlist, getContext(), cover, title, songsCount);
            }
        });

        headerPlaylistHolder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                Globals.showPlaylistOptionsDialog(view.getContext(), playlist);

                return true;
            }
        });


        // The song added and song deleted tags come from this playlist, so only changes to the
        // general playlist refresh the header.
        listen(playlist.getSongAddedTag(), new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                updateHeaderTexts(playlist);
            }
        });

        listen(playlist.getSongDeletedTag(), new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                updateHeaderTexts(playlist);
            }
        });

        listen(Globals.PlaylistCreatedEventTag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                // Rebuilds the list from the database with the same filtering, instead of adding
                // the new playlist by hand.
                if (adapter != null) {
                    adapter.setList(getShownPlaylists(DbHelper.getInstance(getContext())));
                    adapter.notifyDataSetChanged();
                }
            }
        });


        updateHeaderTexts(playlist);

        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.showPlaylistOptionsDialog(view.getContext(), playlist);
            }
        });
    }//end of set up header view method


    void updateHeaderTexts(Playlist playlist) {
        // Builds text such as "12 song | " plus the duration string plus " min"; "song" stays
        // singular for any count.
        songsCount.setText(playlist.getSongsCount() + " song " + "| " + playlist.getDurationAsString() + " min");
    }


    private static final int PLUS_ONE_REQUEST_CODE = 0;


}
