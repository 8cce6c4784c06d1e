/*
 * Tests the profile screen: how it is opened, what it shows, and the follow and add-to-list
 * actions, all against the test server. Each test signs in, opens UserDetailsActivity from an
 * intent, and waits with waitLoaded or on the follow button being enabled before it reads the
 * activity's fields. Failures come from server.failNext and are checked through the error
 * container and Toast text. Add-to-list runs in an AddToListFragment, opened from the options menu
 * by openAddToList. Its last case holds the async work back, so the dialog is closed before the
 * add's answer arrives.
 */
package net.zenritra.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.zenritra.twitter.fragment.dialog.AddToListFragment;
import net.zenritra.twitter.utils.TwitterUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import twitter4j.UserMentionEntity;

public class UserDetailsTest extends AppTestCase {

    /**
     * Builds the activity through its full create, start and resume cycle, so the profile and
     * recent-tweet loads have started when it returns.
     */
    private static UserDetailsActivity open(Intent intent) {
        return Robolectric.buildActivity(UserDetailsActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the profile shows the user and the recent tweets have loaded. */
    private static void waitLoaded(UserDetailsActivity activity) {
        // The name text is empty until the user loads, and the progress container hides when the
        // recent tweets finish, so both must hold before the profile counts as loaded.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.user_name).length() > 0
                && activity.recentTweetsProgressContainer.getVisibility() == View.GONE);
    }

    @Test
    public void profileOpenedFromUserRowShowsUserCountsAndRecentTweets() throws Exception {
        signIn("alice");
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class,
                UserListActivity.createFollowingIntent(context, 1000, "alice")).setup().get();
        waitFor(() -> list.users.size() == 2);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The list is measured and laid out at a fixed 1080x1920, so the view holder for position
        // 0 exists.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("@carol", text(row, R.id.account_screen_name));
        // Row 0 is carol; the tap goes on its layoutUser view, and the activity it starts is
        // opened below from getNextStartedActivity.
        row.findViewById(R.id.layoutUser).performClick();

        // The intent comes from the row click, so this checks that the row passes enough to load
        // carol's profile.
        UserDetailsActivity activity = open(shadowOf(list).getNextStartedActivity());
        waitLoaded(activity);
        assertEquals("Carol Chen", activity.userNameView.getText().toString());
        assertEquals("@carol", activity.userScreenNameView.getText().toString());
        assertEquals("3 Tweets", text(activity.getWindow().getDecorView(), R.id.tweet_count));
        assertEquals("1 Following", text(activity.getWindow().getDecorView(), R.id.following_count));
        // The counts are shown as number plus label, with no singular form: one follower reads "1
        // Followers".
        assertEquals("1 Followers", text(activity.getWindow().getDecorView(), R.id.followers_count));
        // Newest first: carol's own tweet, her retweet of alice, her first tweet.
        ViewGroup recent = activity.recentTweetsContainer;
        // Carol's three recent tweets are child views of the container, newest first.
        assertEquals(3, recent.getChildCount());
        assertEquals("Golden hour by the river #photography @alice", text(recent.getChildAt(0), R.id.txtText));

        // The tweets count opens carol's tweet list.
        activity.findViewById(R.id.tweet_count_container).performClick();
        Intent tweets = shadowOf(activity).getNextStartedActivity();
        assertEquals(TweetListActivity.class.getName(), tweets.getComponent().getClassName());
        // The -1 default would fail the check if the user id extra were missing; 1002 is carol.
        assertEquals(1002, tweets.getLongExtra(TweetListActivity.EXTRA_USER_ID, -1));
    }

    @Test
    public void profileOpenedFromIdOrMentionLoadsTheUser() throws Exception {
        signIn("alice");
        UserDetailsActivity bob = open(UserDetailsActivity.createIntentForId(context, 1001));
        waitLoaded(bob);
        // The follow button stays disabled until the friendship is known; only then does its label
        // say whether alice already follows bob.
        waitFor(() -> bob.followButton.isEnabled());
        assertEquals("Bob Baker", bob.userNameView.getText().toString());
        assertEquals("@bob", bob.userScreenNameView.getText().toString());
        assertEquals("4 Tweets", text(bob.getWindow().getDecorView(), R.id.tweet_count));
        assertEquals(4, bob.recentTweetsContainer.getChildCount());
        // alice already follows bob, so the button offers Unfollow.
        assertEquals("Unfollow", bob.followButton.getText().toString());

        // A mention of alice in bob's tweet opens her own profile, which has no follow button.
        UserMentionEntity mention = TwitterUtils.getCurrentTwitter(context).showStatus(1008).getUserMentionEntities()[0];
        // The mention is taken from tweet 1008 fetched through the signed-in Twitter client; its
        // first mention is alice.
        UserDetailsActivity alice = open(UserDetailsActivity.createIntentForMention(context, mention));
        waitLoaded(alice);
        assertEquals("Alice Arden", alice.userNameView.getText().toString());
        assertEquals("2 Likes", text(alice.getWindow().getDecorView(), R.id.likes_count));
        // On the signed-in user's own profile the follow button is hidden, not just disabled.
        assertEquals(View.GONE, alice.followButton.getVisibility());
    }

    @Test
    public void profileLoadFailuresShowMessages() throws Exception {
        signIn("alice");
        // The user lookup fails with 404 and the recent-tweet load with 429, so both error paths
        // run in one screen.
        server.failNext("users/show", 404);
        server.failNext("statuses/user_timeline", 429);
        UserDetailsActivity activity = open(UserDetailsActivity.createIntentForId(context, 1002));
        // Each failure has its own sign: the recent-tweets part shows its error container, and the
        // profile failure is a Toast.
        waitFor(() -> activity.recentTweetsErrorContainer.getVisibility() == View.VISIBLE);
        waitFor(() -> "Could not load the user.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.recentTweetsProgressContainer.getVisibility());
        // The progress container is hidden again and no tweet rows are added.
        assertEquals(0, activity.recentTweetsContainer.getChildCount());
    }

    @Test
    public void followThenUnfollowChangesFriendshipAndLabel() throws Exception {
        signIn("alice");
        UserDetailsActivity activity = open(UserDetailsActivity.createIntentForId(context, 1003));
        Button follow = activity.followButton;
        // dave starts not followed by alice, so once enabled the button reads Follow.
        waitFor(follow::isEnabled);
        assertEquals("Follow", follow.getText().toString());

        follow.performClick();
        // The button is disabled while the request runs; waiting for it to be enabled together
        // with the server state ties the label check to the finished request.
        waitFor(() -> follow.isEnabled() && server.state().follows("alice", "dave"));
        assertEquals("Unfollow", follow.getText().toString());

        follow.performClick();
        waitFor(() -> follow.isEnabled() && !server.state().follows("alice", "dave"));
        assertEquals("Follow", follow.getText().toString());

        // A failed request keeps the label, says so and lets the user try again.
        server.failNext("friendships/create", 500);
        // The next friendships/create fails with 500, so this follow attempt fails on the server.
        follow.performClick();
        waitFor(() -> "Could not change following.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button is enabled again with the old label, and the server still
        // has no friendship, so the user can simply tap again.
        assertTrue(follow.isEnabled());
        assertEquals("Follow", follow.getText().toString());
        assertFalse(server.state().follows("alice", "dave"));
    }

    private static AddToListFragment openAddToList(UserDetailsActivity activity) {
        // The menu item is clicked through the Robolectric shadow, and settle lets the dialog's
        // fragment transaction run so findFragmentByTag can find it.
        shadowOf(activity).clickMenuItem(R.id.action_add_to_list);
        settle();
        return (AddToListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AddToListFragment.class.getSimpleName());
    }

    @Test
    public void addToListAddsMemberOrSaysThereAreNoLists() throws Exception {
        // bob owns no list.
        signIn("bob");
        // Signed in as bob, who owns no list, looking at alice's profile.
        UserDetailsActivity ofAlice = open(UserDetailsActivity.createIntentForId(context, 1000));
        waitLoaded(ofAlice);
        AddToListFragment none = openAddToList(ofAlice);
        View noneView = none.getView();
        waitFor(() -> noneView.findViewById(R.id.txtFailed).getVisibility() == View.VISIBLE);
        // With no list to offer, the dialog shows the failed text, and its cancel button reads
        // Close.
        assertEquals("No lists.", text(noneView, R.id.txtFailed));
        assertEquals("Close", text(noneView, R.id.cancel_button));

        signIn("alice");
        UserDetailsActivity ofCarol = open(UserDetailsActivity.createIntentForId(context, 1002));
        waitLoaded(ofCarol);
        AddToListFragment dialog = openAddToList(ofCarol);
        // alice owns one list, Friends (id 1016), shown as a single child view.
        ViewGroup lists = dialog.getView().findViewById(R.id.list);
        waitFor(() -> lists.getChildCount() == 1);
        assertEquals("Friends", text(lists.getChildAt(0), android.R.id.text1));
        lists.getChildAt(0).performClick();
        waitFor(() -> "Added to the list.".equals(ShadowToast.getTextOfLatestToast()));
        // The server's list 1016 now has carol (1002) as a member, and the dialog has removed
        // itself after the add.
        assertTrue(server.state().lists.get(1016L).members.contains(1002L));
        assertFalse(dialog.isAdded());

        // closed before the add answers: the member is added and the late answer touches no closed dialog
        UserDetailsActivity ofDave = open(UserDetailsActivity.createIntentForId(context, 1003));
        waitLoaded(ofDave);
        AddToListFragment closed = openAddToList(ofDave);
        ViewGroup daveLists = closed.getView().findViewById(R.id.list);
        waitFor(() -> daveLists.getChildCount() == 1);
        // holdAsyncTasks keeps the async work started after it in the returned list, so the add's
        // request does not complete during the click.
        List<Runnable> add = holdAsyncTasks();
        daveLists.getChildAt(0).performClick();
        // The held add is handed back before Cancel is tapped; executePendingTransactions removes
        // the dialog at once, so by the time settle runs the add to its end, its answer comes back
        // to a fragment that is no longer added.
        release(add);
        closed.getView().findViewById(R.id.cancel_button).performClick();
        ofDave.getSupportFragmentManager().executePendingTransactions();
        settle();
        assertFalse(closed.isAdded());
        // The add still reaches the server: dave (1003) is a member of list 1016 even though its
        // dialog was closed first.
        assertTrue(server.state().lists.get(1016L).members.contains(1003L));
    }
}
