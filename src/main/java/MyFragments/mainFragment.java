/*
 * Shows the explorer playlists, the first one in a large header with its cover and the rest in a
 * two-column grid. getPlaytlists uses the list cached in Globals when there is one; otherwise it
 * fetches the list over HTTP with Ion, parses it with PlaylistParser, caches it and shows it.
 * updateLaytout uses a numeric code to switch between a status layer with an icon and message and
 * the scrolling content layer. The refresh button runs the same load again.
 */
package MyFragments;

import Adapters.Playlist_RecyclerAdapter;

import MyClasses.Globals;
import MyClasses.Playlist;
import MyClasses.PlaylistParser;

import FenbeNex.DbHelper;

import MyUtils.Uscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.util.Charsets;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import music.famouseApp.PlaylistViewerActivity;
import music.famouseApp.R;

public class mainFragment extends MyBaseFragment {

    /**
     * layer1 shows status messages and layer2 scrolls the header and the grid.
     */
    RelativeLayout layer1;
    NestedScrollView layer2;
    RecyclerView recycler;
    TextView title ,songsCount ,statusText;
    ImageView statusIcon, options,cover;

    public static mainFragment getInstance(){
        return new mainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DbHelper.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        recycler.setHasFixedSize(false);
        options= (ImageView) view.findViewById(R.id.options);

        cover = (ImageView) view.findViewById(R.id.headerPlayerCover);
        title= (TextView) view.findViewById(R.id.title);
        songsCount= (TextView) view.findViewById(R.id.songsCount);
        layer1 = (RelativeLayout) view.findViewById(R.id.layer1);
        layer2 = (NestedScrollView) view.findViewById(R.id.layer2);
        statusIcon = (ImageView) view.findViewById(R.id.statusIcon);
        statusText = (TextView) view.findViewById(R.id.statusInfo);
        // The header cover is width/2.4 tall; for example a 1080 px wide screen gives 450 px.
        cover.getLayoutParams().height=(int)(Uscreen.width/2.4);
        // Both layers stay hidden until loading sets a result code.
        updateLaytout(0);
        getPlaytlists();

        view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlaytlists();
            }
        });

        int ic_size=Uscreen.width/10;
        options.getLayoutParams().width=ic_size;
        options.getLayoutParams().height=ic_size;

    }

    public void showPlaylistsList(List<Playlist> list){

        // the first playlist is shown in the header, the rest in the grid
        if(list.size()>0){
            setUpHeaderView(list.get(0));
            // The list is copied before the first entry is removed, so the caller's list, which
            // may be the Globals cache, keeps its header playlist. An empty list sets no header
            // and gives an empty grid.
            List<Playlist>l=new ArrayList<>();
            l.addAll(list);
            l.remove(0);
            list=l;
        }

        GridLayoutManager manager=new GridLayoutManager(getContext(),2);

        recycler.setLayoutManager(manager);
        Playlist_RecyclerAdapter adapter=new Playlist_RecyclerAdapter(list);
        recycler.setAdapter(adapter);

    }

    void getPlaytlists(){
        // The cache is filled only after a successful parse, so a failed load tries the network
        // again on the next refresh.
        List<Playlist> list=Globals.getExplorerPlaylist();
        if(list!=null){
            showPlaylistsList(list);
            updateLaytout(1);
        }else {

            if (Globals.isNetworkConnected(getContext())) {

                // The lang query is the default locale's language name as displayed in that
                // locale, for example "English".
                String lang = Locale.getDefault().getDisplayLanguage();
                Ion.with(this)
                        .load("http://musicapp.example/musicApp/explor.php")
                        .addQuery("lang", lang)
                        .noCache()
                        .asString(Charsets.UTF_8)
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                // A request error shows code 2, a parse result of null shows code
                                // 3, and no network shows code 4.
                                if (e == null) {
                                    List<Playlist> list = PlaylistParser.parsePlaylists(result);
                                    if (list != null) {
                                        Globals.ExplorerPlaylist=list;
                                        showPlaylistsList(list);
                                        updateLaytout(1);

                                    } else {
                                        updateLaytout(3);
                                    }
                                } else {
                                    e.printStackTrace();
                                    updateLaytout(2);
                                }

                            }
                        });
            } else {updateLaytout(4);}
        }

    }

    /**
     * Code 0 hides both layers, 1 shows the content, and 2 to 4 show the status layer with their
     * own icon and text. Any other code changes nothing.
     */
    void updateLaytout(int code){

        if(code==0){
            layer1.setVisibility(View.GONE);
            layer2.setVisibility(View.GONE);
        }else if(code==1){
            layer1.setVisibility(View.GONE);
            layer2.setVisibility(View.VISIBLE);
        }

        else if (code == 2) {
            statusIcon.setImageResource(R.drawable.ic_internet);
            statusText.setText(R.string.internet_error);
            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
        }

        else if(code==3){
            statusIcon.setImageResource(R.drawable.ic_error);
            statusText.setText(R.string.error_try_again);
            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
        }else if (code ==4){
            statusIcon.setImageResource(R.drawable.ic_internet);
            statusText.setText(R.string.no_internet);
            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
        }

    }


    void setUpHeaderView(final Playlist playlist){

        title.setText(playlist.title);
        // Builds text such as "12" + the song string + " | " + the duration + " min".
        songsCount.setText(playlist.getSongsCount()+getString(R.string.song)+" | "+playlist.getDurationAsString()+" min");
        // A placeholder is shown centered on a gray background. Once the cover bitmap loads it is
        // center-cropped on a transparent background; on failure the placeholder stays.
        cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cover.setImageResource(R.drawable.album_holder);
        cover.setBackgroundColor(Color.parseColor("#888888"));

        Ion.with(getContext())
                .load(playlist.cover)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if(e==null){
                            if(result!=null){
                                cover.setImageBitmap(result);
                                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                cover.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    }
                });

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens the playlist viewer with the header views passed in. A long press
                // and the options button both open the same options dialog.
                PlaylistViewerActivity.showPlaylist(playlist,getContext(),cover,title,songsCount);
            }
        });

        cover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Globals.showPlaylistOptionsDialog(view.getContext(),playlist);
                return true;
            }
        });
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.showPlaylistOptionsDialog(view.getContext(),playlist);
            }
        });
    }
}
