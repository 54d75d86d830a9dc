/*
 * Runs the settings screen. In onCreate each switch and spinner is set from its stored preference,
 * then a listener writes every change straight back. Switches store "1" or "0" and spinners store
 * the selected position as text, so the read side compares the stored int with 1 or uses it
 * directly as an index. The cover-style switch also copies its value into the shared Config_2
 * state. Report, privacy and headset-info rows hand off to Globals helpers.
 */
package music.famouseApp;

import Config.Config_2;

import MyClasses.Globals;
import MyClasses.Preferences;

import MyUtils.UPref;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

public class SettingsActivity extends MyBaseActivity {
    Switch musicNotif ,downloadNotif, headsetControl,coverCircle;
    Spinner songClickAction,searchCount;
    /**
     * Each UPref wraps one key from Preferences. coverCirclePref uses the headerPlayerStyle key,
     * the same key the splash screen reads into Config_2.headerPlayerStyle at startup.
     */
    UPref musicNotifPref = new UPref(Preferences.musicNotifPref);
    UPref downloadNotifPref = new UPref(Preferences.downloadNotifPref);
    UPref headsetControlPref = new UPref(Preferences.headsetControl);
    UPref songClickActionPref = new UPref(Preferences.songClickActionPref);
    UPref searchCountPref = new UPref(Preferences.searchCountPref);
    UPref coverCirclePref = new UPref(Preferences.headerPlayerStyle);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.showFeedBackDialog(SettingsActivity.this );
            }
        });
        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { Globals.openLink(SettingsActivity.this,Globals.privacyLink ); }
        });
        musicNotif = (Switch) findViewById(R.id.notification);
        headsetControl = (Switch)findViewById(R.id.headsetSwitch);
        downloadNotif = (Switch) findViewById(R.id.dnldNotification);
        songClickAction = (Spinner)findViewById(R.id.song_click_action_spinner);
        searchCount = (Spinner)findViewById(R.id.search_count_spinner);
        coverCircle = (Switch)findViewById(R.id.coverCircle);

        // The initial states are set before any listener is attached below, so populating the
        // widgets does not write the values back to storage.
        musicNotif.setChecked(musicNotifPref.getIntValue(this) == 1);
        downloadNotif.setChecked(downloadNotifPref.getIntValue(this) == 1);
        headsetControl.setChecked(headsetControlPref.getIntValue(this) == 1);
        coverCircle.setChecked(coverCirclePref.getIntValue(this) == 1);
        // The stored number is used directly as the adapter position. For example, a saved "2"
        // selects the third entry, so stored values must stay within the spinner's item count.
        songClickAction.setSelection(songClickActionPref.getIntValue(this));
        searchCount.setSelection(searchCountPref.getIntValue(this));


        coverCircle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is saved and then read back, so Config_2 holds the same int other
                // screens will see. The toast tells the user the new style applies later, since
                // nothing here redraws existing views.
                coverCirclePref.save(isChecked ? "1" :"0",SettingsActivity.this);
                Config_2.headerPlayerStyle = coverCirclePref.getIntValue(SettingsActivity.this);
                Toast.makeText(SettingsActivity.this,R.string.changes_aply_later,Toast.LENGTH_LONG).show();
            }
        });
        musicNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        musicNotifPref.save(isChecked ? "1" :"0",SettingsActivity.this);

            }
        });
        downloadNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                downloadNotifPref.save(isChecked ? "1" :"0",SettingsActivity.this );
            }
        });
        headsetControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                headsetControlPref.save(isChecked ? "1" :"0",SettingsActivity.this);
                // Turning headset control on also shows the headset dialog; turning it off only
                // saves the flag.
                if (isChecked){Globals.showHeadsetDialog(SettingsActivity.this);}
            }
        });
        songClickAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored as a decimal string, so position 1 becomes "1". This
                // matches the string form the switches use for their flags.
                songClickActionPref.save("" + position,SettingsActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        searchCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                searchCountPref.save("" + position,SettingsActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.headsetinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.showHeadsetDialog(SettingsActivity.this);
            }
        });

        // Config_2.blocked and listenOnly are set by the splash screen's config handling. When
        // either is true the download-notification switch is removed from the layout, but its
        // stored preference is left unchanged.
        if(Config_2.blocked || Config_2.listenOnly) {
            findViewById(R.id.dnldNotification).setVisibility(View.GONE);

        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            // The up arrow enabled in onCreate closes this screen. The call then still falls
            // through to the superclass.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
