/*
 * Starts the app against the local music server through AppHost. It then prints the MainActivity
 * tab titles, with the current one in brackets, and every visible non-empty text of the open tab's
 * view tree.
 */
package music.famouseApp;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): Robolectric, the host, starts the app as a phone does and this
 * prints what the screen shows. Not one of the tests: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        AppHost.server();
        MainActivity main = AppHost.start();
        // start returns null when no MainActivity was started within its 10 s wait; the server is
        // still stopped before returning.
        if (main == null) {
            System.out.println("MainActivity was not opened");
            AppHost.stopServer();
            return;
        }
        ViewPager pager = main.findViewById(R.id.viewpager);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.append(i == pager.getCurrentItem() ? " [" : "  ").append(pager.getAdapter().getPageTitle(i)).append(i == pager.getCurrentItem() ? "]" : "");
        }
        System.out.println("MainActivity tabs:" + tabs);
        System.out.println("Open tab shows:");
        AppHost.run(1000);
        // Asks the adapter for the current page's fragment after a second of main-thread time has
        // let it load.
        Fragment open = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        print(open.getView(), "  ");
        AppHost.close();
        AppHost.stopServer();
    }

    /**
     * Depth first: a hidden view hides its whole subtree, and every level prints at the same
     * indent.
     */
    static void print(View v, String indent) {
        if (v == null || v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
