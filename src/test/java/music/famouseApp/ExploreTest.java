/*
 * Drives the explore tab of MainActivity under Robolectric and checks what it shows for a good
 * server answer, a failed request, an unreadable answer and no network. Each test starts with
 * AppHost.server and ends with AppHost.close. AppHost.runUntil polls for up to 5000 ms until the
 * fragment reveals layer2, the content, or layer1, the status text. Tests that change the served
 * data or the network close the host and start the activity again themselves.
 */
package music.famouseApp;

import MyFragments.mainFragment;

import MyUtils.UPref;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    @Before
    public void setUp() {
        AppHost.server();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    /**
     * True only when the view with that id is VISIBLE. GONE and INVISIBLE both count as not shown,
     * and an id missing from root throws a NullPointerException rather than returning false.
     */
    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void exploreShowsTheServersPlaylistsAndOpensOne() {
        MainActivity main = AppHost.start();
        View v = AppHost.fragmentView(main, mainFragment.class);
        assertTrue(AppHost.runUntil(() -> shown(v, R.id.layer2), 5000));
        // the first playlist in the header, the other two in the grid
        assertEquals("Top Hits", AppHost.text(v, R.id.title));
        // The header row shows the first playlist's title and its count and length. The other two
        // playlists fill the grid, which is why the grid has two items.
        assertEquals("4 song  | 13:46 min", AppHost.text(v, R.id.songsCount));
        RecyclerView grid = v.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());

        // a long press on the cover: the playlist's options, and no viewer
        AppHost.longPress(v.findViewById(R.id.headerPlayerCover));
        assertNotNull(AppHost.dialog().findViewById(R.id.clear));
        // A null means no viewer was started within the 300 ms wait, so the long press opened only
        // the options dialog.
        assertNull(AppHost.follow(PlaylistViewerActivity.class, 300));
        AppHost.dialog().dismiss();

        v.findViewById(R.id.headerPlayerCover).performClick();
        PlaylistViewerActivity viewer = AppHost.follow(PlaylistViewerActivity.class, 1000);
        assertNotNull(viewer);
        assertEquals("Top Hits", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        assertEquals("Contains : 4 song", ((TextView) viewer.findViewById(R.id.songsCount)).getText().toString());
        assertEquals(4, ((RecyclerView) viewer.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void requestFailedShowsTheInternetErrorAndRefreshLoadsAgain() throws Exception {
        // a start with the server down, from the profile a former start kept
        new UPref("profil").save(new String(Files.readAllBytes(new File(AppHost.DATA, "config.json").toPath()), "UTF-8"), AppHost.app());
        AppHost.stopServer();
        MainActivity main = AppHost.start();
        View v = AppHost.fragmentView(main, mainFragment.class);
        assertTrue(AppHost.runUntil(() -> shown(v, R.id.layer1), 5000));
        assertEquals(main.getString(R.string.internet_error), AppHost.text(v, R.id.statusInfo));

        // The server comes back before the refresh click. The same fragment view then switches
        // from layer1 to layer2 with the first playlist, without restarting the activity.
        AppHost.server();
        v.findViewById(R.id.refresh).performClick();
        assertTrue(AppHost.runUntil(() -> shown(v, R.id.layer2), 5000));
        assertEquals("Top Hits", AppHost.text(v, R.id.title));
    }

    @Test
    public void unreadableAnswerAndNoNetworkShowTheirStates() {
        // Only catalogue.json is replaced, with text that is not JSON. The failure is then a parse
        // error shown as error_try_again, not internet_error.
        AppHost.server(AppHost.dataWith("catalogue.json", "not json"));
        MainActivity main = AppHost.start();
        View v = AppHost.fragmentView(main, mainFragment.class);
        assertTrue(AppHost.runUntil(() -> shown(v, R.id.layer1), 5000));
        assertEquals(main.getString(R.string.error_try_again), AppHost.text(v, R.id.statusInfo));
        // Closed here so the second half starts from a fresh host with the normal data.
        AppHost.close();

        AppHost.server();
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is cleared before start, and the no_internet state is asserted right
        // after start with no wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        main = AppHost.start();
        View v2 = AppHost.fragmentView(main, mainFragment.class);
        assertTrue(shown(v2, R.id.layer1));
        assertEquals(main.getString(R.string.no_internet), AppHost.text(v2, R.id.statusInfo));
    }
}
