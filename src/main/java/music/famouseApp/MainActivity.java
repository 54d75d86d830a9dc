/*
 * Runs the main screen of a music player: it starts and binds a playback service and a download
 * service, builds the tab pager, the navigation drawer, the sliding player panel and the search
 * menu, and keeps the player views in step with the playback service. Most actions travel as
 * tagged events: handlers registered with listen(...) react to payloads posted through
 * Globals.getGlobalEvent().myCallback, which carry song choices, player state changes, searches,
 * downloads and ad requests. The player views are found in setupPlayer and are used by every state
 * handler, so start() must run after setContentView. checkPlayerState needs two things, the bound
 * service (musicBound) and a laid-out panel (layoutLoaded), and whichever of them arrives second
 * triggers it. Two Handler loops drive the spinning cover with its progress updates and the
 * spinning loading icon; the playing and preparing flags gate each loop.
 */
package music.famouseApp;

import Adapters.LocalMusicAdapter;
import Adapters.SectionsPagerAdapter;

import Config.Config_2;

import Events.Event1;

import Interfaces.EventHandler_yo;

import MyClasses.Globals;
import MyClasses.PlayerState;
import MyClasses.Song;
import MyClasses.VisualizerView;
import MyClasses.songData;

import FenbeNex.DbHelper;

import MyUtils.AsyncResponse;
import MyUtils.BlureAsyncTask;
import MyUtils.UPref;
import MyUtils.Uscreen;
import MyUtils.Utils;
import MyUtils.Utime;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered in onCreate as the drawer's item listener, so drawer taps arrive in
 * onNavigationItemSelected.
 */
public class MainActivity extends MyBaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {



    public static final int MULTIPLE_PERMISSIONS = 10;


    //service
    private MusicService musicService;
    /**
     * Holds a song choice that arrived before musicService was bound; onServiceConnected posts it
     * again and then clears it.
     */
    songData songToPlay;
    /**
     * True from onServiceConnected until unbind or disconnect. It limits unbindService to one call
     * per bind, and the layout runnable in setupPlayerData's panel setup reads it to decide
     * whether it may sync the player state yet.
     */
    private boolean musicBound = false;

    //download service
    private dnService dnService;
    /**
     * Same role as musicBound, for downloadConnection; it guards the unbind in
     * doUnbindDownloadService.
     */
    private boolean downloadBound = false;
    //end download service

    DrawerLayout rootView;
    DbHelper dbHelper;
    /**
     * Preference that counts interstitial requests since the last ad was shown; showInter reads it
     * with getIntValue and writes it back as text with save.
     */
    UPref interRequests = new UPref("interRequests");


    //NavigationDrawer
    NavigationView navigationView;
    //end NavigationDrawer

    //AdMob inst
    private InterstitialAd mInterstitialAd;
    //end AdMob inst

    //vies
    ViewPager mViewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Blur task for the most recent medium cover. It is kept so a newer cover can cancel an older
     * task that is still running, and the task's own callback sets it back to null when it
     * finishes.
     */
    BlureAsyncTask bluredAsuncTask;
    ImageView bg_blured,play,play2,play2Bg,cover,previews,next,playinglistBtn,like;
    ImageView repeat,shuffle;
    TextView title,title2,artist,progressText,durationText;
    SeekBar progressBar;
    SeekArc seekArc;
    RelativeLayout coverHolder;
    SlidingUpPanelLayout slidingUpPanelLayout;
    RelativeLayout diskHolder;
    RelativeLayout headerPlayer;
    ImageView headerPlayerCover;
    RecyclerView recycler;
    private Visualizer mVisualizer;
    VisualizerView mVisualizerView;
    MenuItem searchItem;

    //search
    SearchView searchView;
    //end search view

    //endViews

    //service connection
    private ServiceConnection musicConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This connection is only passed to bindService with a MusicService intent, so the
            // binder is cast to MusicService.MusicBinder.
            MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
            //get service
            musicService = binder.getService();
            musicBound = true;
            // If the panel has already been laid out, the views are synced now. If not, the post
            // in setupSlidingPanel does it once layoutLoaded turns true.
            if (layoutLoaded){
                checkPlayerState();
            }
            // The field is cleared before the choice is posted again. The songSelectedToPlay
            // handler now sees a non-null musicService, so it plays the song and does not queue it
            // a second time.
            if (songToPlay != null){
                songData data = songToPlay;
                songToPlay = null;
                Globals.getGlobalEvent().myCallback(data, Globals.songSelectedToPlay);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Nulling the reference makes later song choices wait in songToPlay until a new
            // connection arrives.
            musicBound = false;
            musicService = null;
        }
    };

    //Download service conn

    private ServiceConnection downloadConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder comes from a dnService intent bound in doBindDownloadService; the field
            // of the same name is then set from binder.getService().
            dnService.DownloadBinder binder = (dnService.DownloadBinder)service;
            //get service
            dnService = binder.getService();
            downloadBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadBound = false;
            dnService = null;
        }
    };




    //end Download service conn

    void initIntersitial(){
        // The ad unit id is read from the "interstitial" preference; any stored value shorter than
        // five characters falls back to the R.string.inter_ad_unit resource.
        String inter=new UPref("interstitial").getStringValue(this);
        if(inter.length()<5){
            inter=getString(R.string.inter_ad_unit);
        }
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(inter);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }
        });
        // Starts loading the first ad as soon as the ad object is configured.
        loadInter();
    }
    void loadInter(){

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Does two jobs. First it makes sure an ad exists and is loading: a null ad is built by
     * initIntersitial, and an ad that is neither loaded nor loading is asked to load. Then it
     * counts the request. The ad is shown only when the counter has reached Config_2.interRate and
     * an ad is loaded; showing it resets the counter to 0.
     */
    void showInter(){
        if(mInterstitialAd != null) {
            if (!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading()) {
                loadInter();
            }
        }else{
            initIntersitial();
        }
        // Example with interRate 3: the stored counts go 0→1→2→3 on three calls, and the fourth
        // call shows the ad and saves 0. If the ad is not loaded yet, the counter stays at 3,
        // nothing is shown, and the next call tries again.
        if(interRequests.getIntValue(this)>=Config_2.interRate) {
            if(mInterstitialAd != null) {
                if (mInterstitialAd.isLoaded()) {
                    interRequests.save("0", this);
                    mInterstitialAd.show();
                }
            }
        }else{
            interRequests.save(""+(interRequests.getIntValue(this)+1),this);
        }
    }

    /**
     * The intent is passed to both startService and bindService, so the service also runs as a
     * started service. Unbinding in onDestroy does not stop a started service on its own.
     */
    public void doBindMusicService(){
        Intent intent=new Intent(this,MusicService.class);
        startService(intent);
        bindService(intent, musicConnection, Context.BIND_AUTO_CREATE);


    }
    public void doBindDownloadService(){
        Intent intent=new Intent(this,dnService.class);
        startService(intent);
        bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);

    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The DbHelper singleton is destroyed on every stop as well as in onDestroy. The like
        // handler calls DbHelper.getInstance again before each use.
        DbHelper.destroy();
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's cxt field is cleared before the activity drops its own reference to the
        // adapter.
        if (mSectionsPagerAdapter!=null){
            mSectionsPagerAdapter.cxt=null;
            mSectionsPagerAdapter=null;
        }

        doUnbindMusicService();
        doUnbindDownloadService();
        LocalMusicAdapter.finish();
        DbHelper.destroy();
        Globals.destroy();
        // With playing and preparing false, an animation callback that is already queued runs once
        // more and does not post itself again.
        playing=false;
        preparing=false;
        diskAnimationRunnable=null;
        loadingAnimation=null;
        diskAnimationHandler=null;
        loadingAnimationHandler=null;
    }

    void doUnbindMusicService(){
        if(musicBound){
            unbindService(musicConnection);
            musicBound=false;
        }
    }
    void doUnbindDownloadService(){
        if(downloadBound){
            unbindService(downloadConnection);
            downloadBound=false;
        }
    }
    //end service connection

    void checkPermissions(){
        SplachScreenActivity.checkPermissions(this);

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding is asynchronous. onServiceConnected is delivered later on the main thread, after
        // onCreate returns, so code that runs during onCreate sees musicService as null.
        doBindDownloadService();
        doBindMusicService();

        Globals.init();
        initIntersitial();

        listen(Globals.requestInterstitial, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                showInter();
            }
        });

        listen(Globals.sendAnalyticsEvent, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                // The event payload is cast to String and sent as the analytics action under the
                // category "Action"; any other payload type throws ClassCastException.
                String title = (String)event.obj;
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction(title)
                        .build());

            }
        });


        listen("msConectedAndLayoutLoaded", new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {

            }
        });

        checkPermissions();
        dbHelper=DbHelper.getInstance(this);

        setTitle("MainActivity");

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);




        // start() looks up views with findViewById, so it has to come after setContentView and the
        // toolbar setup.
        start();


        // Handles a song choice. Without a bound service, the choice is stored in songToPlay and
        // played on connect. A song with the same SongId as Globals.currentSong toggles between
        // playing and pause; in any other state (preparing, complete, idle) nothing happens. Any
        // other song is handed to playSong, and an interstitial request is posted.
        listen(Globals.songSelectedToPlay, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                songData data = (songData)event.obj;
                Song song = data.song;
                if (musicService == null){
                    // played once the service is bound
                    songToPlay = data;
                    return;
                }
                // Example: the current SongId is 42 and Globals.playerState is playing. Choosing
                // 42 again calls pause(). Choosing 43 calls playSong(data) and counts one
                // interstitial request.
                if (Globals.currentSong!=null && Globals.currentSong.SongId==song.SongId){
                    //change state
                    if (Globals.playerState == PlayerState.playing){
                        musicService.pause();
                    }else if (Globals.playerState == PlayerState.pause){
                        musicService.play();
                    }
                }else {
                    musicService.playSong(data);
                    //request
                    Globals.getGlobalEvent().myCallback(null, Globals.requestInterstitial);
                }



            }
        });

        listen(Globals.selectSearchInput, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                searchView.setIconified(false);
            }
        });

        // With a preset search keyword, the search tab is selected at once and again 1000 ms
        // later. Then the keyword is posted under searchPosted. Any exception from the delayed
        // select is swallowed, so the post still happens.
        final String search = Config_2.searchKeyword;
        if(search!=null && search.length()>0){
            selectSearchFragment();
            int d=1000;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        selectSearchFragment();
                    }catch (Exception ee){

                    }
                    Globals.getGlobalEvent().myCallback(search,
                            Globals.searchPosted);
                }
            }, d);

        }else{
            // Without a keyword, the pager moves to Config_2.selectedTab after a 150 ms delay on
            // the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(Config_2.selectedTab);
                }
            }, 150);

        }

        checkPromotionApp();

        // An optional "song" extra holds a numeric song id. A non-numeric value throws
        // NumberFormatException, which is caught and printed. An id with no stored song does
        // nothing. A found song is posted for playback as a one-song list; if the service is not
        // bound yet, it waits in songToPlay.
        try{
            String songId = getIntent().getStringExtra("song");
            if(songId!=null && songId.length()>0){
                int id = Integer.parseInt(songId);
                Song s = DbHelper.getInstance(MainActivity.this).getSong(id);
                if(s!=null){
                    List<Song> songs = new ArrayList<>();
                    songs.add(s);
                    Globals.getGlobalEvent().myCallback(new songData(s,null,songs),Globals.songSelectedToPlay);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void checkPromotionApp() {
        if(Config_2.promoteApp!=null) {
            Globals.showAppPromotion(this,Config_2.promoteApp);
        }
    }
    void initVisualizer(){
    }
    /**
     * When a search is posted and Config_2.blocked is set, the local tab is selected and the query
     * is posted again as localSearchPosted. Otherwise only the search tab is selected. The
     * mViewPager null check skips events that arrive before the pager exists.
     */
    void start(){
        listen(Globals.searchPosted, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                if ( mViewPager != null ) {
                    try{
                        if (Config_2.blocked) {
                            selectLocalFragment();
                            Globals.getGlobalEvent().myCallback(event.obj, Globals.localSearchPosted);
                        } else
                            selectSearchFragment();
                    }catch (Exception e){

                    }
                }
            }
        });

        listen(Globals.searchResult, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                if ( mViewPager != null ){
                }
            }
        });


        // Order matters here: setupPlayer assigns headerPlayer, which setupSlidingPanel uses in
        // headerPlayer.post, and setupSlidingPanel assigns slidingUpPanelLayout, which the player
        // state handlers use.
        setupNavigationAndTab();
        setupPlayer();
        setupSlidingPanel();
        setupDownloads();

    }
    /**
     * Builds the pager with an offscreen limit of 1, so one page on each side of the current page
     * stays alive. Each page selection posts its index under selectedFragmentChanged.
     */
    void setupNavigationAndTab(){

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        SmartTabLayout tabLayout = (SmartTabLayout)findViewById(R.id.smartTabLayout);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),this);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Globals.getGlobalEvent().myCallback(position, Globals.selectedFragmentChanged);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



    }




    /**
     * Set to true by the runnable that setupSlidingPanel posts to the panel, which runs after the
     * first layout pass.
     */
    boolean layoutLoaded=false;
    /**
     * Callers reach this only while musicBound is true, so musicService is non-null here. An idle
     * service hides the player. Any other state only updates the views when the service has a
     * currentSong: the song is copied into Globals.currentSong, the texts and covers are filled
     * in, and then the handler for that state runs.
     */
    void checkPlayerState(){
        if (musicService.playerState==PlayerState.idl){
            playerIdl();
        }else{
            if(musicService.currentSong!=null) {
                Globals.currentSong = musicService.currentSong;
                setupPlayerData(musicService.getPlayingData());
                if (musicService.playerState == PlayerState.pause) {
                    playerPaused();
                } else if (musicService.playerState == PlayerState.playing) {
                    playerPlaying();
                } else if (musicService.playerState == PlayerState.complete) {
                    playerComplete();
                } else if (musicService.playerState == PlayerState.preparing) {
                    playerPreparing(musicService.getPlayingData());
                } else if (musicService.playerState == PlayerState.idl) {
                    playerIdl();
                }
            }
        }
    }
    void setupPlayer(){
        bg_blured=(ImageView)findViewById(R.id.bg_blured);
         coverHolder=(RelativeLayout) findViewById(R.id.coverHolder);
         shuffle=(ImageView) findViewById(R.id.shuffle);
         progressText=(TextView)findViewById(R.id.progressText);
         durationText=(TextView) findViewById(R.id.durationText);
         repeat=(ImageView)findViewById(R.id.repeat);
        // The options dialog is opened for Globals.currentSong, which checkPlayerState and the
        // song-selection flow keep up to date.
        findViewById(R.id.currenSongOptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.showSongOptionsDialog(MainActivity.this,Globals.currentSong,null);
            }
        });

         cover=(ImageView) findViewById(R.id.cover);
         next=(ImageView) findViewById(R.id.next);
         previews=(ImageView) findViewById(R.id.previews);
         playinglistBtn = (ImageView) findViewById(R.id.playlist);

            //playing Data
             like=(ImageView) findViewById(R.id.like);
         title=(TextView) findViewById(R.id.title);
         title2=(TextView) findViewById(R.id.title2);
         artist=(TextView) findViewById(R.id.artist);
         progressBar = (SeekBar) findViewById(R.id.seekBar);

         play=(ImageView)findViewById(R.id.play);
         play2=(ImageView)findViewById(R.id.play2);
         play2Bg=(ImageView)findViewById(R.id.play2_bg);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicService.next(true);
            }
        });
        previews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicService.previews();
            }
        });

        //seekArc
        seekArc = (SeekArc) findViewById(R.id.seekArc);
        // Sizes come from Uscreen.width. Example at width 1080: the arc and the cover holder get
        // int(1080×0.8)=864 px square, the header cover gets int(1080/5.2)=207 px, the round play
        // background gets int(1080/5.5)=196 px, and the play icon inside it gets int(196×0.8)=156
        // px.
        int w=(int)(Uscreen.width*0.8);
        seekArc.getLayoutParams().height=w;
        seekArc.getLayoutParams().width=w;

        coverHolder.getLayoutParams().height=w;
        coverHolder.getLayoutParams().width=w;

        headerPlayer=(RelativeLayout)findViewById(R.id.headerPlayer);
        headerPlayerCover=(ImageView) findViewById(R.id.headerPlayerCover);
        w=(int)(Uscreen.width/5.2);
        headerPlayerCover.getLayoutParams().width=w;
        headerPlayerCover.getLayoutParams().height=w;

        //for Rounded play bg and icon
        w=(int)(Uscreen.width/5.5);
        play2Bg.getLayoutParams().width=w;
        play2Bg.getLayoutParams().height=w;

        play2.getLayoutParams().height=(int)(w*0.8);
        play2.getLayoutParams().width=(int)(w*0.8);
        //end

        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the shuffle preference: a stored 0 becomes 1, and any other value
                // becomes 0.
                UPref s=Globals.getShufflePref();
                int newv=(s.getIntValue(MainActivity.this)==0)?1:0;
                Globals.changeShuffleTo(newv,MainActivity.this);
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles the repeat mode 0→1→2→0; any stored value outside 0..2 resets to 0.
                UPref s=Globals.getRepeatPref();
                int v =s.getIntValue(MainActivity.this);
                int newV=0;
                if (v==0){
                    newV=1;
                }else if (v==1){
                    newV=2;
                }else if (v==2){
                    newV=0;
                }
                Globals.changeRepeatTo(newV,MainActivity.this);
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The seek is applied only when the touch is released. The SeekBar value is passed
            // straight to seekTo, using the same scale musicService.getProgress fills it with.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                musicService.seekTo(seekBar.getProgress());
            }
        });


        // Each icon handler reads the stored preference again instead of the event payload, so
        // posting with a null payload is enough.
        listen(Globals.shuffleChangedEventTag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                int v = Globals.getShufflePref().getIntValue(MainActivity.this);
                if (v==0){
                    shuffle.setImageResource(R.drawable.ic_no_shuffle);
                }else{
                    //shuffle
                    shuffle.setImageResource(R.drawable.ic_shuffle_centred);
                }
            }
        });

        listen(Globals.repeatChangedEventTag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                int v = Globals.getRepeatPref().getIntValue(MainActivity.this);
                if (v==0){
                    repeat.setImageResource(R.drawable.ic_repeat_all);
                }else if (v==1) {
                    repeat.setImageResource(R.drawable.ic_repeat_to_the_end);

                }else if (v==2){
                    repeat.setImageResource(R.drawable.ic_repeat1);

                }
            }
        });
        // Firing both tags once here makes the icons match the stored preferences at startup.
        Globals.getGlobalEvent().myCallback(null, Globals.repeatChangedEventTag);
        Globals.getGlobalEvent().myCallback(null, Globals.shuffleChangedEventTag);




        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                musicService.seekTo(seekArc.getProgress());
            }
        });


        // The service's state changes arrive through these handlers. Only the preparing event
        // carries a payload, the songData about to play.
        listen(Globals.playerPause, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                playerPaused();
            }
        });
        listen(Globals.playerPlay, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                playerPlaying();
            }
        });
        listen(Globals.playerFaild, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                playerFaild();
            }
        });
        listen(Globals.playerPreparing, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                playerPreparing((songData) event.obj);
            }
        });
        listen(Globals.playerComplete, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                playerComplete();
            }
        });
        // An idle event is ignored here; the idle view state is applied only by checkPlayerState.
        listen(Globals.playerIdl, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {

            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClicked();
            }
        });
        play2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClicked();
            }
        });

        playinglistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current list is shown only when the service is bound and has a song list.
                if(musicService!=null && musicService.songs!=null) {
                    Globals.showCurrentList(MainActivity.this, musicService.songs);
                }
            }
        });

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the current song in the favorite playlist and updates the heart color to
                // match. Without a bound service or a current song, a toast is shown instead.
                if (musicService!=null && musicService.currentSong!=null) {
                    if (Globals.existInFavorite(musicService.currentSong, MainActivity.this)) {
                        //change color
                        changeLikeColor(false);
                        //removefrom Favorite
                        dbHelper = DbHelper.getInstance(MainActivity.this);
                        Globals.getFavoritePlaylist(dbHelper)
                                .removeSong(musicService.currentSong,true,dbHelper,true);
                    } else {
                        dbHelper=DbHelper.getInstance(MainActivity.this);
                        Globals.getFavoritePlaylist(dbHelper).addSong(musicService.currentSong,true,dbHelper,true,true);
                        //addToFavorite
                        changeLikeColor(true);
                    }
                }else{
                    Toast.makeText(MainActivity.this,"No song Selected",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Resets the play icons, stops the spin and hides the panel. setupPlayerData shows the panel
     * again when the next song's data arrives.
     */
    void playerIdl(){
        play.setImageResource(R.drawable.ic_play_centred);
        play2.setImageResource(R.drawable.ic_play_centred);
        stopDiskAnimation();
        slidingUpPanelLayout.setPanelState(PanelState.HIDDEN);
    }

    void playerComplete(){
        play.setImageResource(R.drawable.ic_play_centred);
        play2.setImageResource(R.drawable.ic_play_centred);
        stopDiskAnimation();
    }
    /**
     * Resets both covers to upright, swaps the spinning cover for the spinning loading icon, fills
     * in the new song's data and disables both seek controls until playback starts.
     */
    void playerPreparing(songData songdata){
        play.setImageResource(R.drawable.ic_loading1);
        play2.setImageResource(R.drawable.ic_loading1);
        cover.setRotation(0f);
        headerPlayerCover.setRotation(0f);
        stopDiskAnimation();
        runLoadingAnimation();
        setupPlayerData(songdata);
        seekArc.setEnabled(false);
        progressBar.setEnabled(false);
    }

    void playerPaused(){
        play.setImageResource(R.drawable.ic_play_centred);
        play2.setImageResource(R.drawable.ic_play_centred);
        stopDiskAnimation();
    }
    /**
     * Swaps the loading spinner for the cover spin and enables seeking again. runDiskAnimation
     * does nothing if a spin loop is already running.
     */
    void playerPlaying(){
        play.setImageResource(R.drawable.ic_pause);
        play2.setImageResource(R.drawable.ic_pause);
        runDiskAnimation();
        stopLoadingAnimation();
        seekArc.setEnabled(true);
        progressBar.setEnabled(true);
    }
    /**
     * Returns the player to the stopped look with seeking disabled, and shows the error toast.
     */
    void playerFaild(){
        play.setImageResource(R.drawable.ic_play_centred);
        play2.setImageResource(R.drawable.ic_play_centred);
        stopDiskAnimation();
        stopLoadingAnimation();
        seekArc.setEnabled(false);
        progressBar.setEnabled(false);
        Toast.makeText(this, R.string.error_try_again,Toast.LENGTH_LONG).show();
    }

    /**
     * Coming from the hidden state, the panel is collapsed to the header's measured height.
     * Progress, texts and the like color are reset for the song. Two Ion loads then run in
     * parallel and fill the covers when they finish.
     */
    void setupPlayerData(songData sd){
        Song song =sd.song;
        //for changing state from idl
        if (slidingUpPanelLayout.getPanelState() == PanelState.HIDDEN){
            slidingUpPanelLayout.setPanelHeight(headerPlayer.getHeight());
            slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
        }
        //end

        largeCoverSet=false;
        // largeCoverSet is cleared first so the medium cover may fill the big cover until the
        // large one arrives.
        progressBar.setProgress(0);
        seekArc.setProgress(0);
        title.setText(song.title);
        title2.setText(song.title);
        artist.setText(song.artist);
        durationText.setText(Utime.getTimeAsSctringFromMs(sd.song.duration));

        //setImage
        Ion.with(this)
                .load(
                        song.getLargeCover()
                )
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        // The large cover always replaces whatever the big cover shows; an error
                        // or a null bitmap falls back to the disk drawable.
                        boolean imagesSet=false;
                        if (e==null){
                            if( result!=null){
                                largeCoverSet=true;
                                RoundedBitmapDrawable rb =RoundedBitmapDrawableFactory.create(getResources(),result);
                                // A radius of 500 px gives a full circle for square bitmaps up to
                                // 1000 px wide.
                                rb.setCornerRadius(500f);
                                cover.setImageDrawable(rb);
                                imagesSet=true;
                            }
                        }
                        if(!imagesSet){
                            cover.setImageResource(R.drawable.disk);
                        }
                    }
                });

        //medium Cover
        Ion.with(this)
                .load(
                        song.getMediumCover()
                )
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if (e==null){
                            if (result!=null){
                                RoundedBitmapDrawable rb =RoundedBitmapDrawableFactory.create(getResources(),result);
                                rb.setCornerRadius(500f);
                                // Style 1 shows a rounded header cover that also spins with the
                                // big cover (see diskAnimationRunnable). Other styles show the
                                // plain bitmap without spinning.
                                if (Config_2.headerPlayerStyle==1){
                                    RoundedBitmapDrawable rb2 =RoundedBitmapDrawableFactory.create(getResources(),result);
                                    rb2.setCornerRadius(200f);
                                    headerPlayerCover.setImageDrawable(rb2);
                                }else{
                                    headerPlayerCover.setImageBitmap(result);
                                }
                                 // If the medium cover arrives first, it fills the big cover. If
                                 // the large one has already arrived, it is left as is.
                                 if (!largeCoverSet) {
                                     cover.setImageDrawable(rb);
                                }
                                // Cancels the blur of an earlier cover so its late result cannot
                                // overwrite the new background.
                                if(bluredAsuncTask!=null){
                                    bluredAsuncTask.canceled=true;
                                    bluredAsuncTask.cancel(true);
                                }
                                bluredAsuncTask = new BlureAsyncTask(result, 1, 10, new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {
                                        // A null result, or any result that is not a Bitmap, falls
                                        // back to the default blurred background.
                                        if (output != null) {
                                            if (output instanceof Bitmap) {
                                                bg_blured.setImageBitmap((Bitmap) output);
                                            }else {
                                                bg_blured.setImageResource(R.drawable.blured_bg);
                                            }
                                        } else {
                                            bg_blured.setImageResource(R.drawable.blured_bg);
                                        }
                                        bluredAsuncTask=null;
                                    }
                                });
                                bluredAsuncTask.execute();
                            }
                            else{
                                cover.setImageResource(R.drawable.disk);
                                bg_blured.setImageResource(R.drawable.blured_bg);
                                headerPlayerCover.setImageResource(R.drawable.disk);
                            }
                        }else{
                            cover.setImageResource(R.drawable.disk);
                            bg_blured.setImageResource(R.drawable.blured_bg);
                            headerPlayerCover.setImageResource(R.drawable.disk);
                        }
                    }
                });

        if (Globals.existInFavorite(song,this)){
            changeLikeColor(true);
        }else{
            changeLikeColor(false);
        }

    }

    boolean playing = false;
    boolean preparing = false;
    boolean largeCoverSet = false;
    /**
     * Both checks compare the current pager index with the tab positions configured in Config_2.
     */
    boolean isSearchSelected(){
        return mViewPager.getCurrentItem() == Config_2.SearchPos;
    }
    boolean isLocalMusicSelected(){
        return mViewPager.getCurrentItem() == Config_2.LocalMusic;
    }
    void changeLikeColor(boolean liked){
        if (liked){
            like.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        }else {
            like.setColorFilter(ContextCompat.getColor(this, R.color.player_btns_tint));
        }
    }
    /**
     * Toggles playback from the current service state: playing pauses, and pause or complete
     * plays. While preparing or idle, the button does nothing.
     */
    void playClicked(){
        if (musicService.playerState == PlayerState.playing){
            musicService.pause();
        }else if (musicService.playerState == PlayerState.pause){
            musicService.play();
        }else if (musicService.playerState == PlayerState.complete){
            musicService.play();
        }
    }

    /**
     * Delay in ms between animation frames. Because frames are Handler posts, the real rate also
     * depends on how busy the main thread is.
     */
    private int mSampleDurationTime = 3; // update position
    private boolean continueToRun = true;



    //animations
    float currentRotation = 0;
    float step = 1;
    Handler diskAnimationHandler = new Handler();
    Handler loadingAnimationHandler = new Handler();

    /**
     * The playing flag stops a second loop from starting. lastTime is reset so the first frame
     * turns the cover by a tiny angle, not by the time since the last stop.
     */
    void runDiskAnimation(){
        if(!playing) {
            playing = true;
            lastTime=System.currentTimeMillis();
            diskAnimationHandler.postDelayed(diskAnimationRunnable, mSampleDurationTime);
        }
    }
    /**
     * Clearing playing ends the loop at its next run. currentRotation is kept, so a restart
     * continues from the angle the loop had reached.
     */
    void stopDiskAnimation(){
        playing = false;
        float r = cover.getRotation();

        cover.clearAnimation();
        cover.setRotation(r);
    }

    void runLoadingAnimation(){
        if(!preparing) {
            preparing = true;
            loadingAnimationHandler.postDelayed(loadingAnimation, mSampleDurationTime);
        }
    }
    void stopLoadingAnimation(){
        preparing = false;
        play.clearAnimation();
        play2.clearAnimation();
        play.setRotation(0f);
        play2.setRotation(0f);
    }

    /**
     * Counts frames between progress updates: the first update comes after 16 frames and each
     * later one after 20.
     */
    int progressCountdown = 16;
    long lastTime = 0;
    private Runnable diskAnimationRunnable = new Runnable() {

        @Override
        public void run(){
            // Progress is read only while the service is playing. The arc and the bar get
            // getProgress, and the text shows getProgressNative as a time.
            progressCountdown--;
            if (progressCountdown<=0){
                progressCountdown=20;
                if (musicService.playerState == PlayerState.playing){
                    int p = musicService.getProgress();
                    int nativP = musicService.getProgressNative();
                    seekArc.setProgress(p);
                    progressBar.setProgress(p);
                    Log.e("progress",nativP+"");
                    progressText.setText(Utime.getTimeAsSctringFromMs(nativP));
                }
            }
            // Rotation is based on elapsed time at 25 degrees per second, so the speed does not
            // depend on the frame rate. Example: a 40 ms gap adds 25×0.04 = 1 degree.
            final long currentTime = System.currentTimeMillis();
            long dif = currentTime - lastTime;
            double dif2 = dif / 1000.0;
            lastTime=currentTime;
            currentRotation += 25 *dif2;
            cover.setRotation(currentRotation);
            if (Config_2.headerPlayerStyle==1)
                headerPlayerCover.setRotation(currentRotation);
            // The loop reposts itself only while playing is true; stopDiskAnimation and onDestroy
            // end it by clearing the flag.
            if (playing)
                diskAnimationHandler.postDelayed(diskAnimationRunnable, mSampleDurationTime);
        }
    };
    int loadingCountdown = 0;
    int loadingRotation = 2;
    int loadingStep = 3;

    private Runnable loadingAnimation = new Runnable() {

        @Override
        public void run(){
            loadingCountdown--;
            if (loadingCountdown <=0){
                loadingCountdown=20;
            }
            if (preparing) {
                // The loading spin is frame-based: each frame adds 3 degrees while preparing is
                // true, so its speed follows the real frame rate.
                loadingRotation += loadingStep;
                play.setRotation(loadingRotation);
                play2.setRotation(loadingRotation);
                loadingAnimationHandler.postDelayed(loadingAnimation, mSampleDurationTime);
            }
        }
    };

    //endAnimations


    //endPlayer
    void setupSlidingPanel(){
        // The posted runnable runs after the panel's first layout. It marks the layout as loaded
        // and syncs the player if the service is already bound; otherwise onServiceConnected does
        // the sync.
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingUpPanelLayout.post(new Runnable() {
            @Override
            public void run() {
                layoutLoaded=true;
                if (musicBound){
                    checkPlayerState();
                }
            }
        });
        diskHolder=(RelativeLayout)findViewById(R.id.diskHolder);

        // The panel starts hidden until setupPlayerData has a song to show.
        slidingUpPanelLayout.setPanelState(PanelState.HIDDEN);


        headerPlayer.post(new Runnable() {
            @Override
            public void run() {

            }
        });
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Crossfades the mini header and the big title over the first half of the slide.
                // Example: at offset 0.25, alp is 0.5, so both alphas are 0.5; from offset 0.5 on,
                // the header is fully transparent.
                float alp=slideOffset*2;
                alp=(alp>1)?1:alp;
                headerPlayer.setAlpha(1-alp);
                title2.setAlpha(alp);
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {

            }
        });

    }
    //end SlidingPanel

    long lastTimeClickBack = 0;
    /**
     * Back closes, in order: the drawer, then an expanded search field, then an expanded panel.
     * Only after those does it count toward exiting.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (searchView != null && !searchView.isIconified()) {
                searchView.setIconified(true);
            } else{
                if (slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED){
                    slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
                }else {
                    // While Globals.searchInSelecMode is set, back never exits. The
                    // "onBackPressed" event is still posted in every case, including on the press
                    // that exits.
                    if (!Globals.searchInSelecMode) {
                        long d = 1000;
                        // Example: a press at t shows the toast. A second press before t+1000 ms
                        // exits. A press at t+1200 shows the toast again and restarts the window.
                        if (System.currentTimeMillis() < (lastTimeClickBack + d)) {
                            super.onBackPressed();
                        } else {
                            lastTimeClickBack = System.currentTimeMillis();
                            Toast.makeText(this, R.string.back_close, Toast.LENGTH_LONG).show();

                        }
                    }
                    Globals.getGlobalEvent().myCallback(null, "onBackPressed");
                }

            }
        }
    }
    /**
     * If the search position is not among the tabs, the local tab is used. If that is out of range
     * too, the pager stays where it is.
     */
    void selectSearchFragment(){
        if(Config_2.SearchPos<Config_2.tabsSize){
            mViewPager.setCurrentItem(Config_2.SearchPos);
        }else{
            selectLocalFragment();
        }

    }
    void selectLocalFragment(){
        if(Config_2.LocalMusic<Config_2.tabsSize) {
            mViewPager.setCurrentItem(Config_2.LocalMusic);
        }
    }

    /**
     * Two menu resources are used: blocked or listen-only configurations get main_normal. Both
     * must contain R.id.menuSearch with a SearchView action view, because it is looked up without
     * a null check.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(!Config_2.blocked && !Config_2.listenOnly){
            getMenuInflater().inflate(R.menu.main, menu);
        }else{
            getMenuInflater().inflate(R.menu.main_normal, menu);
        }
        searchItem = menu.findItem(R.id.menuSearch);
        searchView =
                (SearchView)searchItem.getActionView();
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (isLocalMusicSelected()) {
                    Globals.getGlobalEvent().myCallback(query, Globals.localSearchPosted);
                }else{


                    // Math.random()×20 lies in [0,20), and values above 15 make up a quarter of
                    // that range, so about one submit in four counts as an interstitial request.
                    if(Math.random()*20>15){
                        Globals.getGlobalEvent().myCallback(null,Globals.requestInterstitial);
                    }
                    if (Config_2.blocked){
                        selectLocalFragment();
                        Globals.getGlobalEvent().myCallback(query,
                                Globals.localSearchPosted);
                    }
                    else {
                        selectSearchFragment();
                        Globals.getGlobalEvent().myCallback(query,
                                Globals.searchPosted);
                    }
                }
                // Returning false keeps the SearchView's default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing filters live only on the local-music tab; online searches wait for a
                // submit.
                if (isLocalMusicSelected()){
                    Globals.getGlobalEvent().myCallback(newText,Globals.localSearchPosted);
                }
                return false;
            }

        });
        return true;
    }

    /**
     * Every item, handled here or not, is also passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id==R.id.action_downloaded){
            //show downloaded
            Intent downloadedIntent=new Intent(this,dnActivityViewer.class);
            startActivity(downloadedIntent);
        }else if (id==R.id.action_facebook_page) {
            Utils.OpenFacebookPage(this);
        } else if (id==R.id.action_rate_us) {
            Globals.openAppFromStore(this, getPackageName());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Whatever item was tapped, the drawer is closed afterwards and the tap is reported as
     * handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_createPlaylist) {
            Globals.showCreatePlaylistDialog(this);
        } else if (id == R.id.nav_search) {
            selectSearchFragment();
        } else if (id == R.id.nav_rate){
            Globals.openAppFromStore(this,getPackageName());
        } else if (id == R.id.nav_open_folder) {
            //open Dnload Folder
            Globals.openFolder(this);
        } else if (id == R.id.nav_report) {
            Globals.showFeedBackDialog(this);
        } else if (id == R.id.nav_settings) {
            //openSettingsActivity
            Intent openSettings = new Intent(this,SettingsActivity.class);
            startActivity(openSettings);
        } else if (id == R.id.nav_share) {
            // The shared text is the app name string followed by a store link built from this
            // app's package name.
            Globals.sharetext(this, getString(R.string.dn_msc_app)
                    +": https://play.google.com/store/apps/details?id=" +
                    getPackageName());
        } else if (id == R.id.nav_moreapps) {
            Globals.openDev(MainActivity.this,Globals.devName);
        }else if (id==R.id.nav_privacypolicy){
            Globals.openLink(MainActivity.this,Globals.privacyLink);

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Download choices arrive as Song payloads. The rating prompt is shown first, and then the
     * song is handed to the bound download service.
     */
    void setupDownloads(){
        listen(Globals.songSelectedforDownload, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                //downlad selected song
                Globals.showRating(MainActivity.this);
                dnService.addSong((Song)event.obj);
            }
        });
    }
}
