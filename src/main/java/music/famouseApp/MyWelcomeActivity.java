/*
 * Builds the onboarding screens that the welcome library shows: a title page with the app icon and
 * welcome text, then four feature pages, each with an image, a title, a description and its own
 * background color. The library gets the pages from configuration(), which adds them in order
 * through a builder. Only the title page lacks its own background, so it takes page1Color as the
 * default, and swipeToDismiss lets a swipe dismiss the sequence.
 */
package music.famouseApp;

import com.stephentuso.welcome.BasicPage;
import com.stephentuso.welcome.TitlePage;
import com.stephentuso.welcome.WelcomeActivity;
import com.stephentuso.welcome.WelcomeConfiguration;

public class MyWelcomeActivity extends WelcomeActivity
{
    @Override
    protected WelcomeConfiguration configuration()
    {
        return new WelcomeConfiguration.Builder(this)
                .defaultBackgroundColor(R.color.page1Color)
                .page(new TitlePage(R.drawable.sll_aongs_icon,
                        getString(R.string.welcome))
                )


                .page(new BasicPage(R.drawable.best_player,
                        getString(R.string.best_player),
                        getString(R.string.description1)).background(R.color.page2Color)
                )

                .page(new BasicPage(R.drawable.multiple_select,
                        getString(R.string.title2),
                        getString(R.string.description2)).background(R.color.page3Color)
                ).page(new BasicPage(R.drawable.search_preview,
                        getString(R.string.title3),
                        getString(R.string.description3)).background(R.color.page2Color)
                )

                .page(new BasicPage(R.drawable.notification_control,
                        getString(R.string.title4),
                        getString(R.string.descriptoin4)).background(R.color.colorPrimary)
                        )




                .swipeToDismiss(true)
                .build();
    }
}
