/*
 * Robolectric tests of the search tab against the local music server. submit() types a query into
 * the toolbar SearchView and submits it, which moves the pager to page 2, where searchFragment
 * shows the matches. status() and results() read that fragment's view. results() reports -1 until
 * the result layer is visible with an adapter, so each wait for a given count ends only when real
 * results are showing.
 */
package music.famouseApp;

import MyClasses.Globals;
import MyClasses.Preferences;

import MyFragments.searchFragment;

import MyUtils.UPref;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        AppHost.server();
    }

    @After
    public void tearDown() {
        AppHost.close();
    }

    static void submit(MainActivity main, String query) {
        // setQuery with submit true triggers the same submit handling as pressing search on the
        // keyboard.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menuSearch).getActionView()).setQuery(query, true);
    }

    static String status(View v) {
        return ((TextView) v.findViewById(R.id.statusInfo)).getText().toString();
    }

    static int results(View v) {
        RecyclerView r = v.findViewById(R.id.recyclerView);
        // While the list layer is hidden or has no adapter, the result is -1, which never equals
        // an expected count.
        return v.findViewById(R.id.layer2).getVisibility() == View.VISIBLE && r.getAdapter() != null ? r.getAdapter().getItemCount() : -1;
    }

    @Test
    public void searchBoxFindsSongsByTitleOrArtist() {
        MainActivity main = AppHost.start();
        submit(main, "anna");
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        View v = AppHost.fragmentView(main, searchFragment.class);
        assertTrue(AppHost.runUntil(() -> results(v) == 2, 5000));
        RecyclerView r = v.findViewById(R.id.recyclerView);
        // Gives the list time to lay out its rows before getChildAt reads them.
        AppHost.run(300);
        // Row 0 must show the title and row 1 the artist of the two matches, which fixes the order
        // of the results.
        assertEquals("Morning Light", ((TextView) r.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Anna Berg", ((TextView) r.getChildAt(1).findViewById(R.id.artist)).getText().toString());
    }

    @Test
    public void longPressSelectsThePressedResultEachTime() {
        MainActivity main = AppHost.start();
        submit(main, "anna");
        View v = AppHost.fragmentView(main, searchFragment.class);
        assertTrue(AppHost.runUntil(() -> results(v) == 2, 5000));
        RecyclerView r = v.findViewById(R.id.recyclerView);
        // Forces a layout so row 1 exists, then long-presses it.
        AppHost.longPress(AppHost.layout(r).getChildAt(1));
        // the long press selects the song once; lifting the finger is no click
        assertEquals(1, ((Adapters.Songs_RecyclerAdapter) r.getAdapter()).getSelected().size());
        // The back press falls between the two long presses. The second long press on the same row
        // must still select it.
        main.onBackPressed();
        AppHost.longPress(AppHost.layout(r).getChildAt(1));
        // Lays out again so the rebound row shows its current checkbox state.
        AppHost.layout(r);
        assertTrue(((android.widget.CheckBox) r.getChildAt(1).findViewById(R.id.selector)).isChecked());
        // Play starts the selected song, which is the second result.
        v.findViewById(R.id.play).performClick();
        assertEquals("Blue River", Globals.currentSong.title);
    }

    @Test
    public void noMatchAndServerErrorShowTheirStates() {
        MainActivity main = AppHost.start();
        submit(main, "zzz");
        View v = AppHost.fragmentView(main, searchFragment.class);
        assertTrue(AppHost.runUntil(() -> status(v).startsWith("No Song found"), 5000));

        // With the server stopped, posting searchPosted repeats a search directly without going
        // through the search box, and the fragment shows the error text.
        AppHost.stopServer();
        Globals.getGlobalEvent().myCallback("anna", Globals.searchPosted);
        assertTrue(AppHost.runUntil(() -> status(v).equals("Something went wrong, Try again"), 5000));
    }

    @Test
    public void theSearchSizeSettingIsSent() {
        MainActivity main = AppHost.start();
        // The search size setting "0" yields 5 results for "a".
        new UPref(Preferences.searchCountPref).save("0", main);
        submit(main, "a");
        View v = AppHost.fragmentView(main, searchFragment.class);
        assertTrue(AppHost.runUntil(() -> results(v) == 5, 5000));

        // The setting "1" yields 8 for the same query, so the setting reaches the request.
        new UPref(Preferences.searchCountPref).save("1", main);
        submit(main, "a");
        assertTrue(AppHost.runUntil(() -> results(v) == 8, 5000));
    }
}
