package net.zenritra.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import net.zenritra.twitter.adapter.TimelineStatusAdapter;
import net.zenritra.twitter.fragment.TimelineFragment;
import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.utils.manager.TimelineCacheManager;
import net.zenritra.twitter.utils.prefs.SettingPrefs;
import net.zenritra.twitter.view.TweetItemLoadingSectionView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stub.twitterapi.ApiState;
import twitter4j.Paging;
import twitter4j.Status;

/** Home and mentions tabs: their tweets, refresh with a gap, paging, the cache, the rate limit, and changes shared by open lists. */
public class TimelineTest extends AppTestCase {
    static final int HOME = 0, MENTIONS = 1;


    static View fragmentView(FragmentActivity a, int type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimelineFragment && f.getArguments().getInt("timeline_type") == type) return f.getView();
        }
        return null;
    }

    static RecyclerView list(FragmentActivity a, int type) {
        View v = fragmentView(a, type);
        return v == null ? null : v.findViewById(R.id.recycler_view);
    }

    /** Rows shown (tweets, gaps and the footer), -1 before the list has an adapter. */
    static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The laid-out row view at the position, scrolled into view. */
    static View row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        layOut(list);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Measures and lays the list out on a 1080x1920 screen, as a frame would. */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The tweet text of a row, "GAP" for a loading section. */
    static String text(RecyclerView list, int pos) {
        View v = row(list, pos);
        return v instanceof TweetItemLoadingSectionView ? "GAP" : ((TextView) v.findViewById(R.id.txtText)).getText().toString();
    }

    static String counter(RecyclerView list, int pos, int id) {
        return ((TextView) row(list, pos).findViewById(id)).getText().toString();
    }

    /** Whether a TextView under root shows exactly this text. */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Pull to refresh: runs the listener the tab registered on its SwipeRefreshLayout, as the gesture does. */
    static void pull(MainActivity a, int type) throws Exception {
        SwipeRefreshLayout layout = fragmentView(a, type).findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeShowsFollowedTweetsAndMentionsTheUsersMentions() throws Exception {
        signIn("alice");
        MainActivity a = startMain();
        ApiState s = server.state();
        List<String> home = s.homeTimeline(s.user("alice")).stream().map(t -> s.original(t.id).text.substring(0, 12)).collect(Collectors.toList());
        waitFor(() -> count(list(a, HOME)) == home.size() + 1 && count(list(a, MENTIONS)) == 3);
        for (int i = 0; i < home.size(); i++) {
            String row = text(list(a, HOME), i);
            assertTrue(row, row.startsWith(home.get(i)));
        }
        assertEquals("Golden hour by the river #photography @alice", text(list(a, MENTIONS), 0));
        assertEquals("@alice the sourdough recipe is finally done #baking", text(list(a, MENTIONS), 1));
    }

    @Test
    public void refreshInsertsNewerTweetsWithAGapThatFillsAndScrollLoadsOlder() throws Exception {
        ApiState s = server.state();
        for (int i = 0; i < 100; i++) s.addTweet("bob", "bulk " + i);
        signIn("alice");
        MainActivity a = startMain();
        RecyclerView[] home = new RecyclerView[1];
        waitFor(() -> (home[0] = list(a, HOME)) != null && count(home[0]) == 101);
        RecyclerView list = home[0];
        assertEquals("bulk 99", text(list, 0));

        // Two newer tweets go on top without a gap.
        s.addTweet("bob", "new 0");
        s.addTweet("bob", "new 1");
        pull(a, HOME);
        waitFor(() -> count(list) == 103);
        assertEquals("new 1", text(list, 0));
        assertEquals("bulk 99", text(list, 2));

        // More than a page missed: the newest page on top, then a gap before the rows shown before.
        for (int i = 0; i < 105; i++) s.addTweet("carol", "more " + i);
        row(list, 0);
        pull(a, HOME);
        waitFor(() -> count(list) == 204);
        assertEquals("more 104", text(list, 0));
        assertEquals("more 5", text(list, 99));
        assertEquals("GAP", text(list, 100));
        assertEquals("new 1", text(list, 101));

        // Tapping the gap fills it with the five missed tweets; no gap is left.
        row(list, 100).performClick();
        waitFor(() -> count(list) == 208);
        assertEquals("more 4", text(list, 100));
        assertEquals("more 0", text(list, 104));
        assertEquals("new 1", text(list, 105));

        // Scrolling to the end loads the 10 older seed tweets below.
        row(list, 207);
        list.smoothScrollBy(0, 400);
        waitFor(() -> count(list) == 218);
        assertEquals("bulk 0", text(list, 206));
        assertEquals("Fresh loaves out of the oven #baking", text(list, 216));
    }

    /** A first start that leaves the home rows in the disk cache, then a new process with only that file. */
    private void startOnceAndLeaveTheCache() throws Exception {
        signIn("alice");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> count(list(first.get(), HOME)) == 11);
        first.pause().stop().destroy();
        TimelineCacheManager cache = TimelineCacheManager.getInstance(context);
        waitFor(() -> {
            cache.clearMemoryCache().await();
            return cache.loadCache(HOME, 1000, 100).count().toBlocking().single() == 10;
        });
        cache.clearMemoryCache().await();
    }

    @Test
    public void secondStartShowsTheCachedRowsFirst() throws Exception {
        startOnceAndLeaveTheCache();
        // The refresh on start fails, so the rows can only come from the cache.
        server.failNext("home_timeline", 500);
        MainActivity a = startMain();
        waitFor(() -> shows(a.getWindow().getDecorView(), a.getString(R.string.toast_update_failed)));
        assertEquals(11, count(list(a, HOME)));
        assertEquals("Shipped the new release today #coding #release", text(list(a, HOME), 1));
    }

    @Test
    public void refreshOnOpenAfterACachedStartAddsANewTweetWithoutAGap() throws Exception {
        startOnceAndLeaveTheCache();
        server.state().addTweet("bob", "Baked while you were away");
        MainActivity a = startMain();
        waitFor(() -> count(list(a, HOME)) >= 12);
        settle();
        assertEquals(12, count(list(a, HOME)));
        assertEquals("Baked while you were away", text(list(a, HOME), 0));
        assertEquals("Shipped the new release today #coding #release", text(list(a, HOME), 1));
    }

    /** Starts the main screen from home rows that an earlier start left in the cache, without a refresh on open. */
    private MainActivity startFromCache(List<TimelineStatusAdapter.Item> cached, int shownRows) {
        SettingPrefs.setRefreshWhenAppOpens(context, false);
        TimelineCacheManager.getInstance(context).saveCache(HOME, cached, 1000);
        MainActivity a = startMain();
        waitFor(() -> count(list(a, HOME)) == shownRows + 1);
        return a;
    }

    private static List<TimelineStatusAdapter.Item> rows(List<Status> statuses) {
        return statuses.stream().map(t -> new TimelineStatusAdapter.Item(false, t)).collect(Collectors.toList());
    }

    @Test
    public void scrollPastAGapThatEndsTheCachedRowsLoadsOlderTweets() throws Exception {
        for (int i = 0; i < 120; i++) server.state().addTweet("bob", "bulk " + i);
        signIn("alice");
        List<Status> newest = TwitterUtils.getCurrentTwitter(context).getHomeTimeline(new Paging(1, 100));
        // The cache holds 99 tweets, a gap and a tweet below it; a start without a refresh shows its first 100 rows,
        // which end on the gap.
        List<TimelineStatusAdapter.Item> cached = rows(newest.subList(0, 99));
        cached.add(new TimelineStatusAdapter.Item(true, null));
        cached.add(new TimelineStatusAdapter.Item(false, newest.get(99)));
        MainActivity a = startFromCache(cached, 100);
        RecyclerView list = list(a, HOME);
        assertEquals("GAP", text(list, 99));
        row(list, 100);
        list.smoothScrollBy(0, 400);
        waitFor(() -> count(list) > 101);
        settle();
        // The tweets older than the last one shown come below it, none of the newest again.
        assertEquals(132, count(list));
        assertEquals(newest.get(99).getText(), text(list, 100));
    }

    /** Deletes the tweet of the row through its details screen, as its author does. */
    private static void deleteFromDetails(MainActivity a, RecyclerView list, int row) {
        row(list, row).performClick();
        TweetDetailsActivity details = Robolectric.buildActivity(TweetDetailsActivity.class, next(a)).setup().get();
        details.findViewById(R.id.delete_button).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deletingTweetsBetweenGapsLeavesOneGapAndTheLastOneLeavesNoRow() throws Exception {
        signIn("alice");
        List<Status> home = TwitterUtils.getCurrentTwitter(context).getHomeTimeline(new Paging(1, 100));
        // Bob's retweet of alice's 1014, alice's own reply 1009 between two gaps, then 1014 itself.
        List<TimelineStatusAdapter.Item> cached = rows(List.of(home.get(0), home.get(5), home.get(1)));
        cached.add(2, new TimelineStatusAdapter.Item(true, null));
        cached.add(1, new TimelineStatusAdapter.Item(true, null));
        MainActivity a = startFromCache(cached, 5);
        RecyclerView list = list(a, HOME);
        assertEquals("@bob can't wait to try it!", text(list, 2));

        deleteFromDetails(a, list, 2);
        waitFor(() -> count(list) == 4);
        assertEquals("GAP", text(list, 1));
        assertEquals(home.get(1).getText(), text(list, 2));

        // 1014 and bob's retweet of it go, and the gap before them with nothing above: no row is left.
        deleteFromDetails(a, list, 2);
        waitFor(() -> count(list) == 0);
        layOut(list);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void refreshWorksAgainAfterTheTabsViewWasRebuiltDuringALoad() throws Exception {
        signIn("alice");
        MainActivity a = startMain();
        waitFor(() -> count(list(a, HOME)) == 11);
        server.state().addTweet("bob", "Fresh from the oven");
        // The refresh's request is held, and the home tab's view is dropped and rebuilt before it answers.
        TestScheduler held = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(scheduler -> held);
        pull(a, HOME);
        ViewPager pages = a.findViewById(R.id.view_pager);
        pages.setCurrentItem(2, false);
        settle();
        assertEquals(null, fragmentView(a, HOME));
        pages.setCurrentItem(0, false);
        settle();
        RxJavaHooks.setOnIOScheduler(scheduler -> IO_SCHEDULER);

        pull(a, HOME);
        waitFor(() -> count(list(a, HOME)) == 12);
        assertEquals("Fresh from the oven", text(list(a, HOME), 0));
    }

    @Test
    public void rateLimitShowsItsSnackbarAndALaterRefreshLoads() throws Exception {
        signIn("alice");
        server.failNext("home_timeline", 429);
        MainActivity a = startMain();
        waitFor(() -> shows(a.getWindow().getDecorView(), a.getString(R.string.toast_rate_limit)));
        assertEquals(View.VISIBLE, fragmentView(a, HOME).findViewById(R.id.empty).getVisibility());

        pull(a, HOME);
        waitFor(() -> count(list(a, HOME)) == 11);
        assertEquals(View.GONE, fragmentView(a, HOME).findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void likeRetweetAndDeleteShowInEveryOpenList() throws Exception {
        ApiState s = server.state();
        ApiState.User alice = s.user("alice");
        signIn("alice");
        MainActivity a = startMain();
        TweetListActivity bob = Robolectric.buildActivity(TweetListActivity.class,
                TweetListActivity.newTweetsIntent(context, 1001, "bob")).setup().get();
        RecyclerView bobList = bob.findViewById(R.id.recycler_view);
        waitFor(() -> count(list(a, HOME)) == 11 && count(list(a, MENTIONS)) == 3 && count(bobList) == 5);
        // 1008 "@alice the sourdough..." is home row 6, mentions row 1 and row 2 of bob's tweets.
        assertEquals("@alice the sourdough recipe is finally done #baking", text(bobList, 2));

        row(list(a, HOME), 6).findViewById(R.id.btnFavorite).performClick();
        waitFor(() -> alice.likes.contains(1008L) && counter(list(a, MENTIONS), 1, R.id.txtFavorite).equals("1"));
        assertEquals("1", counter(bobList, 2, R.id.txtFavorite));

        row(list(a, MENTIONS), 1).findViewById(R.id.btnRetweet).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> s.myRetweet(alice, s.tweet(1008)) != null && counter(list(a, HOME), 6, R.id.txtRetweet).equals("1"));
        assertEquals("1", counter(bobList, 2, R.id.txtRetweet));

        // Deleting alice's 1014 from its details screen drops it and bob's retweet of it (home rows 0 and 1).
        row(list(a, HOME), 1).performClick();
        TweetDetailsActivity details = Robolectric.buildActivity(TweetDetailsActivity.class, next(a)).setup().get();
        details.findViewById(R.id.delete_button).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> s.tweet(1014) == null && count(list(a, HOME)) == 9);
        assertEquals("Rye or spelt next? #baking", text(list(a, HOME), 0));
        assertEquals(4, count(bobList));
    }
}
