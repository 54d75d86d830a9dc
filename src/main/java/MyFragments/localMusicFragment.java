/*
 * Lists the songs stored on the device and lets the user play, shuffle, search, share, delete or
 * add selected songs to a playlist. Depending on storage permission and results it shows a
 * permission layer, the song list layer or a "no music" text. showSongsList reloads the list and
 * builds a new Songs_RecyclerAdapter on view creation, on every resume and on every search,
 * carrying the old adapter's Id over. Events from Globals drive searches, deletions, fragment
 * switches and back presses. The adapter's select mode swaps the header for an options bar whose
 * actions work on the adapter's selected songs.
 */
package MyFragments;

import Adapters.LocalMusicAdapter;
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

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.List;

import music.famouseApp.PlaylistSelector;
import music.famouseApp.R;
import music.famouseApp.SplachScreenActivity;

public class localMusicFragment extends MyBaseFragment {

    /**
     * layer1 is shown while storage permission is missing and layer2 holds the song list once it
     * is granted; both are hidden when the loaded list is empty.
     */
    public RelativeLayout layer1,layer2;
    RecyclerView recycler;
    Songs_RecyclerAdapter adapter;

    LinearLayout optionsHolder,headerPlaylistHolder;
    RelativeLayout play,delete,add,share,download;
    ImageView playIcon,deleteIcon,addIcon,downloadIcon,status;
    TextView title ,songsCount ,noMusicFound;
    ProgressBar progressBar;
    Button refresh;
    /**
     * Songs currently displayed; showSongsList assigns it, and in search mode getSearchList clears
     * and refills this same List object.
     */
    public List<Song> list;
    /**
     * True while the list holds search results, so that switching to another fragment can restore
     * the full list.
     */
    boolean modeSearch=false;

    public static localMusicFragment getInstance(){
        return new localMusicFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DbHelper.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_music,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layer1 = (RelativeLayout) view.findViewById(R.id.layer1);
        layer2 = (RelativeLayout) view.findViewById(R.id.layer2);
        recycler = (RecyclerView) view.findViewById(R.id.recyclerView);

        noMusicFound = (TextView) view.findViewById(R.id.noMusicFound);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        headerPlaylistHolder= (LinearLayout) view.findViewById(R.id.headerContainer1);

        // The options view stays invisible on this screen.
        view.findViewById(R.id.options).setVisibility(View.INVISIBLE);

        view.findViewById(R.id.playall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts playback at the first song, with the whole displayed list passed as the
                // queue.
                Globals.getGlobalEvent().myCallback(new songData(list.get(0),null,list),Globals.songSelectedToPlay);
            }
        });

        view.findViewById(R.id.shuffle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Math.random() is in [0,1), so the cast gives an index from 0 to size-1; for
                // example size 10 and 0.57 gives index 5. Shuffle mode is set to 1 before the play
                // request is posted.
                int rnd= (int) (Math.random()*list.size());
                Globals.changeShuffleTo(1,getContext());
                Globals.getGlobalEvent().myCallback(new songData(list.get(rnd),null,list),Globals.songSelectedToPlay);
            }
        });

        title= (TextView) view.findViewById(R.id.title);
        songsCount= (TextView) view.findViewById(R.id.songsCount);

        // An adapter exists before the first showSongsList call, so that call has an Id to read;
        // showSongsList replaces this adapter straight away.
        adapter=new Songs_RecyclerAdapter(list,null);
        view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplachScreenActivity.checkPermissions(getActivity());
            }
        });
        // An empty query loads the full local song list.
        showSongsList("");
        manageBackPressed();
        setupSongsOptions(view);

        // The search event carries the query string in event.obj.
        listen(Globals.localSearchPosted, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                search((String) event.obj);
            }
        });


        listen(Globals.localSongDeleted, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                Song deleted=(Song) event.obj;
                if(deleted!=null) {
                    if (list != null) {
                        for(int i=0;i<list.size();i++) {
                            // Songs are matched by stream, by equals or by the same reference.
                            // Only the first match is removed, and the break also avoids skipping
                            // an element after the removal shifts the indices.
                            if (list.get(i).getStream().equals(deleted.getStream()) ||list.get(i).getStream() == deleted.getStream()) {
                                list.remove(i);
                                if(adapter!=null){
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    void search(String query){
        showSongsList(query);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the full list on every resume, so any active search is dropped and changes made
        // while away show up.
        showSongsList("");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void showSongsList(String query){
        noMusicFound.setVisibility(View.INVISIBLE);
        // Without READ_EXTERNAL_STORAGE only the permission layer is shown, and the list and
        // adapter are left unchanged.
        if(ContextCompat.checkSelfPermission(getContext(),Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
        }else {
            layer2.setVisibility(View.VISIBLE);
            layer1.setVisibility(View.GONE);
            if(query.length()==0) {
                modeSearch=false;
                list = LocalMusicAdapter.getSongsList(getContext());
                songsCount.setText(list.size() + " " + getString(R.string.song));
                title.setText(R.string.local_songs );
            }else {
                modeSearch=true;
                list=getSearchList(query);
                songsCount.setText(list.size() + " song");
                title.setText(getString(R.string.search)+" :"+query );
            }
            // The previous adapter's Id is copied to the new adapter only when it is non-empty, so
            // that value survives each rebuild.
            String id="";
            if (adapter!=null) {
                id = adapter.Id;
            }
            adapter=new Songs_RecyclerAdapter(list,null);
            if(id.length()>0){
                adapter.Id=id;
            }
            recycler.setAdapter(adapter);

            // No songs hides both layers and shows noMusicFound; that text is reset to invisible
            // at the start of every call.
            int count=adapter.list.size();
            if(count==0){
                layer1.setVisibility(View.GONE);
                layer2.setVisibility(View.GONE);
                noMusicFound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Case-insensitive substring match on title or artist; for example "lo" matches a song titled
     * "Hello". Relies on list having been loaded by an earlier showSongsList call, because it
     * clears that object and returns it refilled.
     */
    private List<Song> getSearchList(String query) {
        String q=query.toLowerCase();
        List<Song> l= LocalMusicAdapter.getSongsList(getContext());
        list.clear();
        for(int i=0;i<l.size();i++){
            if(l.get(i).title.toLowerCase().contains(q)||l.get(i).artist.toLowerCase().contains(q)){
                list.add(l.get(i));
            }
        }

        return list;
    }

    void setupSongsOptions(View view){
        optionsHolder= (LinearLayout) view.findViewById(R.id.optionsHolder);
        optionsHolder.setVisibility(View.GONE);
        play = (RelativeLayout) view.findViewById(R.id.play);
        delete = (RelativeLayout) view.findViewById(R.id.delete);
        add = (RelativeLayout) view.findViewById(R.id.add);
        download = (RelativeLayout) view.findViewById(R.id.download);
        share = (RelativeLayout) view.findViewById(R.id.share);

        playIcon= (ImageView) view.findViewById(R.id.playIcon);
        deleteIcon= (ImageView) view.findViewById(R.id.deleteIcon);
        addIcon= (ImageView) view.findViewById(R.id.createIcon);
        downloadIcon= (ImageView) view.findViewById(R.id.downloadIcon);

        // Icons are sized to one twelfth of the screen width; for example 1080 px gives 90 px
        // squares.
        int icon_size= Uscreen.width/12;
        playIcon.getLayoutParams().width=icon_size;
        playIcon.getLayoutParams().height=icon_size;
        deleteIcon.getLayoutParams().width=icon_size;
        deleteIcon.getLayoutParams().height=icon_size;
        addIcon.getLayoutParams().width=icon_size;
        addIcon.getLayoutParams().height=icon_size;
        downloadIcon.getLayoutParams().width=icon_size;
        downloadIcon.getLayoutParams().height=icon_size;

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected this only shows a toast; otherwise the playlist picker
                // opens.
                if (adapter.getSelected().size()==0){
                    Toast.makeText(getContext(),R.string.no_song_selected,Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getContext(),R.string.choose_pl,Toast.LENGTH_LONG).show();
                    // Request code 1 is the one handled in onActivityResult.
                    startActivityForResult(new Intent(getContext(),PlaylistSelector.class),1);
                }
            }
        });

        // The download button never gets a click listener. It is dimmed and disabled when neither
        // flag is set, and hidden otherwise.
        if(!Config_2.blocked && !Config_2.listenOnly){
            download.setAlpha(0.5f);
            download.setEnabled(false);
        }else {
            download.setVisibility(View.GONE);
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.shareSongsFilter(getContext(),adapter.getSelected());
                adapter.setSelectMode(false);
            }
        });


        // event.obj is an int fragment index. Any value other than 3 while in search mode restores
        // the full list; otherwise the adapter leaves select mode if it is in it.
        listen(Globals.selectedFragmentChanged, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                int f= (int) event.obj;
                if(f!=3 && modeSearch){
                    search("");
                }else {
                    if(adapter.selectMode){
                        adapter.setSelectMode(false);
                    }
                }

            }
        });

        // Each select mode change swaps the options bar and the playlist header, and copies the
        // mode into Globals.searchInSelecMode.
        listen(adapter.getSelectModeChangedTag(), new EventHandler_yo() {
            public void callback(Event1 event) {
                if(adapter.selectMode){
                    optionsHolder.setVisibility(View.VISIBLE);
                    headerPlaylistHolder.setVisibility(View.GONE);
                }else {
                    optionsHolder.setVisibility(View.GONE);
                    headerPlaylistHolder.setVisibility(View.VISIBLE);
                }

                Globals.searchInSelecMode=adapter.selectMode;
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final List<Song>s=adapter.getSelected();
                if(s.size()==0){
                    Toast.makeText(getContext(),R.string.no_song_selected,Toast.LENGTH_LONG).show();

                }else {

                    final SweetAlertDialog dialog = new SweetAlertDialog(getContext(),SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText(getString(R.string.delete_songs))
                            .setContentText(getString(R.string.delete_selected))
                            .setConfirmText(getString(R.string.delete))
                            .setCancelText(getString(R.string.cancel))
                            .setCancelable(true);
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialog.dismiss();
                            // The selection is read again when the user confirms, and select mode
                            // ends before deleting. Each song whose remove returns true is posted
                            // as localSongDeleted, which the listener in onViewCreated uses to
                            // drop it from the list.
                            final List<Song> selected=adapter.getSelected();
                            adapter.setSelectMode(false);
                            for(int i=0;i<selected.size();i++){
                                Song s=selected.get(i);
                                if(s.remove(getContext()))
                                Globals.getGlobalEvent().myCallback(s,Globals.localSongDeleted);
                            }
                        }
                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Song>s=adapter.getSelected();
                Globals.playBulkSongs(s,getContext());
                adapter.setSelectMode(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1){
            if(resultCode== Activity.RESULT_OK){
                // The picker returns the playlist id in the "result" extra; -1 means no id was
                // returned.
                int id=data.getIntExtra("result",-1);
                if(id!=-1) {
                    DbHelper db=DbHelper.getInstance(getContext());
                    Playlist p = Globals.getPlaylistById(db,id);
                    // An unknown playlist returns here, before select mode is reset.
                    if (p==null)return;
                    List<Song> songs = adapter.getSelected();
                    // cnt counts the songs addSong accepted. For example, 3 selected and 2 added
                    // gives "2" plus song_added, all 3 gives song_added_pl, and 0 gives
                    // songs_exist.
                    int cnt=0;
                    for(int i=0;i<songs.size();i++){
                        if(p.addSong(songs.get(i),true,db,true,true)){
                            cnt++;
                        }
                    }
                    String m="";
                    if(songs.size()==cnt){
                        m=cnt+getString(R.string.song_added_pl);
                    }else if(cnt==0){
                        m=getString(R.string.songs_exist);
                    }else {
                        m=cnt+ getString(R.string.song_added);
                    }
                    Globals.showDoneDialog(getString(R.string.done),m,getString(R.string.ok),getContext());

                }else {
                    Log.e("result ",""+id);
                }
                adapter.setSelectMode(false);
            }

            if(resultCode== Activity.RESULT_CANCELED){
                Log.e("result ","canceled");
            }
            // Select mode ends after every result for request 1, whether it was OK, cancelled or
            // anything else.
            adapter.setSelectMode(false);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void manageBackPressed(){
        // A back press only leaves select mode here.
        listen("onBackPressed", new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                adapter.setSelectMode(false);
            }
        });
    }
}
