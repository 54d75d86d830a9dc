/*
 * Maps each pager position to one of four tab fragments and a localized title by comparing it with
 * position constants in Config_2. The pager takes its page count from getCount, then calls getItem
 * and getPageTitle for each position.
 */
package Adapters;

import Config.Config_2;

import MyFragments.localMusicFragment;
import MyFragments.mainFragment;
import MyFragments.searchFragment;
import MyFragments.userLibraryFragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import music.famouseApp.R;

/**
 * A [FragmentStatePagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
/**
 * Used only to look up title strings, so it must be non-null before getPageTitle runs.
 */
public Context cxt;
    public SectionsPagerAdapter(FragmentManager fm,Context ctx) {
        super(fm);
        this.cxt = ctx;
    }

    @Override
    public Fragment getItem(int position) {

        // Checks the four Config_2 positions in turn. A position that matches none of them returns
        // null.
        return position == Config_2.MyLibPos?userLibraryFragment.getInstance():
               position == Config_2.ExplorerPos?mainFragment.getInstance()
                                                      :position == Config_2.SearchPos?searchFragment.getInstance():
                                        position == Config_2.LocalMusic?localMusicFragment.getInstance():
                                                       null
 ;
    }


    /**
     * The page count comes from tabsSize, separately from the positions that getItem recognizes.
     */
    @Override
    public int getCount() {
        return Config_2.tabsSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same position order as getItem. An unmatched position gets an empty title.
        return position == Config_2.MyLibPos?cxt.getString(R.string.myLibTitle):
                position == Config_2.ExplorerPos?cxt.getString(R.string.explorTitle):
                position == Config_2.SearchPos?cxt.getString(R.string.search):
                position == Config_2.LocalMusic?cxt.getString(R.string.myMusicTitle):
                        "";
    }
}
