package music.famouseApp;

import Config.Config_2;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToMainActivityWithItsTabs() {
        MainActivity main = AppHost.start();
        assertNotNull(main);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(Config_2.tabsSize, pager.getAdapter().getCount());
        assertEquals("My Library", pager.getAdapter().getPageTitle(Config_2.MyLibPos));
        assertEquals("Search", pager.getAdapter().getPageTitle(Config_2.SearchPos));
    }
}
