/*
 * Robolectric tests drive ListActivity and ListDetailsActivity against the stub server from
 * AppTestCase. Each test seeds or changes the server's state, signs in, and opens a screen through
 * the main drawer or by building its intent. It polls with waitFor until background loads reach
 * the adapters, then reads the server state back to confirm what the requests changed. The helpers
 * lay the recycler out at a fixed 1080x1920 size so rows get view holders and scroll listeners
 * fire. Some tests take the list from holdAsyncTasks before a scroll and pass it to release
 * afterwards, so the scroll happens before those requests run.
 */
package net.zenritra.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;
import java.util.List;

import net.zenritra.twitter.adapter.ListAdapter;
import net.zenritra.twitter.adapter.StatusAdapter;
import net.zenritra.twitter.utils.TwitterUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.twitterapi.ApiState;
import twitter4j.UserList;

/** Lists from the drawer (ListActivity) and one list's tweets and members (ListDetailsActivity), with their dialogs. */
public class ListsTest extends AppTestCase {

    @Test
    public void ownListsShownAndNewListCreated() throws Exception {
        signIn("alice");
        // The drawer entry for own lists passes type 100 and the signed-in user's id, which is
        // 1000 for alice.
        Intent intent = fromDrawer(R.id.navigation_lists);
        assertEquals(100, intent.getIntExtra("LIST_TYPE", 0));
        assertEquals(1000, intent.getLongExtra("USER_ID", 0));
        ListActivity a = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        // Alice starts with one own list, so a count of 1 means the first load has finished.
        waitFor(() -> listCount(a) == 1);
        assertEquals("Lists", a.getSupportActionBar().getTitle());
        assertEquals("@alice", a.getSupportActionBar().getSubtitle());
        assertEquals("Friends", text(row(a, 0), R.id.txtName));

        View add = a.findViewById(R.id.btnAdd);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // The new private list Work is expected after Friends, both at row 1 and as the second of
        // alice's lists on the server.
        fill(dialogView(a), "Work", "colleagues", R.id.radio_button_private);
        waitFor(() -> listCount(a) == 2);
        assertEquals("Work", text(row(a, 1), R.id.txtName));
        // The dialog fragment is gone once the save has succeeded.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("EditListFragment"));
        ApiState.User alice = server.state().user("alice");
        ApiState.UserList created = server.state().listsOf(alice, alice).get(1);
        assertEquals("Work", created.name);
        assertEquals("colleagues", created.description);
        assertFalse(created.isPublic);

        row(a, 0).findViewById(R.id.itemList).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // A row opens the details screen with its UserList serialized under user_list, and 1016 is
        // the id of Friends at row 0.
        assertEquals(1016, ((UserList) open.getSerializableExtra("user_list")).getId());
    }

    @Test
    public void membershipsPagedByCursorAndNonOwnerCannotChangeTheList() throws Exception {
        ApiState s = server.state();
        // Bob already belongs to Friends, so adding him to 24 public lists by carol makes 25
        // memberships: a first page of 20 and then 5 more.
        for (int i = 0; i < 24; i++) s.addList(s.user("carol"), "L" + i, true, "").members.add(1001L);
        signIn("bob");
        Intent intent = fromDrawer(R.id.navigation_listed);
        assertEquals(101, intent.getIntExtra("LIST_TYPE", 0));
        assertEquals(1001, intent.getLongExtra("USER_ID", 0));
        ListActivity a = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        waitFor(() -> listCount(a) == 20);
        assertEquals("Listed", a.getSupportActionBar().getTitle());
        // Bob can only be listed here, not add lists, so the add button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btnAdd).getVisibility());
        scrollToEnd(a);
        waitFor(() -> listCount(a) == 25);
        // Friends, the membership bob had before the 24 were added, ends up at the last row.
        assertEquals("Friends", text(row(a, 24), R.id.txtName));
        // The last page was reached: a further scroll fetches nothing again.
        scrollToEnd(a);
        // settle runs anything a second scroll might have queued, and the count must stay at 25.
        settle();
        assertEquals(25, listCount(a));

        row(a, 0).findViewById(R.id.itemList).performClick();
        ListDetailsActivity d = Robolectric.buildActivity(ListDetailsActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("L23", d.getSupportActionBar().getTitle());
        assertEquals("Public list by @carol", d.getSupportActionBar().getSubtitle());
        // Bob does not own carol's list, so the toolbar shows no edit or delete items.
        assertEquals(0, menu(d).size());
        d.findViewById(R.id.btnUsers).performClick();
        waitFor(() -> itemCount(d) == 1);
        assertEquals("@bob", text(row(d, 0), R.id.account_screen_name));
        // A non-owner gets no delete button on member rows.
        assertEquals(View.GONE, row(d, 0).findViewById(R.id.delete_button).getVisibility());
    }

    @Test
    public void listTweetsRefreshedAndPagedByMaxId() throws Exception {
        ApiState s = server.state();
        // The 55 extra tweets go beyond the first page of 50, so one scroll has to fetch the rest.
        for (int i = 0; i < 55; i++) s.addTweet("bob", "bob says " + i);
        // total includes the tweets bob had before seeding, because the list's timeline shows all
        // of bob's tweets.
        long total = s.tweets.values().stream().filter(t -> t.userId == 1001).count();
        long oldest = s.tweets.values().stream().filter(t -> t.userId == 1001).mapToLong(t -> t.id).min().getAsLong();
        signIn("alice");
        ListDetailsActivity d = details(1000, 1016);
        StatusAdapter tweets = (StatusAdapter) ((RecyclerView) d.findViewById(R.id.recycler_view)).getAdapter();
        waitFor(() -> tweets.getStatusCount() == 50);
        // The scroll stops twice at the end before the first page request runs: one page is added.
        List<Runnable> requests = holdAsyncTasks();
        scrollToEnd(d);
        // stopScroll ends the smooth scroll, giving a second stop at the end while the page
        // request is still held.
        laidOut(d).stopScroll();
        release(requests);
        waitFor(() -> tweets.getStatusCount() == total);
        // The two stops must not load the same page twice, so after settle the count is still
        // exactly total.
        settle();
        assertEquals(total, tweets.getStatusCount());
        // The last row is bob's oldest tweet, so paging by max id reached the start with no gap.
        assertEquals(oldest, tweets.getLastStatusId());

        long fresh = s.addTweet("bob", "fresh").id;
        // A refresh adds only the newer tweet, at the top.
        d.onRefresh();
        waitFor(() -> tweets.getStatusCount() == total + 1);
        assertEquals(fresh, tweets.getFirstStatusId());
    }

    @Test
    public void membersPagedByCursorAndOwnerRemovesOne() throws Exception {
        ApiState s = server.state();
        // 44 new members join list 1016 after bob. They show newest first, from m43 down to m0 and
        // then bob: 45 rows, in pages of 20.
        for (int i = 0; i < 44; i++) s.lists.get(1016L).members.add(s.addUser("m" + i, "Member " + i).id);
        for (int i = 0; i < 55; i++) s.addTweet("bob", "bob says " + i);
        signIn("alice");
        ListDetailsActivity d = details(1000, 1016);
        StatusAdapter tweets = (StatusAdapter) ((RecyclerView) d.findViewById(R.id.recycler_view)).getAdapter();
        waitFor(() -> tweets.getStatusCount() == 50);
        d.findViewById(R.id.btnUsers).performClick();
        waitFor(() -> itemCount(d) == 20);
        assertEquals("@m43", text(row(d, 0), R.id.account_screen_name));
        scrollToEnd(d);
        waitFor(() -> itemCount(d) == 40);
        // After the switch from the tweets, the end of the members, scrolled past a screen, loads members and no tweets.
        List<Runnable> requests = holdAsyncTasks();
        scrollToEnd(d);
        release(requests);
        waitFor(() -> itemCount(d) == 45);
        settle();
        assertEquals(45, itemCount(d));
        // The tweets adapter still holds 50, so the members scroll did not page the tweets.
        assertEquals(50, tweets.getStatusCount());
        assertEquals("@bob", text(row(d, 44), R.id.account_screen_name));

        View remove = row(d, 0).findViewById(R.id.delete_button);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes m43 on the server and from the rows, and m42 moves to the top.
        waitFor(() -> itemCount(d) == 44);
        assertFalse(s.lists.get(1016L).members.contains(s.user("m43").id));
        assertEquals("@m42", text(row(d, 0), R.id.account_screen_name));
    }

    @Test
    public void ownerEditsListThenDeletesIt() throws Exception {
        signIn("alice");
        ListDetailsActivity d = details(1000, 1016);
        assertEquals("Public list by @alice", d.getSupportActionBar().getSubtitle());
        Menu menu = menu(d);
        // Edit opens EditListFragment filled from the current list.
        menu.performIdentifierAction(R.id.itemEditList, 0);
        View dialog = dialogView(d);
        assertEquals("Friends", ((TextInputLayout) dialog.findViewById(R.id.list_name_input_layout)).getEditText().getText().toString());
        assertEquals(R.id.radio_button_public, ((RadioGroup) dialog.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        fill(dialog, "Pals", "close ones", R.id.radio_button_private);
        waitFor(() -> "Pals".equals(String.valueOf(d.getSupportActionBar().getTitle())));
        // The subtitle of a private list leaves out the owner.
        assertEquals("Private list", d.getSupportActionBar().getSubtitle());
        ApiState.UserList list = server.state().lists.get(1016L);
        assertEquals("Pals", list.name);
        assertEquals("close ones", list.description);
        assertFalse(list.isPublic);

        // the next edit starts from the edited list; an empty name is refused and changes nothing
        menu.performIdentifierAction(R.id.itemEditList, 0);
        dialog = dialogView(d);
        assertEquals("Pals", ((TextInputLayout) dialog.findViewById(R.id.list_name_input_layout)).getEditText().getText().toString());
        assertEquals(R.id.radio_button_private, ((RadioGroup) dialog.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        fill(dialog, "", "close ones", R.id.radio_button_private);
        // The empty name fails with a toast, and the server keeps Pals.
        waitFor(() -> "Could not save the list.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Pals", list.name);
        // the dialog is closed before a failing save answers: the late answer touches no closed dialog
        server.failNext("lists/update", 500);
        List<Runnable> save = holdAsyncTasks();
        // The save is queued and then released, then the dialog is cancelled and its removal run
        // before settle lets the failed answer arrive.
        fill(dialog, "Mates", "close ones", R.id.radio_button_private);
        settle();
        release(save);
        dialog.findViewById(R.id.cancel_button).performClick();
        d.getSupportFragmentManager().executePendingTransactions();
        settle();
        // The failed save changed neither the server's name nor the title.
        assertEquals("Pals", list.name);
        assertEquals("Pals", String.valueOf(d.getSupportActionBar().getTitle()));

        menu.performIdentifierAction(R.id.itemDeleteList, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete finishes the screen and removes list 1016 from the server.
        waitFor(d::isFinishing);
        assertFalse(server.state().lists.containsKey(1016L));
    }

    @Test
    public void emptyAndFailedLoadsShowTheirMessages() throws Exception {
        ApiState s = server.state();
        // Dave gets a public list with no members, so its tweets and members are both empty.
        long empty = s.addList(s.user("dave"), "Empty", true, "").id;
        signIn("dave");
        ListActivity none = lists(1002);
        // emptyText gives null while the view is hidden, so this waits until the message is
        // actually shown.
        waitFor(() -> "No lists.".equals(emptyText(none)));
        // The next lists/list request fails with 500, so the second screen shows the load error.
        server.failNext("lists/list", 500);
        ListActivity failed = lists(1003);
        waitFor(() -> "Could not load lists.".equals(emptyText(failed)));

        // details finds the list among the lists of owner 1003, so the new empty list must be
        // listed there.
        ListDetailsActivity d = details(1003, empty);
        waitFor(() -> "No tweets.".equals(emptyText(d)));
        d.findViewById(R.id.btnUsers).performClick();
        waitFor(() -> "No users.".equals(emptyText(d)));

        // A failed tweets load and a failed members load each show their own message on the same
        // screen.
        server.failNext("lists/statuses", 500);
        ListDetailsActivity f = details(1003, empty);
        waitFor(() -> "Could not load tweets.".equals(emptyText(f)));
        server.failNext("lists/members", 500);
        f.findViewById(R.id.btnUsers).performClick();
        waitFor(() -> "Could not load users.".equals(emptyText(f)));
    }

    /** Opens the drawer item of the main screen once the current user has loaded; returns the intent it starts. */
    private static Intent fromDrawer(int itemId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the drawer header shows the screen name.
        waitFor(() -> ((TextView) main.findViewById(R.id.account_screen_name)).length() > 0);
        main.findViewById(itemId).performClick();
        // Advancing the main looper 500 ms runs the work the click posts with a delay before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(main).getNextStartedActivity();
    }

    private ListActivity lists(long userId) {
        // Type 100 is the value the own-lists drawer entry passes.
        Intent intent = new Intent(context, ListActivity.class).putExtra("LIST_TYPE", 100).putExtra("USER_ID", userId);
        return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
    }

    /** The details screen of a list of the given owner, as its row in the lists screen opens it. */
    private ListDetailsActivity details(long ownerId, long listId) throws Exception {
        // Fetches the UserList through the signed-in client so the intent carries what a row would
        // pass; get() throws if the owner has no list with that id.
        UserList list = TwitterUtils.getCurrentTwitter(context).getUserLists(ownerId).stream()
                .filter(l -> l.getId() == listId).findFirst().get();
        return Robolectric.buildActivity(ListDetailsActivity.class, ListDetailsActivity.createIntent(context, list))
                .setup().get();
    }

    private static RecyclerView laidOut(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Without an explicit measure and layout, the RecyclerView has no size and binds no view
        // holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(Activity a, int position) {
        laidOut(a).scrollToPosition(position);
        // scrollToPosition only requests a layout, so laying out again makes the holder exist;
        // otherwise findViewHolderForAdapterPosition gives null and itemView throws.
        return laidOut(a).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Brings the last row into view and flings on, as a user reaching the end does: the scroll listeners run. */
    private static void scrollToEnd(Activity a) {
        RecyclerView list = laidOut(a);
        // Jumping to the last row and then smooth-scrolling 50 px fires the scroll callbacks that
        // the end-of-list loaders watch.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        laidOut(a).smoothScrollBy(0, 50);
    }

    private static int itemCount(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static int listCount(Activity a) {
        // Counts the lists the ListAdapter holds, as getListCount reports them.
        return ((ListAdapter) ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter()).getListCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String emptyText(Activity a) {
        TextView empty = a.findViewById(R.id.empty);
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : null;
    }

    /** The toolbar's options menu, once its pending invalidation has run. */
    private static Menu menu(Activity a) {
        // Idling 100 ms lets the pending menu rebuild run before the toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    private static View dialogView(AppCompatActivity a) {
        // settle commits the transaction that shows the dialog; requireView throws if the fragment
        // has no view yet.
        settle();
        return a.getSupportFragmentManager().findFragmentByTag("EditListFragment").requireView();
    }

    /** Enters name, description and visibility in the list dialog and presses OK. */
    private static void fill(View dialog, String name, String description, int visibility) {
        ((TextInputLayout) dialog.findViewById(R.id.list_name_input_layout)).getEditText().setText(name);
        ((TextInputLayout) dialog.findViewById(R.id.description_input_layout)).getEditText().setText(description);
        // Clicking the radio button checks it in its group.
        dialog.findViewById(visibility).performClick();
        dialog.findViewById(R.id.ok_button).performClick();
    }
}
