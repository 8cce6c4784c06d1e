/*
 * Robolectric tests cover the search screen and the search results screen, using the stub server
 * and SearchHistoryPrefs. The search test seeds the history and types into the query field. It
 * checks the matching users, the filtered history rows, the stored history order and the intent
 * each action starts. startedQuery confirms each started intent targets SearchResultActivity and
 * returns its query. The results tests open SearchResultActivity through openResults, which waits
 * for the progress bar to hide. They then check paging by scroll, refresh, the tweet button's
 * prefilled text and the message shown when nothing matches.
 */
package net.zenritra.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zenritra.twitter.utils.prefs.SearchHistoryPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import twitter4j.Status;

public class SearchTest extends AppTestCase {

    private static List<String> historyRows(SearchActivity activity) {
        LinearLayout container = activity.findViewById(R.id.search_history_container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Collects the name text of each history row, in display order.
            rows.add(((TextView) container.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return rows;
    }

    private static View historyRow(SearchActivity activity, String keyword) {
        LinearLayout container = activity.findViewById(R.id.search_history_container);
        // indexOf gives -1 for a keyword with no row, and getChildAt(-1) then returns null.
        return container.getChildAt(historyRows(activity).indexOf(keyword));
    }

    private static String startedQuery(SearchActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails unless the started activity is SearchResultActivity.
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("query");
    }

    @Test
    public void searchScreenListsUsersAndHistoryAndStartsSearches() throws Exception {
        signIn("alice");
        // Entries are added oldest first and shown newest first, so the rows read baking, #coding,
        // weather.
        for (String keyword : new String[]{"weather", "#coding", "baking"}) SearchHistoryPrefs.addHistory(context, keyword);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText query = activity.findViewById(R.id.edit_query);
        LinearLayout users = activity.findViewById(R.id.user_list_container);
        assertEquals(Arrays.asList("baking", "#coding", "weather"), historyRows(activity));

        // Typing: users whose name matches, and the history filtered by the text (any case).
        query.setText("bA");
        waitFor(() -> users.getChildCount() > 0);
        // Only bob matches "bA" when case is ignored, and baking is the only history entry
        // containing it.
        assertEquals(1, users.getChildCount());
        assertEquals("@bob", ((TextView) users.getChildAt(0).findViewById(R.id.account_screen_name)).getText().toString());
        assertEquals(Arrays.asList("baking"), historyRows(activity));

        // Enter and the search-tweets row record the keyword and open its results.
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Enter searches the text exactly as typed, keeping its case.
        assertEquals("bA", startedQuery(activity));
        query.setText("bread");
        activity.findViewById(R.id.btnSearchTweet).performClick();
        assertEquals("bread", startedQuery(activity));
        // Each search puts its keyword at the front of the stored history.
        assertEquals(Arrays.asList("bread", "bA", "baking", "#coding", "weather"), SearchHistoryPrefs.getHistories(context));

        // A history row opens its search; its delete button removes it.
        query.setText("");
        // Clearing the field shows all five entries again.
        assertEquals(5, historyRows(activity).size());
        historyRow(activity, "#coding").findViewById(R.id.layoutSearchHistory).performClick();
        assertEquals("#coding", startedQuery(activity));
        historyRow(activity, "weather").findViewById(R.id.delete_button).performClick();
        // Opening #coding moved it to the front, and deleting weather removed it from both the
        // rows and the stored history.
        assertEquals(Arrays.asList("#coding", "bread", "bA", "baking"), historyRows(activity));
        assertEquals(Arrays.asList("#coding", "bread", "bA", "baking"), SearchHistoryPrefs.getHistories(context));

        // With an empty field the button offers voice input.
        activity.findViewById(R.id.delete_button).performClick();
        // findViewById returns the activity's first delete_button, which here is the field's
        // button and not a history row's.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private SearchResultActivity openResults(String query) {
        Intent intent = SearchResultActivity.createIntent(context, query);
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // The progress bar hides once the first load has answered.
        waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void searchResultsLeaveOutRetweetsAndLoadOlderOnScroll() throws Exception {
        signIn("alice");
        for (int i = 1; i <= 55; i++) server.state().addTweet("dave", "Archive note " + i + " #coding");
        // The expected count is every server match for #coding except retweets, which the results
        // leave out.
        long expected = server.state().search("#coding").stream().filter(t -> t.retweetOf == -1).count();
        SearchResultActivity activity = openResults("#coding");
        // The first page holds 50 results, fewer than expected, so the scroll has to load more.
        assertEquals(50, activity.statuses.size());

        // Scrolling at the end of the list loads the older ones.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.layout(0, 0, 1080, 800);
        // A 1 px scroll after the layout lets the scroll listener see the last row and request
        // older tweets.
        list.smoothScrollBy(0, 1);
        waitFor(() -> activity.statuses.size() >= expected);
        assertEquals(expected, activity.statuses.size());
        for (int i = 0; i < activity.statuses.size(); i++) {
            Status status = activity.statuses.get(i);
            assertTrue(!status.isRetweet() && status.getText().contains("#coding"));
            // Every row is an original tweet with the tag, and ids strictly fall, so pages join
            // without repeats.
            if (i > 0) assertTrue(status.getId() < activity.statuses.get(i - 1).getId());
        }
    }

    @Test
    public void searchResultRefreshTweetButtonAndNoResult() throws Exception {
        signIn("alice");
        SearchResultActivity activity = openResults("#release");
        // One seeded tweet matches #release.
        assertEquals(1, activity.statuses.size());

        // Pull to refresh puts the newer tweet at the top.
        long fresh = server.state().addTweet("bob", "Fresh #Release notes").id;
        activity.onRefresh();
        waitFor(() -> activity.statuses.size() == 2);
        // The refreshed tweet, being newest, comes first.
        assertEquals(fresh, activity.statuses.get(0).getId());

        // The tweet button prefills the hashtag.
        activity.findViewById(R.id.tweet_button).performClick();
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(TweetActivity.class.getName(), compose.getComponent().getClassName());
        // The compose text is the searched hashtag with a leading space, in the case it was
        // searched.
        assertEquals(" #release", compose.getStringExtra(Intent.EXTRA_TEXT));

        TextView message = openResults("#nosuchtag").findViewById(R.id.no_status);
        assertEquals(View.VISIBLE, message.getVisibility());
        // A query with no match shows the error_no_tweet text.
        assertEquals(context.getString(R.string.error_no_tweet), message.getText().toString());
    }
}
