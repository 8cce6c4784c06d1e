/*
 * Robolectric tests of the compose screen, TweetActivity, driven against the stub server. Each
 * test opens the activity with a particular intent and works its editor and buttons through the
 * small view-lookup helpers. It then checks the remaining-character counter, whether the send
 * button is clickable, toasts and the server's tweets. A post is detected by waitForNewTweet,
 * which compares the largest key in the server's tweet map with the key recorded before the
 * action. The tests cover replies, shared text, a view link, a picture, switching accounts, a
 * failed post and the location button.
 */
package net.zenritra.twitter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import net.zenritra.twitter.network.TwitterAPIClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.twitterapi.ApiState;

public class TweetComposeTest extends AppTestCase {

    private static TweetActivity open(Intent intent) {
        return Robolectric.buildActivity(TweetActivity.class, intent).setup().get();
    }

    private static EditText editor(Activity a) {
        return a.findViewById(R.id.edit_tweet);
    }

    private static String left(Activity a) {
        return ((TextView) a.findViewById(R.id.left_count)).getText().toString();
    }

    private static View sendButton(Activity a) {
        return a.findViewById(R.id.tweet_button);
    }

    /** The newest tweet on the server once it is not the one seen before. */
    private ApiState.Tweet waitForNewTweet(long lastIdBefore) {
        // The tweet map is ordered by key, and the check relies on a new tweet getting a larger id
        // than the recorded one. It then returns the entry with the largest key.
        waitFor(() -> server.state().tweets.lastKey() > lastIdBefore);
        return server.state().tweets.lastEntry().getValue();
    }

    @Test
    public void newTweetIsPostedAndReplyCarriesInReplyTo() throws Exception {
        signIn("alice");
        long alice = server.state().user("alice").id;
        // This key is recorded before anything is sent, so the wait can tell the new tweet apart
        // from existing ones.
        long last = server.state().tweets.lastKey();
        TweetActivity a = open(new Intent(context, TweetActivity.class));
        editor(a).setText("Hello from the composer");
        sendButton(a).performClick();
        ApiState.Tweet t = waitForNewTweet(last);
        assertEquals("Hello from the composer", t.text);
        assertEquals(alice, t.userId);
        // After a successful send the activity finishes itself and shows the "Tweet sent." toast.
        waitFor(a::isFinishing);
        assertEquals("Tweet sent.", ShadowToast.getTextOfLatestToast());

        // Status 1013 is loaded through the app's own client, blocking for the first emitted
        // value, so the reply intent is built from a real Status as the lists would build it.
        twitter4j.Status rye = new TwitterAPIClient(context).getStatus(1013).toBlocking().first();
        TweetActivity reply = open(TweetActivity.createReplyIntent(context, rye));
        // The reply is prefilled with the author's handle and a trailing space. "@bob " is 5
        // characters, so the cursor sits at its end.
        assertEquals("@bob ", editor(reply).getText().toString());
        assertEquals(5, editor(reply).getSelectionStart());
        editor(reply).append("spelt!");
        sendButton(reply).performClick();
        // The first tweet's id is the new baseline, so only the reply satisfies the wait.
        t = waitForNewTweet(t.id);
        assertEquals("@bob spelt!", t.text);
        assertEquals(1013L, t.inReplyToStatusId);
        waitFor(reply::isFinishing);
    }

    @Test
    public void counterUsesWeightedLengthAndBlocksEmptyOrOverlongText() throws Exception {
        signIn("alice");
        TweetActivity a = open(new Intent(context, TweetActivity.class));
        // With empty text the counter shows the full 280 and sending is blocked.
        assertEquals("280", left(a));
        assertFalse(sendButton(a).isClickable());

        // a link counts 23 whatever its length, so this 376-character text still fits
        editor(a).setText("x".repeat(250) + " https://example.com/" + "a".repeat(105));
        // The weighted length is 250 x's, 1 space and 23 for the link, which is 274. 280 − 274
        // leaves 6.
        assertEquals("6", left(a));
        assertTrue(sendButton(a).isClickable());

        // CJK characters weigh 2: 140 fill the tweet exactly, 141 go over
        editor(a).setText("あ".repeat(140));
        assertEquals("0", left(a));
        assertTrue(sendButton(a).isClickable());
        editor(a).append("あ");
        // 141 characters × 2 = 282, which is 2 over the limit of 280.
        assertEquals("-2", left(a));
        assertFalse(sendButton(a).isClickable());
        // An over-limit count is drawn in the incorrect color.
        assertEquals(a.getColor(R.color.incorrect), ((TextView) a.findViewById(R.id.left_count)).getCurrentTextColor());

        editor(a).setText("");
        assertEquals("280", left(a));
        assertFalse(sendButton(a).isClickable());
    }

    @Test
    public void sharedTextAndTweetIntentLinkPrefillTheEditor() throws Exception {
        signIn("alice");
        // "Worth a read" is 12 characters, which leaves 280 − 12 = 268.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Worth a read");
        TweetActivity shared = open(share);
        assertEquals("Worth a read", editor(shared).getText().toString());
        assertEquals("268", left(shared));

        // a shared picture whose provider finds no row attaches nothing
        ShadowContentResolver.registerProviderInternal("pictures.example", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The cursor has the requested columns but no rows, so the picture cannot be
                // resolved.
                return new MatrixCursor(projection);
            }
            // The image type makes the shared uri be treated as a picture. The text is still
            // prefilled and the preview stays hidden.
            @Override public String getType(Uri uri) { return "image/png"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        TweetActivity picture = open(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "Gone")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://pictures.example/1")));
        assertEquals("Gone", editor(picture).getText().toString());
        assertEquals(View.GONE, picture.findViewById(R.id.layoutImagePreview).getVisibility());

        Uri link = Uri.parse("https://twitter.com/intent/tweet?text=Hi%20there&url=https%3A%2F%2Fexample.com%2Fpost&via=carol");
        TweetActivity viewed = open(new Intent(Intent.ACTION_VIEW, link));
        assertEquals("Hi there https://example.com/post @carol", editor(viewed).getText().toString());
        assertTrue(sendButton(viewed).isClickable());
    }

    @Test
    public void accountPickerSwitchesTheSendingAccount() throws Exception {
        signIn("alice");
        // With two accounts signed in, the picker's checked row is 1, not alice's row 0. So the
        // composer starts on the other account, and picking row 0 switches the sender to alice.
        signIn("bob");
        long last = server.state().tweets.lastKey();
        TweetActivity a = open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Sent as alice"));
        // This icon is visible here, where two accounts are signed in.
        assertEquals(View.VISIBLE, a.findViewById(R.id.other_account_icon).getVisibility());
        a.findViewById(R.id.current_account_container).performClick();
        settle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView accounts = picker.getListView();
        assertEquals("@alice", accounts.getAdapter().getItem(0).toString());
        assertEquals(1, accounts.getCheckedItemPosition());
        // A real row view from the adapter is passed so the click goes through the list's
        // item-click handling for position 0.
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        settle();
        sendButton(a).performClick();
        ApiState.Tweet t = waitForNewTweet(last);
        assertEquals("Sent as alice", t.text);
        // The tweet is stored under alice's id, showing the switch took effect before sending.
        assertEquals(server.state().user("alice").id, t.userId);
    }

    @Test
    public void pickedPictureIsSentWithTheTweet() throws Exception {
        signIn("alice");
        Application app = (Application) context;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = new File(context.getCacheDir(), "picked.png");
        // A real 3×2 PNG is written to the cache directory so the picked uri points at a readable
        // image. Its bytes are compared with the upload at the end.
        ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        long last = server.state().tweets.lastKey();

        TweetActivity a = open(new Intent(context, TweetActivity.class));
        a.findViewById(R.id.picture_button).performClick();
        // The picture button starts GalleryActivity, and its result is fed back by hand with the
        // file uri as data.
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        settle();

        ViewGroup previews = a.findViewById(R.id.layoutMedias);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutImagePreview).getVisibility());
        assertEquals(1, previews.getChildCount());
        // a picture alone makes the tweet sendable
        assertTrue(sendButton(a).isClickable());

        // removing it leaves nothing to send; a tap that still reaches the button's listener is refused by the server
        previews.getChildAt(0).findViewById(R.id.cancel_button).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.layoutImagePreview).getVisibility());
        assertFalse(sendButton(a).isClickable());
        sendButton(a).performClick();
        waitFor(() -> "Could not send the tweet.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(last, (long) server.state().tweets.lastKey());

        a.findViewById(R.id.picture_button).performClick();
        // The picture is picked again through the same gallery round trip before the real send.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        settle();
        sendButton(a).performClick();
        ApiState.Tweet t = waitForNewTweet(last);
        assertNotNull(t.picture);
        // The uploaded bytes must equal the file's bytes exactly.
        assertArrayEquals(Files.readAllBytes(png.toPath()), t.picture);
        waitFor(a::isFinishing);
    }

    @Test
    public void failedPostShowsToastAndButtonComesBack() throws Exception {
        signIn("alice");
        long last = server.state().tweets.lastKey();
        TweetActivity a = open(new Intent(context, TweetActivity.class));
        editor(a).setText("Second time lucky");
        // The next statuses/update call is made to fail with 503, so the first send fails.
        server.failNext("statuses/update", 503);
        sendButton(a).performClick();
        // The progress indicator shows straight after the click, before the failure comes back.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress_tweet_button).getVisibility());
        waitFor(() -> "Could not send the tweet.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(last, (long) server.state().tweets.lastKey());
        assertFalse(a.isFinishing());
        // After the failure the progress indicator is hidden, the label returns and the button is
        // clickable again, so the user can retry.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progress_tweet_button).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tweet_button_label).getVisibility());
        assertTrue(sendButton(a).isClickable());

        // Retrying with the same text stores it, so the failure did not clear the editor.
        sendButton(a).performClick();
        assertEquals("Second time lucky", waitForNewTweet(last).text);
    }

    @Test
    public void locationWithoutPlayServicesShowsMessageAndSendsNothing() throws Exception {
        signIn("alice");
        long last = server.state().tweets.lastKey();
        TweetActivity a = open(new Intent(context, TweetActivity.class));
        editor(a).setText("Here I am");
        // With the location button on, sending without Google Play services shows a message in the
        // window instead of posting. The message is searched for in the view tree with hasText.
        a.findViewById(R.id.location_button).performClick();
        sendButton(a).performClick();
        settle();
        assertTrue(hasText(a.getWindow().getDecorView(), "Location needs Google Play services."));
        assertEquals(last, (long) server.state().tweets.lastKey());
        assertTrue(sendButton(a).isClickable());
        assertFalse(a.isFinishing());
    }

    /**
     * Depth-first search of the view tree. It returns true at the first TextView whose whole text
     * equals the given string, and false when none does.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
