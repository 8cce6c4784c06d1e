package net.zenritra.twitter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README): runs the app in its host, Robolectric, against the Twitter API stand-in. A new user
 * opens the launcher activity, signs in on the stand-in's authorization page as "alice" (or -Dstart.user), and the
 * main screen that follows is printed. Not part of the test run (surefire excludes it).
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "alice");

        // The launcher activity sends a new user to the sign-in screen and finishes in onCreate, so, as on a
        // device, it goes no further.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent signIn = shadowOf(launcher).getNextStartedActivity();
        ActivityController<TwitterOAuthActivity> oauth = Robolectric.buildActivity(TwitterOAuthActivity.class, signIn).setup();

        // The sign-in screen opens the authorization page; it is answered as the browser would.
        waitFor(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null);
        String authorizationUrl = shadowOf(oauth.get()).getNextStartedActivity().getDataString();
        String callback = answerAuthorizationPage(authorizationUrl, user);
        oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        waitFor(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null);

        // The main screen, once its home timeline and drawer have loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(oauth.get()).getNextStartedActivity()).setup().get();
        RecyclerView home = main.findViewById(R.id.recycler_view);
        TextView tweets = main.findViewById(R.id.navigation_tweets_count);
        waitFor(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 0
                && tweets.getText().length() > 0);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText());
        }
        System.out.println("Home timeline:");
        // Laid out tall enough that every row of the first page is on the screen.
        home.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 1080, 40000);
        for (int i = 0; i < home.getChildCount(); i++) {
            View row = home.getChildAt(i);
            TextView text = row.findViewById(R.id.txtText);
            if (text != null) {
                View retweetedBy = row.findViewById(R.id.txtRetweetedBy);
                System.out.println("  " + text(row, R.id.account_name) + " " + text(row, R.id.account_screen_name)
                        + ": " + text.getText()
                        + (retweetedBy.getVisibility() == View.VISIBLE ? " (" + text(row, R.id.txtRetweetedBy) + ")" : ""));
            }
        }
        View drawer = main.findViewById(R.id.drawer_fragment);
        System.out.println("Drawer: " + text(drawer, R.id.account_name) + " " + text(drawer, R.id.account_screen_name)
                + ", tweets " + text(drawer, R.id.navigation_tweets_count)
                + ", following " + text(drawer, R.id.navigation_following_count)
                + ", followers " + text(drawer, R.id.navigation_followers_count)
                + ", likes " + text(drawer, R.id.navigation_favorites_count)
                + ", listed " + text(drawer, R.id.navigation_listed_count));
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
