/*
 * Shows song search results: a posted keyword is sent as an HTTP query through Ion, the reply is
 * parsed into songs, and the result drives both the list and the status layers. The last result is
 * kept in Globals.searchPlaylist, so a recreated view shows it again. Selecting songs in the
 * adapter turns on select mode, which reveals an options bar to share, play, queue for download or
 * add the selection to a playlist chosen in PlaylistSelector. Other screens talk to this one only
 * through global events: search posted, fragment changed and back pressed.
 */
package MyFragments;

import Adapters.Songs_RecyclerAdapter;

import Config.Config_2;

import Events.Event1;

import Interfaces.EventHandler_yo;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.Preferences;
import MyClasses.Song;
import MyClasses.SongsParser;

import FenbeNex.DbHelper;

import MyUtils.UPref;
import MyUtils.Uscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.util.Charsets;
import com.koushikdutta.ion.Ion;

import java.util.List;

import music.famouseApp.PlaylistSelector;
import music.famouseApp.R;

public class searchFragment extends MyBaseFragment {

    /**
     * Public so other code can read them; layer1 holds the status icon and text, layer2 holds the
     * results list.
     */
    public RelativeLayout searchHolder2, layer1, layer2;
    ImageView status;
    ProgressBar progressBar;
    TextView statusInfo;
    RecyclerView recycler;
    Button refresh;
    Songs_RecyclerAdapter adapter;
    /**
     * Current results; null means nothing has been searched yet, which showSongsList treats
     * differently from an empty list.
     */
    public List<Song> list;


    public static searchFragment getInstance() {

        return new searchFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs each time this fragment is destroyed, not only on the view's teardown.
        DbHelper.destroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the last search result, so returning to this screen shows the previous list
        // without a new request.
        list = Globals.searchPlaylist;
        recycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        layer1 = (RelativeLayout) view.findViewById(R.id.layer1);
        layer2 = (RelativeLayout) view.findViewById(R.id.layer2);
        searchHolder2 = (RelativeLayout) view.findViewById(R.id.searchHolder2);
        status = (ImageView) view.findViewById(R.id.statusIcon);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        statusInfo = (TextView) view.findViewById(R.id.statusInfo);
        refresh = (Button) view.findViewById(R.id.refresh);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Built before setupSongsOptions because that method reads the adapter's select-mode tag;
        // showSongsList below then replaces it with a new adapter that keeps the old Id.
        adapter = new Songs_RecyclerAdapter(list, null);


        setupSongsOptions(view);
        showSongsList(list);
        manageBackPressed();

        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only posts an event asking for the search input to be focused; this fragment
                // does not read the keyword itself.
                Globals.getGlobalEvent().myCallback(null, Globals.selectSearchInput);
            }
        });

        listen(Globals.searchPosted, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                // The event's obj is cast to String, so a poster must send the keyword as a String
                // or this throws ClassCastException.
                search((String) event.obj);
            }
        });

        listen(Globals.selectedFragmentChanged, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                // Leaving the tab ends any selection so the options bar is not left open on a
                // hidden screen.
                if (adapter.selectMode)
                    adapter.setSelectMode(false);
            }
        });
    }

    /**
     * type picks one of six screen states (0 to 5, see the inline labels); any other value changes
     * nothing. Only states 0 and 1 hide optionsHolder, and state 1 leaves the status icon and text
     * as they were.
     */
    void updateLayout(int type) {

        if (type == 0) {//idle

            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
            status.setImageResource(R.drawable.ic_search_);
            statusInfo.setText("Tap to search");
            refresh.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            optionsHolder.setVisibility(View.GONE);

        } else if (type == 1) {//sending request

            layer1.setVisibility(View.GONE);
            layer2.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            optionsHolder.setVisibility(View.GONE);

        } else if (type == 2) {//net problem

            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
            status.setImageResource(R.drawable.ic_search_);
            statusInfo.setText("Error: No internet Connection");
            refresh.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);

        } else if (type == 3) {//request failed
            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
            status.setImageResource(R.drawable.ic_search_);
            statusInfo.setText("Something went wrong, Try again");
            refresh.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);


        } else if (type == 4) {//list viewer needed

            layer1.setVisibility(View.GONE);
            layer2.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);


        } else if (type == 5) {//no results

            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
            status.setImageResource(R.drawable.ic_search_);
            statusInfo.setText("No Song found , Try something else");
            refresh.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);


        }


    }

    void search(String keyword) {

        // In blocked mode a search does nothing: no analytics, no spinner and no request.
        if (Config_2.blocked) {
            return;
        }

        // Analytics are sent only for a non-empty keyword, but the request below still runs for
        // empty or null input.
        if (keyword != null && keyword.length() > 0)
            Globals.getGlobalEvent().myCallback(keyword, Globals.sendAnalyticsEvent);

        updateLayout(1);
        // The page size comes from a stored preference and is sent as a string, unchanged.
        String size = new UPref(Preferences.searchCountPref).getStringValue(getContext());

        // Ion.with(this) ties the request to this fragment, so Ion can skip the callback once the
        // fragment is gone.
        Ion.with(this)
                .load("http://music-search.example/musicApp/search.php")
                .addQuery("q", keyword)
                .addQuery("size", size)

                .asString(Charsets.UTF_8).setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                // Both a failed request and a reply that parses to null end in state 3; an empty
                // parsed list goes to showSongsList and shows state 5.
                if (e == null) {
                    list = SongsParser.parseSongs(result);
                    // Stored globally even when null, so a failed parse also clears the result
                    // remembered for the next view.
                    Globals.searchPlaylist = list;
                    if (list != null) {
                        showSongsList(list);
                    } else
                        updateLayout(3);

                } else {
                    e.printStackTrace();

                    updateLayout(3);
                }
            }
        });


    }

    public void showSongsList(List<Song> list) {

        // Posted on every call, including the first display and the idle case, with an empty
        // string as payload.
        Globals.getGlobalEvent().myCallback("", Globals.searchResult);


        // A null list only shows the idle state and keeps the current adapter.
        if (list == null)   //nothing searched yet
            updateLayout(0);
        else {
            if (list.size() == 0)
                updateLayout(5);
            else
                updateLayout(4);
            // The old adapter's Id is carried into the new one, but only when it is non-empty;
            // starting from "" means a missing adapter keeps the new adapter's default.
            String id = "";

            if (adapter != null) {
                id = adapter.Id;
            }

            adapter = new Songs_RecyclerAdapter(list, null);

            if (id.length() > 0)
                adapter.Id = id;

            recycler.setAdapter(adapter);


        }


    }

    RelativeLayout share, add, play, download, delete;
    ImageView playIcon, deleteIcon, addIcon, downloadIcon;
    LinearLayout optionsHolder;


    /**
     * Binds the select-mode options bar and its buttons. It needs adapter to be non-null, and each
     * click handler reads the adapter field when clicked, so it always acts on the current
     * adapter.
     */
    void setupSongsOptions(View view) {
        optionsHolder = (LinearLayout) view.findViewById(R.id.optionsHolder);
        optionsHolder.setVisibility(View.GONE);
        play = (RelativeLayout) view.findViewById(R.id.play);
        delete = (RelativeLayout) view.findViewById(R.id.delete);
        add = (RelativeLayout) view.findViewById(R.id.add);
        download = (RelativeLayout) view.findViewById(R.id.download);
        share = (RelativeLayout) view.findViewById(R.id.share);

        playIcon = (ImageView) view.findViewById(R.id.playIcon);
        deleteIcon = (ImageView) view.findViewById(R.id.deleteIcon);
        addIcon = (ImageView) view.findViewById(R.id.createIcon);
        downloadIcon = (ImageView) view.findViewById(R.id.downloadIcon);

        // Icons are square, one twelfth of Uscreen.width; for example, a width of 1080 gives 90.
        int size = Uscreen.width / 12;
        playIcon.getLayoutParams().width = size;
        playIcon.getLayoutParams().height = size;
        deleteIcon.getLayoutParams().width = size;
        deleteIcon.getLayoutParams().height = size;
        addIcon.getLayoutParams().width = size;
        addIcon.getLayoutParams().height = size;
        downloadIcon.getLayoutParams().width = size;
        downloadIcon.getLayoutParams().height = size;

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.shareSongsFilter(getContext(), adapter.getSelected());
                adapter.setSelectMode(false);
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected only a toast shows; otherwise the picker starts with
                // request code 1, which onActivityResult checks.
                if (adapter.getSelected().size() == 0) {
                    Toast.makeText(getContext(), R.string.no_song_selected, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), R.string.choose_pl, Toast.LENGTH_LONG).show();
                    startActivityForResult(new Intent(getContext(), PlaylistSelector.class), 1);
                }
            }
        });


        // Delete is always shown dimmed and disabled on this screen.
        delete.setAlpha(0.5f);
        delete.setEnabled(false);

        // Mirrors select mode into the options bar and into Globals.searchInSelecMode, which
        // onDestroyView resets to false.
        listen(adapter.getSelectModeChangedTag(), new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                if (adapter.selectMode) {
                    optionsHolder.setVisibility(View.VISIBLE);
                } else {
                    optionsHolder.setVisibility(View.GONE);
                }
                Globals.searchInSelecMode = adapter.selectMode;
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Globals.playBulkSongs(adapter.getSelected(), getContext());

                adapter.setSelectMode(false);

            }
        });


        // In blocked or listen-only mode the download button is hidden and gets no listener.
        if (Config_2.blocked || Config_2.listenOnly) {
            download.setVisibility(View.GONE);
        } else {
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each selected song is posted as its own download event, so 3 selected songs
                    // post 3 events in list order.
                    if (adapter.getSelected().size() > 0) {
                        List<Song> list = adapter.getSelected();

                        for (int i = 0; i < list.size(); i++) {
                            Globals.getGlobalEvent().myCallback(list.get(i), Globals.songSelectedforDownload);
                        }

                    }
                    adapter.setSelectMode(false);

                }
            });

        }


    }//end of options setup


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // -1 is the default used when the picker returned no "result" extra, and it is
                // treated as no choice.
                int id = data.getIntExtra("result", -1);

                if (id != -1) {
                    DbHelper db = DbHelper.getInstance(getContext());
                    Playlist p = Globals.getPlaylistById(db, id);
                    // An unknown playlist id returns here, before the select-mode calls below, so
                    // the selection stays active.
                    if (p == null) {
                        return;
                    }

                    // The selection is read only now, after returning from the picker, so it must
                    // still be active at this point.
                    List<Song> list = adapter.getSelected();
                    int added = 0;

                    for (int i = 0; i < list.size(); i++) {
                        if (p.addSong(list.get(i), true, db, true, true)) {
                            added += 1;
                        }
                    }

                    String msg;
                    // The message counts only songs that addSong accepted. For example, 3 selected
                    // and 2 added gives "2 " plus the added text, 0 added gives the already-exists
                    // text, and 3 added gives "3 " plus the added text.
                    if (list.size() == added) {
                        msg = added + " " + getString(R.string.song_added_pl);
                    } else if (added == 0) {
                        msg = getString(R.string.songs_exist);
                    } else {
                        msg = added + " " + getString(R.string.song_added_pl);
                    }
                    Globals.showDoneDialog(getString(R.string.done), msg, getString(R.string.ok), getContext());
                }//end of id!=-1
                adapter.setSelectMode(false);
            }//end of resultOk
            // Runs for any result under code 1, so a cancelled pick also ends the selection.
            adapter.setSelectMode(false);
        }//end of if requestcode = 1
    }//end of onactivity result


    @Override
    public void onDestroyView() {                       //reset the boolean value, to manage back press event
        Globals.searchInSelecMode = false;
        super.onDestroyView();
    }

    public void manageBackPressed() {
        // Back press only ends the selection; it does not consume or stop the event for other
        // listeners.
        listen("onBackPressed", new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                adapter.setSelectMode(false);
            }
        });

    }


}
