/*
 * Runs the splash screen that gathers startup state before opening MainActivity. It starts several
 * jobs side by side: a registration request repeated on each launch until the server answers "1",
 * and a config request whose JSON fills the shared Config_2 fields or falls back to defaults. It
 * also starts an interstitial ad load, and after 1.2 seconds a task that seeds first-run
 * preferences and prepares the database and local music. Each job sets its own flag and calls
 * openMainActivity, which proceeds only once every flag is set and the screen is not paused. A
 * loaded interstitial is then shown over MainActivity before this screen finishes.
 */
package music.famouseApp;

import Adapters.LocalMusicAdapter;

import Config.Config_2;

import Events.Event1;

import Interfaces.EventHandler_yo;

import MyClasses.Globals;
import MyClasses.MyAsyncTask;
import MyClasses.Preferences;
import MyClasses.PrromoteApp;

import FenbeNex.DbHelper;

import MyUtils.UPref;
import MyUtils.Uscreen;
import MyUtils.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.stephentuso.welcome.WelcomeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SplachScreenActivity  extends MyBaseActivity {
    public static final int MULTIPLE_PERMISSIONS = 10 ;
    DbHelper dbHelper ;
    ImageView loading;
    private InterstitialAd mInterstitialAd;
    /**
     * These are the completion flags checked together by openMainActivity. Each callback sets its
     * own flag before calling it, so whichever job finishes last triggers the move to
     * MainActivity.
     */
    boolean hostRequestFinished = false,localTaskFinished = false,timerFinished = true,serverCall = false
            ,interFinishLoading = false;
    boolean animationRuning = false;
    /**
     * Each animation tick subtracts loadingStep, so the image turns 6 degrees counter-clockwise
     * per tick.
     */
    int loadingRotation = 0,loadingStep = 6;
    Handler loadingAnimationHandler = new Handler();
    private Runnable loadingAnimation = new Runnable() {

        @Override
        public void run() {
            // The runnable reposts itself with a 2 ms delay while animationRuning is true.
            // Clearing the flag ends the loop at the next tick.
            if (animationRuning) {
                loadingRotation -= loadingStep;
                loading.setRotation(loadingRotation);
                loadingAnimationHandler.postDelayed(loadingAnimation, 2);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelcomeHelper welcomeScreen = new WelcomeHelper(this, MyWelcomeActivity.class);
        welcomeScreen.show(savedInstanceState);


        setTitle("SplashScreen");
        setContentView(R.layout.splash_activity_layout);
        checkIntentOpenerData();
        // The keyword is reset on every launch, then taken from a "search" extra if one is
        // present. handelResponse fills it from the server only while it is still empty, so an
        // intent extra takes precedence over the server value.
        Config_2.searchKeyword = "";
        try {
            String q = this.getIntent().getStringExtra("search");
            if(q != null && q.length() > 0)
                Config_2.searchKeyword = q;
        } catch (Exception ee){}


        Globals.init();
        // Loads the stored cover style into Config_2 before other screens read it.
        Config_2.headerPlayerStyle = new UPref(Preferences.headerPlayerStyle).getIntValue(this);

      UPref UinstallAction = new UPref("UinstallAction");
       // The request is sent only while the stored flag reads 0. The flag becomes "1" only when
       // the server answers "1", so errors or other replies cause a retry on the next launch. When
       // the request is skipped, the host flag is set at once.
       if(UinstallAction.getIntValue(this) == 0) {
           Ion.with(this).load("http://appconfig.example/UAnalytics/RegisterAction.php?p="+getPackageName()+"&a=Downloads&UID=1")
                  .asString()
                   .setCallback(new FutureCallback<String>() {
                       @Override
                       public void onCompleted(Exception e, String result) {
                           try {
                               if (e == null) {
                                   if(result == "1" || result.equals("1")) {
                                       UinstallAction.save("1", SplachScreenActivity.this);
                                   }
                               }
                           } catch (Exception ee) {
                           }
                           hostRequestFinished = true;
                           openMainActivity();
                       }
                   });
       } else {
           hostRequestFinished = true;

       }



        // Reads whether developer options are enabled, defaulting to 0 when the setting is absent.
        // A value of 1 forces Config_2.blocked and is also sent to the config server as dvm.
        int adb  = android.provider.Settings.Secure.getInt(getContentResolver(), android.provider.Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0);
        Config_2.adb  = adb;
        if(adb == 1)
            Config_2.blocked = true;
        String lang = Locale.getDefault().getDisplayLanguage();
        Log.e("tag5" , "lang :" + lang);
        Ion.with(this).load("https://appconfig.example/musicApp/musicAppConfigFamouse.php")
                .addQuery("p" , getPackageName())
                .addQuery("dvm" , ""+adb)
                .addQuery("lang" , ""+lang)
                .noCache().asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                Log.e("tag5" , "res : " + result);
                // On success the reply is parsed and cached under "profil" only if parsing worked.
                // On failure a cached reply longer than 4 characters is reused; otherwise "-1" is
                // passed, which is not a JSON object, so parsing fails and the defaults are
                // applied.
                if(e == null) {
                    if(handelResponse(result))
                        new UPref("profil").save(result, SplachScreenActivity.this);
                } else {
                    String oldRes = new UPref("profil").getStringValue(SplachScreenActivity.this);
                    if(oldRes.length() > 4) {
                        handelResponse(oldRes);
                    } else {
                        handelResponse("-1");
                    }
                }
                // serverCall is set on both the success and the failure path, so a failed request
                // does not hold up the splash.
                serverCall = true;
                openMainActivity();
            }
        });
        checkPermissions(this);
        dbHelper =  DbHelper.getInstance(this);
        loading = (ImageView) findViewById(R.id.loading);
        runLoadingAnimation();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                timerFinished = true;
                startbackgroundProcess();

            }
        }, 1200);
        loadInter();
    }
    void loadInter() {
        // Uses the ad unit saved from the server or from first-run defaults. A stored value
        // shorter than 5 characters falls back to the bundled string resource.
        String interst =new UPref("interstitial").getStringValue(this);
        if(interst.length() < 5)
            interst = this.getString(R.string.inter_ad_unit);
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(interst);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Both load success and load failure set interFinishLoading, so a failed ad never
                // blocks navigation. Only an ad that actually loaded is shown later.
                interFinishLoading = true;
                openMainActivity();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // When the ad was shown, openMainActivity skipped finish(), so closing the ad is
                // what ends this splash.
                finish();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                interFinishLoading = true;
                openMainActivity();
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
    private void checkIntentOpenerData() {

        try {

            String customIntent = this.getIntent().getStringExtra("customIntent");
            // The hand-off runs only for a non-empty customIntent extra. The package, urlData and
            // webUrl extras are passed as read and may be null. Any exception is logged and
            // startup continues.
            if(customIntent != null && customIntent.length() > 0) {
                String packageName = this.getIntent().getStringExtra("package");
                String urlData = this.getIntent().getStringExtra("urlData");
                String webUrl = this.getIntent().getStringExtra("webUrl");
                Utils.openIntentWithData(this,packageName,urlData,webUrl);
            }
        } catch (Exception ee){
            Log.e("tag5","exeption while geting search :"+ee.getMessage());
            ee.printStackTrace();}
    }

    private boolean handelResponse(String result) {

        // A single-character reply skips parsing and applies the defaults directly.
        if(result.length() == 1) {
            handelResonsError();return false;
        }
        try {
            JSONObject js = new JSONObject(result);
            int status = js.getInt("status");
            // Maps status to access mode: 0 means full access, 1 means listen-only, and any other
            // value means blocked.
            if(status == 0) {
                Config_2.blocked = false;
                Config_2.listenOnly = false;
            } else if(status == 1) {
                Config_2.blocked = false;
                Config_2.listenOnly = true;
            } else {
                Config_2.blocked = true;
                Config_2.listenOnly = false;
            }

            // Every key read with getInt or getString is required. A missing key throws into the
            // catch below, which resets the tab layout and access flags to defaults but keeps any
            // values already stored before the failing key.
            Config_2.tabsSize = js.getInt("tabsCount");
            Config_2.MyLibPos = js.getInt("MyLib");
            Config_2.interRate = js.getInt("interRate");
            Config_2.ExplorerPos = js.getInt("Explorer");
            Config_2.SearchPos = js.getInt("Search");
            Config_2.LocalMusic = js.getInt("LocalMusic");
            Globals.devName = js.getString("devName");
            Config_2.selectedTab = js.getInt("selectedTab");

            String bannerId = js.getString("banner");
            String interId = js.getString("interstitial");
            int bannerPosition = js.getInt("bannerPosition");
            // The ad ids are persisted for later launches. loadInter reads the stored id when it
            // starts, so a new id applies only to loads started after this save.
            new UPref("banner").save(bannerId,this);
            new UPref("interstitial").save(interId,this);
            new UPref("bannerPosition").save(""+bannerPosition,this);
            if(Config_2.searchKeyword.length() == 0)
                Config_2.searchKeyword = js.getString("search");
            // promoteApp is optional. Type 2 needs cover, url, btnText, id and maxShow; any other
            // type needs the full app details, with cover optional. An empty btnText falls back to
            // the default string.
            if(js.has("promoteApp")) {
                JSONObject jo = js.getJSONObject("promoteApp");
                int type = jo.getInt("type");
                if (type == 2) {
                    String cover = jo.getString("cover");
                    String url = jo.getString("url");
                    String actionBtn = jo.getString("btnText");
                    if(actionBtn.length() == 0)
                        actionBtn = getString(R.string.actionBtnDefault);
                    String id = jo.getString("id");
                    int maxShow = jo.getInt("maxShow");
                    Config_2.promoteApp = new PrromoteApp(id, cover, actionBtn, url, type, maxShow);
                } else {
                    String cover = "";
                    if(jo.has("cover"))
                        cover = jo.getString("cover");
                    String actionBtn = jo.getString("btnText");
                    if(actionBtn.length() == 0)
                        actionBtn = getString(R.string.actionBtnDefault);
                    String title = jo.getString("title");
                    String Description = jo.getString("Description");
                    String id = jo.getString("id");
                    String icon = jo.getString("icon");
                    String downloads = jo.getString("downloads");
                    String url = jo.getString("url");
                    int maxShow = jo.getInt("maxShow");
                    Config_2.promoteApp = new PrromoteApp(id, title, Description, url, cover, icon, type, downloads, actionBtn, maxShow);
                }
            }

        } catch (Exception e) {e.printStackTrace();
            handelResonsError();
            // Devices with developer options enabled stay blocked, even though handelResonsError
            // has just cleared blocked.
            if(Config_2.adb == 1)
                Config_2.blocked = true;

            return false;
        }
        return true;
    }

    /**
     * Applies the fallback config: three tabs with MyLib at 0, Search at 1, LocalMusic at 2 and
     * Explorer at 3, listen-only mode, and interRate 3.
     */
    void handelResonsError() {
        Toast.makeText(this , R.string.error,Toast.LENGTH_LONG).show();
        Config_2.tabsSize = 3;
        Config_2.MyLibPos = 0;
        Config_2.ExplorerPos = 3;
        Config_2.SearchPos = 1;
        Config_2.LocalMusic = 2;
        Config_2.selectedTab = 0;
        Config_2.blocked = false;
        Config_2.listenOnly = true;
        Config_2.interRate = 3;

    }
    void startbackgroundProcess() {
        // MyAsyncTask gets two handlers. The first holds the setup work and the second marks
        // localTaskFinished and retries navigation.
        new MyAsyncTask(new EventHandler_yo()  {
            @Override
            public void callback(Event1 event) {
                UPref firstTime = new UPref("firstTime");
                // First-run seeding writes the default playlists, every preference the settings
                // screen reads, and the bundled ad ids. firstTime is then set to 1 so this block
                // is skipped on later launches.
                if(firstTime.getIntValue(SplachScreenActivity.this) == 0) {
                    dbHelper.initPlaylists(SplachScreenActivity.this);
                    firstTime.save("1", SplachScreenActivity.this);
                    new UPref(Preferences.downloadNotifPref).save("1",SplachScreenActivity.this);
                    new UPref(Preferences.musicNotifPref).save("1",SplachScreenActivity.this);
                    new UPref(Preferences.songClickActionPref).save("0",SplachScreenActivity.this);
                    new UPref(Preferences.searchCountPref).save("1",SplachScreenActivity.this);
                    new UPref(Preferences.headsetControl).save("1",SplachScreenActivity.this);
                    new UPref(Preferences.headerPlayerStyle).save("0",SplachScreenActivity.this);
                    new UPref("banner").save(SplachScreenActivity.this.getString(R.string.banner_ad_unit),SplachScreenActivity.this);
                    new UPref("interstitial").save(SplachScreenActivity.this.getString(R.string.inter_ad_unit),SplachScreenActivity.this);
                    new UPref("bannerPosition").save("1",SplachScreenActivity.this);
                }
                // Local music is indexed only when read permission is already granted. onResume
                // repeats this check, so a grant made from the permission dialog is picked up on
                // resume.
                if(ContextCompat.checkSelfPermission(SplachScreenActivity.this , Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    LocalMusicAdapter.init(SplachScreenActivity.this);
                }
                    dbHelper.start(SplachScreenActivity.this);
                Uscreen.Init(SplachScreenActivity.this);

            }
        } ,
                new EventHandler_yo() {
                    @Override
                    public void callback(Event1 event) {
                        localTaskFinished = true;
                        openMainActivity();
                    }
                }

        ).execute();

    }
    boolean paused = false;
    @Override
    protected void onResume() {
        super.onResume();
        // Resuming clears paused and retries openMainActivity, because any job that finished while
        // the screen was paused was turned away.
        paused = false;
        if (ContextCompat.checkSelfPermission(this , Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)             {
                LocalMusicAdapter.init(this);
        }
        openMainActivity();
    }

    private void openMainActivity() {
        // All six flags must be true and the screen must not be paused. Developer options are read
        // again here, since they may have changed while the jobs were running.
        if(hostRequestFinished && localTaskFinished && timerFinished  && !paused && serverCall && interFinishLoading) {
            int adb  = android.provider.Settings.Secure.getInt(getContentResolver(), android.provider.Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0);
            Config_2.adb  = adb;
            if(adb == 1)
                Config_2.blocked = true;

            // Stops the loading loop. If an interstitial is ready it is shown over MainActivity
            // and this screen finishes in onAdClosed; otherwise it finishes right away.
            animationRuning = false;
            Intent mainActivityIntent = new Intent(this,MainActivity.class);
            startActivity(mainActivityIntent);
            if(!showInter())
                finish();

        }
    }
    boolean showInter() {

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        } else {
            return false;

        }
    }
    void runLoadingAnimation() {
        animationRuning = true;
        loadingAnimationHandler.postDelayed(loadingAnimation, 2);
    }
    @Override
      protected void onDestroy() {
        super.onDestroy();
        animationRuning = false;
        // Nulling the runnable and handler after clearing the flag drops the loop's references.
        // The ad listener is detached so late ad callbacks no longer reach this screen.
        loadingAnimation = null;
        loadingAnimationHandler = null;
        if(mInterstitialAd != null)
            mInterstitialAd.setAdListener(null);
    }

    /**
     * Requests only the storage permissions not yet granted, in a single dialog with request code
     * MULTIPLE_PERMISSIONS. Nothing is requested when both are already granted.
     */
    public static void  checkPermissions(Activity activity) {
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p:permissions) {
            int result = ContextCompat.checkSelfPermission(activity,p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Blocks openMainActivity while the screen is in the background, so MainActivity is not
        // started from a paused splash.
        paused = true;
    }


}
