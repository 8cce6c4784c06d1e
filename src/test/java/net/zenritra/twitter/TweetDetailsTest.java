/*
 * Robolectric tests of the tweet details screen. The screen is opened either with the extras the
 * list rows put in, from a Status loaded through the app's client, or from a twitter.com status
 * link. The tests click buttons and menu items, answer dialogs through answer(), and read the
 * started activity through click(). They then check the stub server's state, the on-screen
 * counters and the intents started. They cover like and unlike, retweet, undo and quote, deleting
 * an own tweet and the effect on the home list, the conversation button, a deleted tweet, and
 * quoted-status cards and photo previews.
 */
package net.zenritra.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import net.zenritra.twitter.network.TwitterAPIClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.twitterapi.ApiState;
import twitter4j.Status;

public class TweetDetailsTest extends AppTestCase {

    private Status load(long id) {
        // The status is fetched through the app's client, blocking for the first emitted value.
        return new TwitterAPIClient(context).getStatus(id).toBlocking().first();
    }

    /** Opens the details of a row's status, with the extras the adapters put in. */
    private TweetDetailsActivity openRow(long id) {
        TweetDetailsActivity activity = open(TweetDetailsActivity.createIntent(context, load(id)));
        settle(); // the refresh of the passed-in copy
        return activity;
    }

    private static TweetDetailsActivity open(Intent intent) {
        return Robolectric.buildActivity(TweetDetailsActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The click is followed by settle so that asynchronous work can start its activity. Then the
     * most recently started intent is taken, which is null if nothing was started.
     */
    private static Intent click(Activity activity, View view) {
        view.performClick();
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks a button of the latest dialog and lets its work finish. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    @Test
    public void rowOpensAndLikeUnlikeAndActionsTargetTheTweet() throws Exception {
        signIn("alice");
        TweetDetailsActivity a = openRow(1013);
        View root = a.getWindow().getDecorView();
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollView).getVisibility());
        assertEquals("Rye or spelt next? #baking", text(root, R.id.tweet_text));
        assertEquals("@bob", text(root, R.id.account_screen_name));
        // The delete button is hidden because the tweet is bob's, not the signed-in alice's.
        assertEquals(View.GONE, a.findViewById(R.id.delete_button).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layoutConversation).getVisibility());

        ApiState.User alice = server.state().user("alice");
        a.findViewById(R.id.favorite_button).performClick();
        // The wait covers both the server's like list and the shown counter, since each updates on
        // its own.
        waitFor(() -> alice.likes.contains(1013L) && text(root, R.id.txtFavoritesValue).equals("1"));
        a.findViewById(R.id.favorite_button).performClick();
        // A second click on the same button undoes the like, and the count goes back to 0.
        waitFor(() -> !alice.likes.contains(1013L) && text(root, R.id.txtFavoritesValue).equals("0"));

        String url = "https://twitter.com/bob/status/1013";
        Intent intent = click(a, a.findViewById(R.id.btnAccount));
        assertEquals(UserDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The account button opens the author's profile by user id. The tweet is bob's, so this is
        // bob's id.
        assertEquals(1001L, intent.getLongExtra("user_id", 0));
        intent = click(a, a.findViewById(R.id.btnRetweets));
        assertEquals(UserListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1013L, intent.getLongExtra("status_id", 0));
        intent = click(a, a.findViewById(R.id.btnReply));
        assertEquals(TweetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1013L, ((Status) intent.getSerializableExtra("reply_to_status")).getId());
        intent = click(a, a.findViewById(R.id.btnShare));
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // The share text is "Tweet by @" plus the handle, followed by the status URL.
        assertEquals("Tweet by @bob: " + url, intent.getStringExtra(Intent.EXTRA_TEXT));

        // The copy-link menu item puts the status URL on the clipboard as the first item of the
        // clip.
        shadowOf(a).clickMenuItem(R.id.action_copy_link);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(a).clickMenuItem(R.id.action_open_on_other_app);
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    @Test
    public void statusLinkLoadsTheTweetAndConversationAndDeletedTweetSaysSo() throws Exception {
        signIn("alice");
        // The status id, 1009, comes from the link's path, and the tweet loads asynchronously. The
        // content stays hidden behind the progress bar until the load ends.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/alice/status/1009"));
        TweetDetailsActivity a = open(link);
        View root = a.getWindow().getDecorView();
        waitFor(() -> a.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("@bob can't wait to try it!", text(root, R.id.tweet_text));
        // The conversation section is shown for this tweet, and its button opens TweetListActivity
        // for the same status id.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutConversation).getVisibility());
        Intent intent = click(a, a.findViewById(R.id.btnConversation));
        assertEquals(TweetListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1009L, intent.getLongExtra("status_id", 0));

        // Id 99999 does not exist on the server. The screen shows the deleted-tweet toast and
        // never reveals its content.
        TweetDetailsActivity gone = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/bob/status/99999")));
        waitFor(() -> "This tweet has been deleted.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, gone.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void retweetUndoAndQuoteFromTheDialog() throws Exception {
        signIn("alice");
        ApiState state = server.state();
        ApiState.User alice = state.user("alice");
        TweetDetailsActivity a = openRow(1013);
        View root = a.getWindow().getDecorView();

        a.findViewById(R.id.retweet_button).performClick();
        // The retweet button asks first, and the positive button confirms the retweet.
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> state.myRetweet(alice, state.tweet(1013)) != null && text(root, R.id.txtRetweetsValue).equals("1"));

        a.findViewById(R.id.retweet_button).performClick();
        AlertDialog undo = (AlertDialog) ShadowDialog.getLatestDialog();
        // Once retweeted, the same dialog's positive button reads "Undo", and confirming removes
        // alice's retweet.
        assertEquals("Undo", undo.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> state.myRetweet(alice, state.tweet(1013)) == null && text(root, R.id.txtRetweetsValue).equals("0"));

        a.findViewById(R.id.retweet_button).performClick();
        // The neutral button quotes the tweet. It opens the composer with a leading space and the
        // status URL, and sets the cursor_top extra.
        answer(AlertDialog.BUTTON_NEUTRAL);
        Intent quote = shadowOf(a).getNextStartedActivity();
        assertEquals(TweetActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals(" https://twitter.com/bob/status/1013", quote.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(quote.getBooleanExtra("cursor_top", false));
    }

    @Test
    public void deletingOwnTweetClosesAndLeavesTheOpenLists() throws Exception {
        signIn("alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home list loads asynchronously, so the test waits for it to exist and hold more than
        // three rows. Its count is recorded before the delete.
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 3;
        });
        RecyclerView.Adapter<?> home = ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter();
        int rows = home.getItemCount();

        TweetDetailsActivity a = openRow(1014);
        // The delete button shows only on the signed-in user's own tweet, here 1014.
        assertEquals(View.VISIBLE, a.findViewById(R.id.delete_button).getVisibility());
        a.findViewById(R.id.delete_button).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(a::isFinishing);
        assertNull(server.state().tweet(1014));
        // the tweet and bob's retweet of it leave the home list
        assertEquals(rows - 2, home.getItemCount());
    }

    @Test
    public void quotedStatusLinksBecomeCardsAndPhotosOpenThePreview() throws Exception {
        signIn("alice");
        // The new tweet links one existing status and one missing status, which should render as a
        // found card and an empty card.
        ApiState.Tweet t = server.state().addTweet("carol",
                "See https://twitter.com/bob/status/1013 and https://twitter.com/bob/status/99999");
        // A 4×4 PNG is attached as the tweet's picture so the details screen has one photo
        // thumbnail.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        t.picture = png.toByteArray();
        t.pictureType = "png";

        TweetDetailsActivity a = openRow(t.id);
        ViewGroup cards = a.findViewById(R.id.quote_status_container);
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(3, cards.getChildCount()); // card, spacer, card
        View found = cards.getChildAt(0);
        View missing = cards.getChildAt(2);
        // The cards fill in asynchronously. The found card shows its quote layout and the missing
        // one shows its empty view.
        waitFor(() -> found.findViewById(R.id.layoutQuoteTweet).getVisibility() == View.VISIBLE
                && missing.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals("Rye or spelt next? #baking", text(found, R.id.txtText));
        assertEquals("@bob", text(found, R.id.account_screen_name));
        // Clicking the found card opens the details of the quoted tweet, 1013.
        Intent intent = click(a, found);
        assertEquals(TweetDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1013L, intent.getLongExtra("status_id", 0));

        ViewGroup medias = a.findViewById(R.id.layoutMedias);
        assertEquals(View.VISIBLE, medias.getVisibility());
        assertEquals(1, medias.getChildCount());
        intent = click(a, medias.getChildAt(0));
        assertEquals(ImagePreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The preview is built from the intent the thumbnail started. With one photo the pager has
        // one page and starts at index 0.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        androidx.viewpager.widget.ViewPager pager = preview.findViewById(R.id.image_preview_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }
}
