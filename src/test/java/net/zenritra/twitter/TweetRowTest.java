/*
 * Drives the tweet row's buttons and taps against a test server's state, with the same row shown
 * in two places: the home timeline (MainActivity) and bob's tweet list (TweetListActivity). Each
 * test first seeds or changes server.state(), signs in, opens the screens, and waits for the rows
 * to load. It then clicks views and reads either the started intent, the dialog shown, or the
 * row's counters. checkRowOpens holds the five checks both lists must pass, so one tweet is
 * checked once per list. Server-side state such as likes and retweets is asserted next to the
 * counters on screen, so both the request and the UI update are covered.
 */
package net.zenritra.twitter;

import static net.zenritra.twitter.TimelineTest.HOME;
import static net.zenritra.twitter.TimelineTest.count;
import static net.zenritra.twitter.TimelineTest.counter;
import static net.zenritra.twitter.TimelineTest.latestDialog;
import static net.zenritra.twitter.TimelineTest.list;
import static net.zenritra.twitter.TimelineTest.next;
import static net.zenritra.twitter.TimelineTest.row;
import static net.zenritra.twitter.TimelineTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;


import org.junit.Test;
import org.robolectric.Robolectric;

import stub.twitterapi.ApiState;
import twitter4j.Status;

/** The actions of a tweet row, in the timeline's adapter and in StatusAdapter (TweetListActivity). */
public class TweetRowTest extends AppTestCase {


    /**
     * Opens bob's tweet list (user 1001) as a fully set-up activity; the list loads on its own, so
     * callers still wait for its rows.
     */
    private static TweetListActivity bobsTweets(android.content.Context context) {
        return Robolectric.buildActivity(TweetListActivity.class, TweetListActivity.newTweetsIntent(context, 1001, "bob")).setup().get();
    }

    /**
     * Fails with a NullPointerException for an intent without an explicit component, such as the
     * ACTION_SEND share intent, so it is only used on intents that target an activity.
     */
    private static String component(Intent i) {
        return i.getComponent().getClassName();
    }

    /** Tap, reply, share, icon and photo of row 0 (bob's tweet with a picture); returns the photo's intent. */
    private static Intent checkRowOpens(Activity a, RecyclerView list, long id) {
        // Each click is followed at once by next(a), so every intent is read right after the click
        // that started it and cannot be taken for the intent of a later button.
        View row = row(list, 0);
        row.performClick();
        Intent i = next(a);
        // A plain tap on the row body opens the details screen for that same status id.
        assertEquals(TweetDetailsActivity.class.getName(), component(i));
        assertEquals(id, i.getLongExtra("status_id", 0));
        row.findViewById(R.id.btnReply).performClick();
        i = next(a);
        assertEquals(TweetActivity.class.getName(), component(i));
        // The reply composer gets the whole Status object as a serializable extra, not just its
        // id.
        assertEquals(id, ((Status) i.getSerializableExtra("reply_to_status")).getId());
        row.findViewById(R.id.btnShare).performClick();
        i = next(a);
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("Tweet by @bob: http://twitter.com/bob/status/" + id, i.getStringExtra(Intent.EXTRA_TEXT));
        row.findViewById(R.id.account_icon).performClick();
        i = next(a);
        assertEquals(UserDetailsActivity.class.getName(), component(i));
        assertEquals(1001, i.getLongExtra("user_id", 0));
        ((ViewGroup) row.findViewById(R.id.layoutMedias)).getChildAt(0).performClick();
        i = next(a);
        // Only the first media child is tapped; the preview gets a list of URLs, here of length
        // one because the tweet carries a single picture.
        assertEquals(ImagePreviewActivity.class.getName(), component(i));
        List<String> urls = i.getStringArrayListExtra("urls");
        assertEquals(1, urls.size());
        // The URL ends in the picture type set on the tweet ("png") plus ":orig"; the whole URL is
        // the failure message so a mismatch shows what was built.
        assertTrue(urls.get(0), urls.get(0).endsWith("/media/" + id + ".png:orig"));
        return i;
    }

    /**
     * The photo tweet is added last, so it is row 0 both on alice's home timeline and in bob's
     * list.
     */
    @Test
    public void rowOpensDetailsReplyShareProfileAndPhoto() throws Exception {
        ApiState.Tweet photo = server.state().addTweet("bob", "Look at this crust https://brew.example/guide?step=2");
        // Encodes a real 8x8 PNG so the tweet carries valid image bytes, and not an arbitrary byte
        // array.
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        photo.picture = png.toByteArray();
        photo.pictureType = "png";
        signIn("alice");
        MainActivity a = TimelineTest.startMain();
        TweetListActivity b = bobsTweets(context);
        RecyclerView bobList = b.findViewById(R.id.recycler_view);
        // Both lists must finish loading before any row is read; the expected counts include the
        // tweet added above.
        waitFor(() -> count(list(a, HOME)) == 12 && count(bobList) == 6);

        checkRowOpens(a, list(a, HOME), photo.id);
        // The link is shown as its display URL, coloured whole; bob is verified.
        View first = row(list(a, HOME), 0);
        // The span check below traces the numbers: "Look at this crust " is 19 characters, and the
        // display text "brew.example/guide?step=2" is 25, so the link covers 19 to 44.
        Spanned text = (Spanned) ((TextView) first.findViewById(R.id.txtText)).getText();
        assertTrue(text.toString(), text.toString().startsWith("Look at this crust brew.example/guide?step=2 "));
        // Asking for spans over character 19 alone finds the colour span that starts the link; its
        // start and end then prove the whole display URL is coloured and nothing before or after
        // it.
        ForegroundColorSpan[] link = text.getSpans(19, 20, ForegroundColorSpan.class);
        assertEquals(19, text.getSpanStart(link[0]));
        assertEquals(44, text.getSpanEnd(link[0]));
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgOfficial).getVisibility());
        // The same five checks run on bob's list; the photo intent it returns is then started to
        // prove the preview pages through exactly one image.
        Intent preview = checkRowOpens(b, bobList, photo.id);
        ImagePreviewActivity p = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        assertEquals(1, ((ViewPager) p.findViewById(R.id.image_preview_pager)).getAdapter().getCount());

        // A retweet row (bob's of alice's 1014) names the retweeter and opens the author's profile.
        View rt = row(list(a, HOME), 1);
        assertTrue(shows(rt, "Retweeted by Bob Baker"));
        // The badge is gone on this row even though bob, the retweeter, is verified.
        assertEquals(View.GONE, rt.findViewById(R.id.imgOfficial).getVisibility());
        rt.findViewById(R.id.account_icon).performClick();
        // The profile opened is alice's (1000), the author of the retweeted tweet, not bob's
        // (1001).
        assertEquals(1000, next(a).getLongExtra("user_id", 0));
    }

    @Test
    public void linkWithADollarSignShowsItsDisplayUrl() throws Exception {
        // The URL contains "$1", which in a Java regex replacement string would refer to a group;
        // the expected text keeps it literally.
        server.state().addTweet("bob", "Half price https://shop.example/deal$1");
        signIn("alice");
        RecyclerView bobList = bobsTweets(context).findViewById(R.id.recycler_view);
        waitFor(() -> count(bobList) == 6);
        assertEquals("Half price shop.example/deal$1", TimelineTest.text(bobList, 0));
    }

    @Test
    public void longTapOnAReplyOpensTheConversationMenu() throws Exception {
        signIn("alice");
        MainActivity a = TimelineTest.startMain();
        // Only alice's home timeline is needed here, without the extra tweet, so its count is one
        // lower than in the first test.
        waitFor(() -> count(list(a, HOME)) == 11);
        // Home row 2 is 1013, no reply: the long tap is not taken.
        assertFalse(row(list(a, HOME), 2).performLongClick());
        // settle lets any pending fragment transaction run, so the absent fragment proves no menu
        // was ever added, not just that it was not yet shown.
        settle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("TweetContextMenuFragment"));

        // Home row 5 is 1009, alice's reply to 1008.
        assertTrue(row(list(a, HOME), 5).performLongClick());
        // The menu is a DialogFragment looked up by its tag, and its AlertDialog supplies the list
        // of items.
        settle();
        DialogFragment menu = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("TweetContextMenuFragment");
        AlertDialog dialog = (AlertDialog) menu.getDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), a.getString(R.string.tweet_conversation)));
        // Item 0 is clicked directly on the dialog's ListView; the check above shows its text is
        // the conversation entry.
        dialog.getListView().performItemClick(null, 0, 0);
        Intent i = next(a);
        assertEquals(TweetListActivity.class.getName(), component(i));
        // The -1 and 0 defaults would fail the asserts if the extras were missing.
        assertEquals(TweetListActivity.LIST_TYPE_TWEET_AND_REPLIES, i.getIntExtra(TweetListActivity.EXTRA_LIST_TYPE, -1));
        assertEquals(1009, i.getLongExtra(TweetListActivity.EXTRA_TWEET_ID, 0));
    }

    @Test
    public void likeAndRetweetToggleBackAndRetweetDialogQuotes() throws Exception {
        // Before opening the screen, alice retweets 1013 so that row starts in the retweeted
        // state, while 1005 already counts her like.
        ApiState s = server.state();
        ApiState.User alice = s.user("alice");
        s.retweet(alice, 1013, new java.util.Date());
        signIn("alice");
        TweetListActivity b = bobsTweets(context);
        RecyclerView bobList = b.findViewById(R.id.recycler_view);
        // bob's tweets: 1015, 1013 (retweeted by alice), 1008, 1005 (liked by alice).
        waitFor(() -> count(bobList) == 5);

        // Row 0 is bob's retweet of alice's 1014: a like and its undo show on that row.
        row(bobList, 0).findViewById(R.id.btnFavorite).performClick();
        // Waiting on both the server's likes and the row's counter checks that the request reached
        // the server and that the row was updated from it; the second click then undoes both.
        waitFor(() -> alice.likes.contains(1014L) && counter(bobList, 0, R.id.txtFavorite).equals("1"));
        row(bobList, 0).findViewById(R.id.btnFavorite).performClick();
        waitFor(() -> !alice.likes.contains(1014L) && counter(bobList, 0, R.id.txtFavorite).equals("0"));

        // Row 3 is 1005, which starts liked, so the first tap removes the like and the counter
        // drops from 1 to 0.
        assertEquals("1", counter(bobList, 3, R.id.txtFavorite));
        row(bobList, 3).findViewById(R.id.btnFavorite).performClick();
        waitFor(() -> !alice.likes.contains(1005L) && counter(bobList, 3, R.id.txtFavorite).equals("0"));

        // Row 1 is 1013, already retweeted by alice, so the retweet button asks to undo instead of
        // retweeting.
        row(bobList, 1).findViewById(R.id.btnRetweet).performClick();
        AlertDialog undo = latestDialog();
        assertTrue(shows(undo.getWindow().getDecorView(), b.getString(R.string.dialog_undo_retweet_title)));
        undo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Undoing removes alice's retweet from the server state (myRetweet becomes null) and sets
        // the row's retweet counter to 0.
        waitFor(() -> s.myRetweet(alice, s.tweet(1013)) == null && counter(bobList, 1, R.id.txtRetweet).equals("0"));

        // Not retweeted any more: the dialog offers a retweet again, and Quote opens the composer with the link.
        row(bobList, 1).findViewById(R.id.btnRetweet).performClick();
        AlertDialog retweet = latestDialog();
        assertTrue(shows(retweet.getWindow().getDecorView(), b.getString(R.string.dialog_retweet_title)));
        // The neutral button is Quote; settle lets the click's work finish before the started
        // intent is read.
        retweet.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        Intent quote = next(b);
        assertEquals(TweetActivity.class.getName(), component(quote));
        // The composer text starts with a space before the tweet's link, and cursor_top asks for
        // the cursor in front of it, leaving room for the quote's own words.
        assertEquals(" http://twitter.com/bob/status/1013", quote.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(quote.getBooleanExtra("cursor_top", false));
    }

    @Test
    public void undoFromTheOriginalOfOwnRetweetedTweetDeletesOnlyTheRetweet() throws Exception {
        ApiState s = server.state();
        ApiState.User alice = s.user("alice");
        // alice retweets her own 1014; the returned Tweet is her retweet, whose id is checked for
        // deletion below.
        ApiState.Tweet own = s.retweet(alice, 1014, new java.util.Date());
        signIn("alice");
        MainActivity a = TimelineTest.startMain();
        // Home: alice's retweet, bob's retweet 1015, then the original 1014.
        waitFor(() -> count(list(a, HOME)) == 12);
        // Row 2 is the original 1014, not the retweet row, and its undo is confirmed with the
        // positive button.
        row(list(a, HOME), 2).findViewById(R.id.btnRetweet).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the retweet is removed: its id is gone and the home list loses one row (12 to 11),
        // while 1014 itself keeps its text.
        waitFor(() -> s.tweet(own.id) == null && count(list(a, HOME)) == 11);
        assertEquals("Shipped the new release today #coding #release", s.tweet(1014).text);
    }
}
