/*
 * Checks the local music tab against a fake media store: listing, the permission and empty states,
 * searching, play all and shuffle, select mode actions, and deleting files. setUp makes three
 * empty .mp3 files in the Music folder of external storage, with one media store row each. Two
 * rows are marked as music and one is not, and all sit in the shared static rows list that
 * MediaStoreRows returns on every query. Each test grants or withholds storage permissions, then
 * opens pager item 3 through openLocalTab and reads the fragment's list with the helpers below.
 */
package music.famouseApp;

import FenbeNex.DbHelper;

import MyClasses.Globals;

import MyFragments.localMusicFragment;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
    MainActivity main;
    /**
     * Indexed like the songs table in setUp: 0 and 2 are music, and 1 is the row not marked as
     * music.
     */
    File[] files = new File[3];
    /**
     * Column order for every Object[] in rows and for the cursor the provider builds.
     */
    static final String[] COLUMNS = {"_id", "title", "artist", "duration", "_size", "is_music", "_data", "album_id"};
    /**
     * Static so that MediaStoreRows, which the framework creates, reads the same list. setUp
     * clears and refills it, and one test empties it to give an empty store.
     */
    static final List<Object[]> rows = new ArrayList<>();

    /** The device's media store: the audio rows the test gives. */
    public static class MediaStoreRows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the uri, projection, selection and sort order and returns every row in the
            // test's order. Leaving out the row not marked as music is therefore up to the app.
            MatrixCursor c = new MatrixCursor(COLUMNS);
            for (Object[] row : rows)
                c.addRow(row);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Type, insert, delete and update do nothing here and return null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        // the device's part: three audio files, two of them music, in the media store
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        // createNewFile makes each file again if an earlier test deleted it.
        dir.mkdirs();
        rows.clear();
        Object[][] songs = {{11, "Harbor Lights", "Kai Moreno", 200000, 1}, {12, "Ringtone", "Phone", 3000, 0}, {13, "Dust Road", "Lena Kai", 150000, 1}};
        for (int i = 0; i < 3; i++) {
            files[i] = new File(dir, songs[i][1] + ".mp3");
            files[i].createNewFile();
            // Row layout: id, title, artist, duration in ms, size, is_music flag, the file's path,
            // album id.
            rows.add(new Object[]{songs[i][0], songs[i][1], songs[i][2], songs[i][3], 4044, songs[i][4], files[i].getPath(), 5});
        }
        // Registers the provider under the media store authority, so the app's media store queries
        // reach it.
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /**
     * Starts a new MainActivity on each call, moves the pager to item 3, waits 300 ms and returns
     * the local fragment's view.
     */
    View openLocalTab() {
        main = AppHost.start();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        AppHost.run(300);
        return AppHost.fragment(main, localMusicFragment.class).getView();
    }

    static RecyclerView list(View v) {
        // Laid out before use so the child views match the current data.
        return AppHost.layout((RecyclerView) v.findViewById(R.id.recyclerView));
    }

    static String songs(View v) {
        RecyclerView r = list(v);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < r.getChildCount(); i++)
            s.append(AppHost.text(r.getChildAt(i), R.id.title)).append(" - ").append(AppHost.text(r.getChildAt(i), R.id.artist)).append(";");
        return s.toString();
    }

    // long press: select mode, that row selected (tapped when it shows unselected)
    static void select(View v, int row) {
        list(v).getChildAt(row).performLongClick();
        // The row is looked up again after the long press, in case the list rebound its children.
        View item = list(v).getChildAt(row);
        // Tapped only when unchecked, because a second tap would undo a selection the long press
        // already made.
        if (!((android.widget.CheckBox) item.findViewById(R.id.selector)).isChecked())
            item.performClick();
    }

    void grant() {
        // Both storage permissions. Tests that skip this see the permission layer.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void theDevicesMusicIsListedWithTitleAndArtist() {
        grant();
        View v = openLocalTab();
        assertEquals("Local songs", AppHost.text(v, R.id.title));
        // The row not marked as music is left out, so the count is two.
        assertEquals("2  song ", AppHost.text(v, R.id.songsCount));
        assertEquals("Harbor Lights - Kai Moreno;Dust Road - Lena Kai;", songs(v));
    }

    @Test
    public void withoutPermissionThePermissionLayerWithNoSongsNoMusicFound() {
        View v = openLocalTab();
        assertEquals(View.VISIBLE, v.findViewById(R.id.layer1).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.layer2).getVisibility());
        AppHost.close();

        // Second start with permissions given but no rows, so noMusicFound shows and the list
        // layer stays hidden.
        grant();
        rows.clear();
        v = openLocalTab();
        assertEquals(View.VISIBLE, v.findViewById(R.id.noMusicFound).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.layer2).getVisibility());
    }

    @Test
    public void theSearchBoxFiltersByTitleOrArtistInAnyCase() {
        grant();
        View v = openLocalTab();
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menuSearch).getActionView();
        // Upper-case KAI matches the artist of both music rows, so matching ignores case and
        // covers artists.
        search.setQuery("KAI", false);
        assertEquals("Harbor Lights - Kai Moreno;Dust Road - Lena Kai;", songs(v));
        search.setQuery("road", false);
        assertEquals("Dust Road - Lena Kai;", songs(v));
        // road matches only one title, and the header shows the query.
        assertEquals("Search :road", AppHost.text(v, R.id.title));
        search.setQuery("", false);
        // An empty query brings back the full count.
        assertEquals("2  song ", AppHost.text(v, R.id.songsCount));
    }

    @Test
    public void playAllShuffleAndTheSelectedSongsPlayShareAndJoinAPlaylist() {
        grant();
        View v = openLocalTab();
        v.findViewById(R.id.playall).performClick();
        assertEquals("Harbor Lights", Globals.currentSong.title);
        v.findViewById(R.id.shuffle).performClick();
        // The shuffle button stores 1 in the shuffle preference.
        assertEquals(1, Globals.getShufflePref().getIntValue(main));

        select(v, 1);
        assertEquals(View.VISIBLE, v.findViewById(R.id.optionsHolder).getVisibility());
        // In select mode a tap adds row 0. Both songs then go out in one ACTION_SEND_MULTIPLE
        // intent with two stream uris.
        list(v).getChildAt(0).performClick();
        v.findViewById(R.id.share).performClick();
        Intent share = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());

        select(v, 1);
        // Play in select mode starts the selected song, the second row.
        v.findViewById(R.id.play).performClick();
        assertEquals("Dust Road", Globals.currentSong.title);

        select(v, 0);
        v.findViewById(R.id.add).performClick();
        PlaylistSelector selector = AppHost.follow(PlaylistSelector.class, 1000);
        // Index 1 in the selector is Playlist 1, id 4.
        AppHost.layout((RecyclerView) selector.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        Intent data = shadowOf(selector).getResultIntent();
        // The selector's result is passed to the fragment by hand, with request code 1 and the
        // selector's own result code.
        AppHost.fragment(main, localMusicFragment.class).onActivityResult(1, shadowOf(selector).getResultCode(), data);
        assertEquals("Harbor Lights", DbHelper.getInstance(main).getSongsForPlaylist(4).get(0).title);
        // The fragment reports in an alert how many songs were added.
        assertEquals("1 songs added to the playlist", AppHost.dialogText(cn.pedant.SweetAlert.R.id.content_text));
    }

    @Test
    public void inBlockedModeAPushedSearchFiltersMyMusicAndNothingIsSearchedOnline() throws Exception {
        grant();
        // Restarts with status 2, the blocked mode, and a push carrying the search lena. The
        // activity starts from the intent PushShareTest.started recorded.
        AppHost.server(AppHost.dataWith("config.json", StartTest.config("status", 2)));
        PushShareTest.pushOpened("{\"search\":\"lena\"}");
        main = AppHost.start(PushShareTest.started().get(0));
        AppHost.run(1500);
        // The pushed search switches to the local tab and filters it to the one matching row. A
        // second later the online search tab still shows Tap to search.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Dust Road - Lena Kai;", songs(AppHost.fragment(main, localMusicFragment.class).getView()));
        AppHost.run(1000);
        assertEquals("Tap to search", SearchTest.status(AppHost.fragment(main, MyFragments.searchFragment.class).getView()));
    }

    @Test
    public void deletedSongsLoseTheirFilesAndStayGone() {
        grant();
        View v = openLocalTab();
        list(v).getChildAt(0).findViewById(R.id.options).performClick();
        AppHost.dialog().findViewById(R.id.remove).performClick();
        // The remove option asks first, and the message names the song.
        assertEquals(" song Harbor Lights will be deleted.", AppHost.dialogText(cn.pedant.SweetAlert.R.id.content_text));
        AppHost.confirm();
        // Confirming deletes the file itself and drops the row from the list.
        assertFalse(files[0].exists());
        assertEquals("Dust Road - Lena Kai;", songs(v));

        // the tab again: still gone; then delete the selected ones
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        // The fake store still returns the deleted row, yet after leaving and reopening the tab it
        // stays hidden.
        AppHost.run(300);
        v = AppHost.fragment(main, localMusicFragment.class).getView();
        assertEquals("Dust Road - Lena Kai;", songs(v));
        select(v, 0);
        v.findViewById(R.id.delete).performClick();
        AppHost.confirm();
        assertFalse(files[2].exists());
        // Only the selected music row's file is deleted. The file of the row not marked as music
        // is kept.
        assertTrue(files[1].exists());
        assertEquals("", songs(v));
    }
}
