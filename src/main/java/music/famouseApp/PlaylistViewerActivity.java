/*
 * Shows one playlist: its cover, title, song count and duration, a list of its songs, and actions
 * on a multi-selection of those songs. Callers go through showPlaylist, which hands the playlist
 * over in the static Globals.forPlaylistViewer field, and onCreate takes it and clears the field.
 * onCreate then fills the header, builds the adapter in showSongsList and only after that calls
 * setupSongsOptions, which reads that adapter. Play, play-all, shuffle and download requests leave
 * as tagged callbacks on Globals.getGlobalEvent(), while adding to another playlist goes through
 * PlaylistSelector and back into onActivityResult.
 */
package music.famouseApp;

import Adapters.Songs_RecyclerAdapter;

import Config.Config_2;

import Events.Event1;

import Interfaces.EventHandler_yo;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;
import MyClasses.songData;

import FenbeNex.DbHelper;

import MyUtils.Uscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class PlaylistViewerActivity extends MyBaseActivity
{
    Playlist playlist;
    TextView title, songsCount, duration;
    ImageView cover;
    RecyclerView recycler;
    Songs_RecyclerAdapter adapter;
    LinearLayout optionsHolder;
    RelativeLayout play, download, delete, add, share;
    ImageView playIcon, downloadIcon, deleteIcon, addIcon;

    /**
     * Hands the playlist over through a static field rather than the intent, so the field is set
     * before startActivity. On API 16 and above ctx is cast to Activity for the shared-element
     * transition, so a non-Activity context fails there; the three views are each paired with a
     * transition name.
     */
    public static void showPlaylist(Playlist playlist, Context ctx, View image, View title, View info)
    {
        Intent intent = new Intent(ctx, PlaylistViewerActivity.class);

        Pair<View, String> p1 = Pair.create(image, "cover");
        Pair<View, String> p2 = Pair.create(title, "info");
        Pair<View, String> p3 = Pair.create(info, "title");

        Globals.forPlaylistViewer = playlist;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation((Activity) ctx, p3, p2, p1);

            ctx.startActivity(intent, options.toBundle());
        }
        else
            ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The playlist exists only in the static field; if it is unset when the activity starts, a
        // message is shown and the screen closes before any view is touched.
        playlist = Globals.forPlaylistViewer;
        if (playlist == null)
        {
            Toast.makeText(this, R.string.no_find_playlist, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setTitle("PlaylistViewer");

        setContentView(R.layout.activity_playlist_viewer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {

        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Cleared once read, so a later launch cannot pick up this playlist by mistake.
        Globals.forPlaylistViewer = null;
        recycler = (RecyclerView) findViewById(R.id.recyclerView);
        cover = (ImageView) findViewById(R.id.headerPlayerCover);
        // The cover is a square sized from the screen width: with Uscreen.width 1080 each side is
        // 1080 / 4.5 = 240 pixels.
        cover.getLayoutParams().height = (int) (Uscreen.width / 4.5);
        cover.getLayoutParams().width = (int) (Uscreen.width / 4.5);
        cover.setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.options).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Globals.showPlaylistOptionsDialog(PlaylistViewerActivity.this, playlist);
            }
        });
        // User-made playlists show their icon resource tinted white on the primary color. Others
        // load playlist.cover with Ion, and the image is set only when the load ends without an
        // exception and with a bitmap, so a failed load leaves the transparent background.
        if (playlist.createdByUser)
        {
            cover.setImageResource(playlist.icon);
            cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            cover.setColorFilter(ContextCompat.getColor(this, R.color.white));
            cover.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        else
            Ion.with(this).load(playlist.cover).asBitmap().setCallback(new FutureCallback<Bitmap>()
            {
                @Override
                public void onCompleted(Exception e, Bitmap result)
                {
                    if (e == null)
                    {
                        if (result != null)
                        {
                            RoundedBitmapDrawable rb = RoundedBitmapDrawableFactory.
                                    create(getResources(), result);
                            // Uscreen.width / 50 is integer division, so a width of 1080 gives a
                            // radius of 21 pixels.
                            rb.setCornerRadius(Uscreen.width / 50);
                            cover.setImageDrawable(rb);
                        }
                    }
                }
            });

        title = (TextView) findViewById(R.id.title);
        songsCount = (TextView) findViewById(R.id.songsCount);
        duration = (TextView) findViewById(R.id.duration);

        updateTexts();

        // showSongsList has to run before setupSongsOptions, which reads adapter and listens on
        // its select-mode tag.
        showSongsList(playlist.songs);
        setupSongsOptions();

        findViewById(R.id.playall).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // nothing to play in an empty playlist
                if (playlist.songs == null || playlist.songs.size() == 0)
                    return;
                // Starts from the first song and passes the playlist and its whole song list along
                // with it.
                Globals.getGlobalEvent().myCallback(new songData(playlist.songs.get(0), playlist, playlist.songs), Globals.songSelectedToPlay);
            }
        });

        findViewById(R.id.shuffle).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (playlist.songs == null || playlist.songs.size() == 0)
                    return;
                // Math.random() is below 1, so r lies from 0 to size - 1; with 5 songs a random
                // value of 0.99 gives index 4.
                int r = (int) (Math.random() * playlist.songs.size());
                // Shuffle is switched on before the play request is dispatched, so the setting is
                // already in place when the request arrives.
                Globals.changeShuffleTo(1, PlaylistViewerActivity.this);
                Globals.getGlobalEvent().myCallback(new songData(playlist.songs.get(r), playlist, playlist.songs), Globals.songSelectedToPlay);
            }
        });
    }

    /**
     * Refreshes the header from the playlist; it runs once in onCreate and again whenever the
     * playlist's data-updated tag fires, so it reflects changes announced under that tag.
     */
    void updateTexts()
    {
        title.setText(playlist.title);
        songsCount.setText(getString(R.string.Contains) + " : " + playlist.getSongsCount() + " song");
        duration.setText(getString(R.string.duration) + " : " + playlist.getDurationAsString() + " min");

        if (playlist.songs == null || playlist.songs.size() == 0)
            findViewById(R.id.playlist_empty).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.playlist_empty).setVisibility(View.GONE);
    }

    /**
     * Builds a new adapter bound to this playlist on every call and stores it in adapter, which
     * the back, option and result handlers all read.
     */
    public void showSongsList(List<Song> list)
    {
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Songs_RecyclerAdapter(list, playlist);
        recycler.setAdapter(adapter);
    }

    @Override
    public void onBackPressed()
    {
        // While songs are being selected, back only leaves select mode; a second press closes the
        // screen.
        if (adapter.selectMode == true)
        {
            adapter.setSelectMode(false);
        }
        else
        {
            super.onBackPressed();
        }
    }

    void setupSongsOptions()
    {
        optionsHolder = (LinearLayout) findViewById(R.id.optionsHolder);
        // The option bar starts hidden and is then shown or hidden by the select-mode listener
        // below.
        optionsHolder.setVisibility(View.GONE);
        play = (RelativeLayout) findViewById(R.id.play);
        delete = (RelativeLayout) findViewById(R.id.delete);
        add = (RelativeLayout) findViewById(R.id.add);
        download = (RelativeLayout) findViewById(R.id.download);
        share = (RelativeLayout) findViewById(R.id.share);
        playIcon = (ImageView) findViewById(R.id.playIcon);
        deleteIcon = (ImageView) findViewById(R.id.deleteIcon);
        addIcon = (ImageView) findViewById(R.id.createIcon);
        downloadIcon = (ImageView) findViewById(R.id.downloadIcon);

        // All four option icons get the same square side, a twelfth of the screen width: 1080
        // gives 90 pixels.
        int w = Uscreen.width / 12;
        playIcon.getLayoutParams().width = w;
        playIcon.getLayoutParams().height = w;
        deleteIcon.getLayoutParams().width = w;
        deleteIcon.getLayoutParams().height = w;
        addIcon.getLayoutParams().width = w;
        addIcon.getLayoutParams().height = w;
        downloadIcon.getLayoutParams().width = w;
        downloadIcon.getLayoutParams().height = w;

        listen(playlist.getDataUpdatedTag(), new EventHandler_yo()
        {
            @Override
            public void callback(Event1 event)
            {
                updateTexts();
            }
        });

        add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Request code 1 ties this launch to the branch in onActivityResult that adds the
                // selected songs to the chosen playlist.
                startActivityForResult(new Intent(PlaylistViewerActivity.this, PlaylistSelector.class), 1);
            }
        });

        // Songs cannot be deleted from playlists the user did not create; for user-made
        // download-type playlists the download option is greyed out and disabled instead.
        if (playlist.createdByUser == false)
        {
            delete.setAlpha(0.5f);
            delete.setEnabled(false);
        }
        else
        {
            if (playlist.isDownloadPlaylistType)
            {
                download.setAlpha(0.5f);
                download.setEnabled(false);
            }
        }

        share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Acts on the current selection, then ends select mode, which hides the option bar
                // through the listener below.
                Globals.shareSongsFilter(PlaylistViewerActivity.this, adapter.getSelected());
                adapter.setSelectMode(false);
            }
        });


        play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Globals.playBulkSongs(adapter.getSelected(), PlaylistViewerActivity.this);
                adapter.setSelectMode(false);
            }
        });

        delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Rechecks ownership, then removes each selected song from the playlist with the
                // shared DbHelper before leaving select mode and redrawing the list.
                if (playlist.createdByUser == false)
                    Toast.makeText(PlaylistViewerActivity.this, R.string.cant_edit_pl, Toast.LENGTH_LONG).show();
                else
                {
                    List<Song> list = adapter.getSelected();
                    DbHelper dbHelper = DbHelper.getInstance(PlaylistViewerActivity.this);
                    for (int i = 0; i < list.size(); i++)
                        playlist.removeSong(list.get(i), true, dbHelper, true);

                    adapter.setSelectMode(false);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        });

        listen(adapter.getSelectModeChangedTag(), new EventHandler_yo()
        {
            @Override
            public void callback(Event1 event)
            {
                if (adapter.selectMode == true)
                    optionsHolder.setVisibility(View.VISIBLE);
                else
                    optionsHolder.setVisibility(View.GONE);
            }
        });
        // When blocked or listen-only, the download option is hidden and gets no handler.
        if (Config_2.blocked || Config_2.listenOnly)
        {
            download.setVisibility(View.GONE);
        }
        else
        {
            download.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Each selected song is sent as its own download request; a single
                    // interstitial request follows only when at least one song was selected, and
                    // select mode ends either way.
                    if (adapter.getSelected().size() > 0)
                    {
                        List<Song> list = adapter.getSelected();
                        for (int i = 0; i < list.size(); i++)
                            Globals.getGlobalEvent().myCallback(list.get(i), Globals.songSelectedforDownload);

                        Globals.getGlobalEvent().myCallback(null, Globals.requestInterstitial);
                    }
                    adapter.setSelectMode(false);
                }
            });
        }
    }

    /**
     * Handles only request code 1 with RESULT_OK. The chosen playlist id comes in the "result"
     * extra, with -1 meaning none, and each selected song is added to that playlist with the
     * shared DbHelper. If no playlist matches the id, the method returns early and select mode
     * stays on; otherwise select mode ends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                int id = data.getIntExtra("result", -1);
                if (id != -1)
                {
                    DbHelper db = DbHelper.getInstance(this);
                    Playlist p = Globals.getPlaylistById(db, id);
                    if (p == null)
                        return;

                    List<Song> list = adapter.getSelected();
                    for (int i = 0; i < list.size(); i++)
                        p.addSong(list.get(i), true, db, true, true);
                }
                adapter.setSelectMode(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow enabled in onCreate closes this screen, returning to whatever opened it
        // rather than to a fixed parent.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}
