/*
 * Lets the user pick a playlist, either to add the song passed in the intent or, when no song is
 * given, to return the chosen playlist's id to the caller. The list is rebuilt whenever a
 * playlist-created event fires, and the adapter's select event produces the result. A header row
 * opens the create-playlist dialog.
 */
package music.famouseApp;

import Adapters.Playlist_mini_RecyclerAdapter;

import Events.Event1;

import Interfaces.EventHandler_yo;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Song;

import FenbeNex.DbHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSelector extends MyBaseActivity
{
    RecyclerView recycler;
    Playlist_mini_RecyclerAdapter adapter;
    Song song;
    RelativeLayout createHolder;
    ImageView createIcon;
    TextView createText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle("PlaylistSelector");
        setContentView(R.layout.activity_playlist_selector);

        // A missing extras bundle or song is ignored, leaving song null so the activity runs in
        // pick-and-return mode.
        try
        {
            song = (Song) getIntent().getExtras().get("song");
        }
        catch (Exception ee)
        {
        }

        // The header row views are reused as a fixed Create Playlist button above the list.
        createHolder = findViewById(R.id.holder);
        createIcon = findViewById(R.id.icon);
        createText = findViewById(R.id.title);
        createIcon.setImageResource(R.drawable.ic_add_centred);
        createText.setText("Create Playlist");

        recycler = (RecyclerView) findViewById(R.id.recyclerView);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Playlist_mini_RecyclerAdapter(getSelectablePlaylists());
        recycler.setAdapter(adapter);

        listen(Globals.PlaylistCreatedEventTag, new EventHandler_yo()
        {
            @Override
            public void callback(Event1 event)
            {
                if (adapter != null)
                {
                    // The adapter's list is replaced as a whole, so a new playlist shows up
                    // without restarting the activity.
                    adapter.list = getSelectablePlaylists();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        createHolder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Globals.showCreatePlaylistDialog(PlaylistSelector.this);
            }
        });

        listen(adapter.getSelectEventTag(), new EventHandler_yo()
        {
            @Override
            public void callback(Event1 event)
            {
                Playlist p = (Playlist) event.obj;
                if (p != null)
                {
                    if (song != null)
                    {
                        // The song is added directly and the activity closes without setting a
                        // result, so the caller gets Android's default cancelled result.
                        p.addSong(song, true, DbHelper.getInstance(PlaylistSelector.this), true, true);
                        finish();
                    }
                    else
                    {
                        Intent returnIntent = new Intent();
                        // In picker mode the caller reads the playlist id under the result key.
                        returnIntent.putExtra("result", p.id);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }
        });
    }

    // the playlists a song can be added to: all but Downloaded and Downloading
    List<Playlist> getSelectablePlaylists()
    {
        List<Playlist> list = new ArrayList<>();
        list.addAll(Globals.getPlaylists(DbHelper.getInstance(this), true));
        // These are index removals, since remove(int) is chosen for an int argument. Index 2 goes
        // before index 1 so the first removal doesn't shift the second target. A list with fewer
        // than three playlists throws IndexOutOfBoundsException.
        list.remove(2);
        list.remove(1);
        return list;
    }

    @Override
    public void onBackPressed()
    {
        // Back reports RESULT_CANCELED explicitly, with an empty intent.
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }
}
