/*
 * Tests the list screens for tweets and users against the test server. Each test opens an activity
 * straight from its factory intent, waits on the activity's statuses or users list, and checks the
 * action bar title and the order of ids or screen names. Paging is driven by scrollToEnd, which
 * makes the list report the scroll events that ask for the next page. The footer row and its
 * spinner are read through footerSpinner, and the empty-state text through empty. Failures come
 * from server.failNext, which makes the next call to the named endpoint fail with the given HTTP
 * status, so the error paths run in the same flow as the normal ones.
 */
package net.zenritra.twitter;

import static net.zenritra.twitter.TimelineTest.layOut;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.twitterapi.ApiState;
import twitter4j.Status;
import twitter4j.User;

public class UserAndTweetListTest extends AppTestCase {

    /**
     * Creates, starts and resumes the activity with the given intent and returns it, so tests can
     * read its fields at once.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Scrolls the list to its last row as a user would, which asks for the next page. */
    private static void scrollToEnd(RecyclerView list) {
        // The first layout creates view holders, so scrollToPosition has a laid-out list to move;
        // the second one lays out the rows at the end.
        layOut(list);
        // The last adapter position is the footer row, one past the last loaded item.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layOut(list);
        // Starting a scroll and stopping it reports the scroll state changes the activity listens to.
        list.smoothScrollBy(0, -1);
        list.stopScroll();
    }

    /** The spinner of the footer row, the last row, as the list shows it now. */
    private static View footerSpinner(RecyclerView list) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list is laid out again before each read while the footer changes.
        layOut(list);
        return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.footer_progress_bar);
    }

    private static String empty(Activity activity) {
        TextView empty = activity.findViewById(R.id.empty);
        // Returns null while the empty view is hidden, so callers can poll for "!= null" and then
        // compare the message shown.
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : null;
    }

    private static List<Long> ids(List<Status> statuses) {
        return statuses.stream().map(Status::getId).collect(Collectors.toList());
    }

    private static List<String> names(List<User> users) {
        return users.stream().map(User::getScreenName).collect(Collectors.toList());
    }

    @Test
    public void userTweetsPageByMaxIdAndLikesShow() throws Exception {
        signIn("alice");
        // Adding 55 tweets makes dave's timeline longer than one page of 50, so exactly one more
        // page is needed.
        for (int i = 0; i < 55; i++) server.state().addTweet("dave", "Note " + i);
        // The expected ids come from the server's own timeline order, so the comparison below also
        // checks ordering.
        List<Long> expected = server.state().userTimeline(server.state().user("dave")).stream()
                .map(t -> t.id).collect(Collectors.toList());

        TweetListActivity tweets = open(TweetListActivity.class, TweetListActivity.newTweetsIntent(context, 1003, "dave"));
        // The first page stops at 50 statuses.
        waitFor(() -> tweets.statuses.size() == 50);
        assertEquals("Tweets", tweets.getSupportActionBar().getTitle());
        assertEquals("@dave", tweets.getSupportActionBar().getSubtitle());
        RecyclerView list = tweets.findViewById(R.id.recycler_view);
        // A failed next page keeps the list and takes the footer's spinner away again.
        server.failNext("statuses/user_timeline", 500);
        // The next call to statuses/user_timeline fails with 500, so this scroll starts a load
        // that shows the spinner and then fails.
        scrollToEnd(list);
        assertEquals(View.VISIBLE, footerSpinner(list).getVisibility());
        waitFor(() -> footerSpinner(list).getVisibility() == View.GONE);
        // The failed page leaves the 50 loaded statuses unchanged, and the second scroll retries
        // the load.
        assertEquals(50, tweets.statuses.size());
        scrollToEnd(list);
        // The next page starts just below the last shown tweet: no tweet repeats, none is skipped.
        waitFor(() -> tweets.statuses.size() == expected.size());
        // Equal lists prove the second page was asked for with a max id below the last shown
        // tweet, with no overlap and no gap.
        assertEquals(expected, ids(tweets.statuses));
        // The adapter holds one extra item, the footer row.
        assertEquals(expected.size() + 1, list.getAdapter().getItemCount());

        TweetListActivity likes = open(TweetListActivity.class, TweetListActivity.newLikesIntent(context, 1000, "alice"));
        waitFor(() -> !likes.statuses.isEmpty());
        assertEquals("Likes", likes.getSupportActionBar().getTitle());
        // Likes list alice's liked tweets, 1012 then 1005.
        assertEquals(List.of(1012L, 1005L), ids(likes.statuses));
    }

    @Test
    public void conversationShowsTheTweetAndTheOnesItRepliesTo() throws Exception {
        signIn("alice");
        // 1009 is a reply to 1008, so the conversation holds two statuses.
        TweetListActivity activity = open(TweetListActivity.class, TweetListActivity.newConversationIntent(context, 1009));
        waitFor(() -> activity.statuses.size() == 2);
        assertEquals("Conversation", activity.getSupportActionBar().getTitle());
        // The opened tweet comes first, then the one it replies to.
        assertEquals(List.of(1009L, 1008L), ids(activity.statuses));

        // Deleting the only tweet shown takes its row and the footer away.
        TweetListActivity single = open(TweetListActivity.class, TweetListActivity.newConversationIntent(context, 1014));
        waitFor(() -> single.statuses.size() == 1);
        RecyclerView list = single.findViewById(R.id.recycler_view);
        layOut(list);
        // Two children are the single tweet's row and the footer.
        assertEquals(2, list.getChildCount());
        TweetDetailsActivity details = open(TweetDetailsActivity.class, TweetDetailsActivity.createIntent(context, single.statuses.get(0)));
        // Deleting from the details screen is confirmed through the latest AlertDialog's positive
        // button; waiting until details is finishing means the delete completed.
        details.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        layOut(list);
        // The conversation list, still open in another activity, drops both its row and the
        // footer.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void followingAndFollowersPageByCursor() throws Exception {
        signIn("alice");
        ApiState state = server.state();
        // Each new user fanN follows dave, so dave's followers exceed one page of 50.
        for (int i = 0; i < 55; i++) state.follow(state.addUser("fan" + i, "Fan " + i), state.user("dave"));
        List<String> expected = state.followers(state.user("dave")).stream().map(u -> u.screenName).collect(Collectors.toList());
        // The screen lists followers in the reverse of state.followers order, so the expected
        // names are reversed before comparing.
        java.util.Collections.reverse(expected);

        UserListActivity followers = open(UserListActivity.class, UserListActivity.createFollowersIntent(context, 1003, "dave"));
        waitFor(() -> followers.users.size() == 50);
        assertEquals("Followers", followers.getSupportActionBar().getTitle());
        assertEquals("@dave", followers.getSupportActionBar().getSubtitle());
        RecyclerView list = followers.findViewById(R.id.recycler_view);
        scrollToEnd(list);
        // 56 is the 55 new fans plus dave's one existing follower, loaded as a page of 50 and then
        // 6.
        waitFor(() -> followers.users.size() == 56);
        assertEquals(expected, names(followers.users));
        // At the end of the cursor there is nothing more to load.
        scrollToEnd(list);
        settle();
        // settle lets any load started by the scroll finish; the count stays at 56 because the
        // cursor has reached its end.
        assertEquals(56, followers.users.size());

        UserListActivity following = open(UserListActivity.class, UserListActivity.createFollowingIntent(context, 1000, "alice"));
        waitFor(() -> following.users.size() == 2);
        assertEquals("Following", following.getSupportActionBar().getTitle());
        // alice follows two users, listed carol then bob.
        assertEquals(List.of("carol", "bob"), names(following.users));
    }

    @Test
    public void retweetersEmptyAndFailedListsShowMessages() throws Exception {
        signIn("alice");
        // Only carol retweeted 1007, and with users shown the empty view stays hidden.
        UserListActivity retweeters = open(UserListActivity.class, UserListActivity.createRetweetedByIntent(context, 1007));
        waitFor(() -> retweeters.users.size() == 1);
        assertEquals("Retweeted by", retweeters.getSupportActionBar().getTitle());
        assertEquals(List.of("carol"), names(retweeters.users));
        assertEquals(null, empty(retweeters));

        // 1004 has no retweeters, which shows the empty-list message, not an error.
        UserListActivity none = open(UserListActivity.class, UserListActivity.createRetweetedByIntent(context, 1004));
        waitFor(() -> empty(none) != null);
        assertEquals("No users.", empty(none));

        // The followers screen loads through followers/ids, so a 429 there gives the user-list
        // error message.
        server.failNext("followers/ids", 429);
        UserListActivity failed = open(UserListActivity.class, UserListActivity.createFollowersIntent(context, 1000, "alice"));
        waitFor(() -> empty(failed) != null);
        assertEquals("Could not load users.", empty(failed));

        // dave has no likes, so the tweet list shows its empty message.
        TweetListActivity noLikes = open(TweetListActivity.class, TweetListActivity.newLikesIntent(context, 1003, "dave"));
        waitFor(() -> empty(noLikes) != null);
        assertEquals("No tweets.", empty(noLikes));

        // A failed first page of bob's timeline leaves the list empty, and shows the tweet-list
        // error message.
        server.failNext("statuses/user_timeline", 500);
        TweetListActivity noTweets = open(TweetListActivity.class, TweetListActivity.newTweetsIntent(context, 1001, "bob"));
        waitFor(() -> empty(noTweets) != null);
        assertEquals("Could not load tweets.", empty(noTweets));
    }
}
