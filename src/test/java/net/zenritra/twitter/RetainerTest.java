package net.zenritra.twitter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import net.zenritra.twitter.fragment.TimelineFragment;
import net.zenritra.twitter.fragment.TrendsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.twitterapi.ApiState;

/** Loaded lists keep their rows across recreation (Retainer) without asking the server again. */
public class RetainerTest extends AppTestCase {

    @Test
    public void mainScreenKeepsHomeTimelineAndTrendsWithoutNewRequest() throws Exception {
        signIn("alice");
        ApiState state = server.state();

        // Main screen: home timeline and trends (page 1 selected so that the trends page exists too).
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.view_pager)).setCurrentItem(1, false);
        waitFor(() -> rows(main.get(), TimelineFragment.class) > 3 && rows(main.get(), TrendsFragment.class) > 2);
        int timeline = rows(main.get(), TimelineFragment.class);
        int trends = rows(main.get(), TrendsFragment.class);
        // A new tweet by a followed user adds a home row and a new trend on any reload.
        state.addTweet("bob", "Kept rows #retainedtag");
        main.recreate();
        assertEquals(timeline, rows(main.get(), TimelineFragment.class));
        assertEquals(trends, rows(main.get(), TrendsFragment.class));
        settle();
        assertEquals(timeline, rows(main.get(), TimelineFragment.class));
        assertEquals(trends, rows(main.get(), TrendsFragment.class));
    }

    @Test
    public void listScreensKeepTheirRowsWithoutNewRequest() throws Exception {
        signIn("alice");
        ApiState state = server.state();
        keepsRows(TweetListActivity.newTweetsIntent(context, 1001, "bob"), TweetListActivity.class,
                () -> state.addTweet("bob", "One more loaf"));
        keepsRows(UserListActivity.createFollowingIntent(context, 1000, "alice"), UserListActivity.class,
                () -> state.follow(state.user("alice"), state.user("dave")));
        keepsRows(SearchResultActivity.createIntent(context, "#baking"), SearchResultActivity.class,
                () -> state.addTweet("carol", "Baking with bob today #baking"));
    }

    /** Loads the screen, changes the server, recreates it: rows stay as they were; a first start shows the change. */
    private <T extends Activity> void keepsRows(Intent intent, Class<T> type, Runnable changeServer) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        waitFor(() -> rows(controller.get()) > 0);
        int before = rows(controller.get());
        changeServer.run();
        controller.recreate();
        assertEquals(type.getSimpleName(), before, rows(controller.get()));
        settle();
        assertEquals(type.getSimpleName(), before, rows(controller.get()));
        assertEquals(View.GONE, controller.get().findViewById(R.id.progress_bar).getVisibility());
        T fresh = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> rows(fresh) == before + 1);
    }

    private static int rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Rows of the main screen's home timeline or trends page, -1 while that page has no view. */
    private static int rows(FragmentActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            boolean home = f.getArguments() == null || f.getArguments().getInt("timeline_type") == 0;
            if (page.isInstance(f) && home && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.recycler_view);
                return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
            }
        }
        return -1;
    }
}
