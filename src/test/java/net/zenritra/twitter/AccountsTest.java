/*
 * Drives MainActivity's navigation drawer against the test's API server to check the account list.
 * The header shows the current user's profile and counts, the rows list the other signed-in
 * accounts, and taps on them switch, delete or add accounts. Each test signs accounts in through
 * the base class, which makes the latest one current. Where it matters, the test then sets the
 * current index itself and reads the result back through TwitterUtils. Clicks go through a helper
 * that idles the main looper after each one, so the next click in the same test is not swallowed
 * by ButterKnife's debouncing.
 */
package net.zenritra.twitter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.NumberFormat;

import net.zenritra.twitter.utils.TwitterUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.twitterapi.ApiState;

public class AccountsTest extends AppTestCase {

    /**
     * setup() takes the activity through create, start and resume, so the drawer fragment is
     * attached and its views can be looked up at once.
     */
    private MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks a view and lets butterknife's click debouncing reset, as the time between two taps would. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerShowsCurrentUserAndSwitchesToAnotherAccount() throws Exception {
        ApiState state = server.state();
        ApiState.User alice = state.user("alice");
        state.addTweet("alice", "one more");
        alice.following.remove(state.user("carol").id);
        state.follow(state.user("dave"), alice);
        signIn("alice");
        signIn("bob");
        signIn("carol");
        // signIn left carol, the last account, current; index 0 makes alice current, so the list
        // rows are bob and carol.
        TwitterUtils.setCurrentUserIndex(context, 0);

        MainActivity activity = openMain();
        View drawer = activity.findViewById(R.id.drawer_fragment);
        LinearLayout accounts = drawer.findViewById(R.id.account_list);
        // The header and each row fill in only once their background loads reach the main thread,
        // so the test waits for alice's name and for non-empty names on both rows before reading
        // anything.
        waitFor(() -> text(drawer, R.id.account_name).equals("Alice Arden")
                && !text(accounts.getChildAt(1), R.id.account_name).isEmpty()
                && !text(accounts.getChildAt(0), R.id.account_name).isEmpty());
        assertEquals("@alice", text(drawer, R.id.account_screen_name));
        NumberFormat format = NumberFormat.getNumberInstance();
        // The tweet and like counts come from the server state and are formatted with the default
        // locale's grouping, as the drawer shows them.
        assertEquals(format.format(state.userTimeline(alice).size()), text(drawer, R.id.navigation_tweets_count));
        // The following and followers figures depend on the edits above: carol was removed from
        // alice's following, and a follow between dave and alice was added.
        assertEquals("1", text(drawer, R.id.navigation_following_count));
        assertEquals("3", text(drawer, R.id.navigation_followers_count));
        assertEquals(format.format(alice.likes.size()), text(drawer, R.id.navigation_favorites_count));
        assertEquals("0", text(drawer, R.id.navigation_listed_count));
        // The current account is left out of the list, so three accounts give two rows, in account
        // order.
        assertEquals(2, accounts.getChildCount());
        assertEquals("@bob", text(accounts.getChildAt(0), R.id.account_screen_name));
        assertEquals("@carol", text(accounts.getChildAt(1), R.id.account_screen_name));

        // Ads are on, but no interstitial is loaded: the switch goes on at once.
        click(accounts.getChildAt(0).findViewById(R.id.layoutAccount));
        // A one-element array lets the lambda store the intent it sees; getNextStartedActivity
        // removes the intent from the queue, so it could not be read a second time.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Row 0 stands for bob, account index 1, because alice's index 0 is skipped in the list.
        assertEquals(1, TwitterUtils.getCurrentUserIndex(context));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The started intent is fed to a fresh MainActivity, which must then load bob's profile.
        MainActivity switched = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        View switchedDrawer = switched.findViewById(R.id.drawer_fragment);
        waitFor(() -> text(switchedDrawer, R.id.account_name).equals("Bob Baker"));
    }

    @Test
    public void deletingAnAccountKeepsTheCurrentOne() throws Exception {
        signIn("alice");
        signIn("bob");
        signIn("carol");
        // The accounts are alice 0, bob 1 and carol 2; bob is current, so the rows are alice, then
        // carol.
        TwitterUtils.setCurrentUserIndex(context, 1);
        MainActivity activity = openMain();
        View drawer = activity.findViewById(R.id.drawer_fragment);
        LinearLayout accounts = drawer.findViewById(R.id.account_list);
        // Expands the account list, so that its rows and their delete buttons can be clicked.
        click(drawer.findViewById(R.id.account_list_toggle));

        // carol (index 2) lies above the current bob: the index stays.
        click(accounts.getChildAt(1).findViewById(R.id.delete_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(2, TwitterUtils.getAccountCount(context));
        assertEquals(1, TwitterUtils.getCurrentUserIndex(context));
        // Worked through: [alice, bob, carol] loses index 2, leaving [alice, bob], with bob still
        // at 1 and one row, alice.
        assertEquals(1, accounts.getChildCount());

        // alice (index 0) lies below it: the index moves down with bob.
        click(accounts.getChildAt(0).findViewById(R.id.delete_button));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, TwitterUtils.getAccountCount(context));
        // [alice, bob] loses index 0, so bob shifts to 0 and is the only account.
        assertEquals(0, TwitterUtils.getCurrentUserIndex(context));
        assertEquals("bob", TwitterUtils.getCurrentAccessToken(context).getScreenName());
        // With no other account left, the list has no rows and is hidden.
        assertEquals(View.GONE, accounts.getVisibility());
    }

    @Test
    public void addAccountComesBackAfterDeletingOneOfFive() throws Exception {
        // A fifth user is added to the server so that five accounts can sign in.
        server.state().addUser("erin", "Erin Eames");
        for (String name : new String[]{"alice", "bob", "carol", "dave", "erin"}) signIn(name);
        MainActivity activity = openMain();
        View drawer = activity.findViewById(R.id.drawer_fragment);
        click(drawer.findViewById(R.id.account_list_toggle));
        // Five accounts hide the add-account item, and deleting one shows it again, so the test
        // pins five as the count at which the drawer stops offering more.
        assertEquals(View.GONE, drawer.findViewById(R.id.navigation_add_account).getVisibility());

        // erin, signed in last, is current, so row 0 is alice.
        click(((LinearLayout) drawer.findViewById(R.id.account_list)).getChildAt(0).findViewById(R.id.delete_button));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(4, TwitterUtils.getAccountCount(context));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.navigation_add_account).getVisibility());
    }

    @Test
    public void addAccountStartsAnotherSignIn() throws Exception {
        signIn("alice");
        MainActivity activity = openMain();
        View drawer = activity.findViewById(R.id.drawer_fragment);
        click(drawer.findViewById(R.id.account_list_toggle));
        // The drawer item opens a dialog, and the item with the same id inside that dialog starts
        // the sign-in screen.
        click(drawer.findViewById(R.id.navigation_add_account));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.navigation_add_account));
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(TwitterOAuthActivity.class.getName(), signIn.getComponent().getClassName());

        ActivityController<TwitterOAuthActivity> controller = Robolectric.buildActivity(TwitterOAuthActivity.class, signIn).setup();
        // SignInTest's helper answers the authorization page as bob and lets the screen store the
        // token.
        SignInTest.completeSignIn(controller, "bob");
        assertEquals(2, TwitterUtils.getAccountCount(context));
        // The new account is appended at index 1 and becomes the current one.
        assertEquals(1, TwitterUtils.getCurrentUserIndex(context));
        assertEquals("bob", TwitterUtils.getCurrentAccessToken(context).getScreenName());
    }
}
