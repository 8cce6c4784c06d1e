/*
 * Robolectric tests of the trends tab on the main screen, run against the stub server after
 * signing a user in. openTrendsTab builds the activity, turns the pager to the third page and
 * finds the trends fragment among the managed fragments. It then waits until the list has loaded.
 * row() lays the list out so that rows have view holders, and trendNames() reads the names between
 * the locations row at position 0 and the footer at the last position. One test checks the
 * worldwide order, a click opening search and switching to Tokyo. The other checks that a failed
 * trends request still shows Tokyo's trends.
 */
package net.zenritra.twitter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zenritra.twitter.fragment.TrendsFragment;
import net.zenritra.twitter.utils.prefs.TrendsPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TrendsTest extends AppTestCase {

    /** Opens the main screen on its third tab and returns the trends list once it has rows. */
    private RecyclerView openTrendsTab(MainActivity[] holder) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The one-slot array hands the activity back to the caller, which needs it to read started
        // intents, while the method returns the list.
        holder[0] = activity;
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        settle();
        TrendsFragment fragment = null;
        // The trends fragment is found by type among the fragments the activity manages, not
        // looked up by tag or id.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TrendsFragment) fragment = (TrendsFragment) f;
        }
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        View progress = fragment.getView().findViewById(R.id.progress_bar);
        // The locations row and the footer already make two items, so a count above 2 means at
        // least one trend row has loaded.
        waitFor(() -> progress.getVisibility() == View.GONE && list.getAdapter().getItemCount() > 2);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView binds view holders only for rows it has laid out. An exact 1080×4000
        // measure and layout gives rows within that height a holder, so
        // findViewHolderForAdapterPosition returns them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The trend names listed, between the locations row and the footer. */
    private static List<String> trendNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // The loop starts at 1 and stops before the last item, skipping the locations row and the
        // footer. Eight items give six names.
        for (int i = 1; i < list.getAdapter().getItemCount() - 1; i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.trend_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void trendsTabShowsLocationTrendsAndOpensSearch() throws Exception {
        signIn("alice");
        MainActivity[] main = new MainActivity[1];
        RecyclerView list = openTrendsTab(main);
        // Worldwide: hashtags of all recent tweets (retweets included), most used first.
        assertEquals(Arrays.asList("#coding", "#baking", "#release", "#photography", "#weekend", "#weather"), trendNames(list));

        // Position 1 is the first trend, "#coding", which becomes the search query.
        row(list, 1).performClick();
        Intent intent = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("#coding", intent.getStringExtra("query"));

        // Choosing Tokyo in the locations dialog loads the trends of the users there (alice).
        row(list, 0).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView locations = dialog.getListView();
        // The location names load into the dialog after it opens, so the test waits for all five.
        waitFor(() -> locations.getAdapter().getCount() == 5);
        int tokyo = 0;
        while (!"Tokyo".equals(locations.getAdapter().getItem(tokyo))) tokyo++;
        locations.performItemClick(null, tokyo, tokyo);
        // Four items means the locations row, two trends and the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("#coding", "#release"), trendNames(list));
        assertEquals("Tokyo", ((TextView) row(list, 0).findViewById(R.id.txtTrendLocationsValue)).getText().toString());
    }

    @Test
    public void failedTrendsShowSavedTrendsOfLocation() throws Exception {
        signIn("alice");
        // Storing the location before the tab opens makes the first load use Tokyo directly, with
        // no dialog.
        TrendsPrefs.setLocation(context, 1118370, "Tokyo");
        MainActivity[] main = new MainActivity[1];
        assertEquals(Arrays.asList("#coding", "#release"), trendNames(openTrendsTab(main)));

        // A new Tokyo tweet with fresh hashtags is added, then the next trends/place call is made
        // to fail with 503. The reopened tab still lists only the two earlier names, so it shows
        // the saved Tokyo trends rather than any new data.
        server.state().addTweet("alice", "Tokyo meetup tonight #meetup #meetup2");
        server.failNext("trends/place", 503);
        // Reopening replaces the activity held in main[0] with a fresh one.
        assertEquals(Arrays.asList("#coding", "#release"), trendNames(openTrendsTab(main)));
    }
}
