/*
 * Tests the direct message inbox and conversation screens against the test's API server. The inbox
 * lists received messages newest first, with coloured mentions, hashtags and links, and a row
 * opens the conversation with that sender. The conversation sends and deletes the user's own
 * messages. Messages are added to the server state before sign-in, and the tests read both the
 * screens and that state to check each action. Failures and rate limits are forced with failNext,
 * so that the empty view's message and the toast can be checked. Rows are read only after the
 * RecyclerView is laid out by hand, since a holder exists only for laid-out rows.
 */
package net.zenritra.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.twitterapi.ApiState;
import twitter4j.User;

public class DirectMessageTest extends AppTestCase {

    /**
     * Measuring and laying out at a fixed 1080 by 4000 pixels makes the RecyclerView bind holders
     * for the rows that fit. Each call repeats the layout, so rows added since the last call are
     * bound too.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The message texts listed (footer rows have no text view). */
    private static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is looked up twice, and each lookup lays the list out again; rows without
            // txtText, such as the footer, are skipped.
            if (row(list, i).findViewById(R.id.txtText) != null) out.add(text(row(list, i), R.id.txtText));
        }
        return out;
    }

    /** Opens the inbox and waits until it has loaded. */
    private static DirectMessageActivity openInbox(Intent intent) {
        DirectMessageActivity inbox = Robolectric.buildActivity(DirectMessageActivity.class, intent).setup().get();
        // The progress bar going GONE marks the end of the first load, whether it succeeded or
        // failed.
        waitFor(() -> inbox.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return inbox;
    }

    /** The intent the inbox row of the given sender starts. */
    private Intent conversationWith(DirectMessageActivity inbox, String name) {
        RecyclerView list = inbox.findViewById(R.id.recycler_view);
        int i = 0;
        while (!name.equals(text(row(list, i), R.id.account_name))) i++;
        row(list, i).performClick();
        // The click starts the conversation activity; the intent is taken rather than run, so the
        // caller can build the activity from it.
        return shadowOf(inbox).getNextStartedActivity();
    }

    @Test
    public void inboxListsReceivedMessagesNewestFirstWithColouredEntities() throws Exception {
        ApiState s = server.state();
        // A new message dated now is sent from carol to alice, holding a mention, a hashtag and a
        // link.
        s.sendMessage(s.user("carol"), s.user("alice"), "Look @bob #photography https://example.com/pics", new Date());
        signIn("alice");
        // The drawer's messages item opens the inbox.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_direct_message).performClick();
        // Advances the main looper clock by 500 ms, so that work the click posts with a delay also
        // runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DirectMessageActivity.class.getName(), opened.getComponent().getClassName());
        DirectMessageActivity inbox = openInbox(opened);
        RecyclerView list = inbox.findViewById(R.id.recycler_view);
        // carol's message, dated now, comes first, and its link shows without the scheme.
        assertEquals(Arrays.asList("Look @bob #photography example.com/pics", "Bread on Saturday?"), texts(list));

        View first = row(list, 0);
        assertEquals("Carol Chen", text(first, R.id.account_name));
        assertEquals("@carol", text(first, R.id.account_screen_name));
        assertFalse(text(first, R.id.txtTime).isEmpty());
        Spanned body = (Spanned) ((TextView) first.findViewById(R.id.txtText)).getText();
        // Each entity must carry exactly one colour span that starts and ends on it: in "Look @bob
        // #photography example.com/pics", @bob spans 5 to 9, #photography 10 to 22 and
        // example.com/pics 23 to 39.
        for (String part : new String[]{"@bob", "#photography", "example.com/pics"}) {
            int start = body.toString().indexOf(part);
            ForegroundColorSpan[] spans = body.getSpans(start, start + part.length(), ForegroundColorSpan.class);
            assertEquals(part, 1, spans.length);
            assertEquals(part, start, body.getSpanStart(spans[0]));
            assertEquals(part, start + part.length(), body.getSpanEnd(spans[0]));
        }

        Intent intent = conversationWith(inbox, "Bob Baker");
        assertEquals(DirectMessageDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The conversation gets the other user as a serialized twitter4j User under the "user"
        // extra.
        assertEquals("bob", ((User) intent.getSerializableExtra("user")).getScreenName());
    }

    @Test
    public void conversationMergesSendsAndDeletesOwnMessages() throws Exception {
        ApiState s = server.state();
        // Only bob's thread is opened, so carol's two messages must not appear in it.
        s.sendMessage(s.user("carol"), s.user("alice"), "Hi from carol", new Date());
        s.sendMessage(s.user("alice"), s.user("carol"), "Hi carol", new Date());
        s.sendMessage(s.user("bob"), s.user("alice"), "Great, see you", new Date());
        signIn("alice");
        Intent intent = conversationWith(openInbox(null), "Bob Baker");
        DirectMessageDetailsActivity activity = Robolectric.buildActivity(DirectMessageDetailsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The conversation lists oldest first, the reverse of the inbox: the message added just
        // now comes last.
        waitFor(() -> list.getAdapter().getItemCount() >= 3);
        assertEquals(Arrays.asList("Bread on Saturday?", "Yes please, I'll bring coffee.", "Great, see you"), texts(list));

        // An empty field sends nothing.
        int stored = s.messages.size();
        activity.findViewById(R.id.send_button).performClick();
        assertEquals(activity.getString(R.string.direct_message_error_empty_message), ShadowToast.getTextOfLatestToast());
        // Lets any background send finish before the server count is compared.
        settle();
        assertEquals(stored, s.messages.size());

        EditText field = activity.findViewById(R.id.edit_text);
        field.setText("Bring rye");
        activity.findViewById(R.id.send_button).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Bring rye", texts(list).get(3));
        // A successful send clears the field.
        assertEquals("", field.getText().toString());
        // The server's last message entry is the one just sent, and it must go to bob.
        ApiState.Message sent = s.messages.lastEntry().getValue();
        assertTrue(sent.text.equals("Bring rye") && sent.recipientId == s.user("bob").id);

        // Another user's message: a long press does nothing.
        assertFalse(row(list, 0).performLongClick());
        assertNull(ShadowDialog.getLatestDialog());

        // An own message: a long press offers delete, and the row goes.
        long own = s.messages.values().stream().filter(m -> m.text.startsWith("Yes please")).findFirst().get().id;
        assertTrue(row(list, 1).performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row leaves the list once the delete completes, leaving three.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Bread on Saturday?", "Great, see you", "Bring rye"), texts(list));
        assertFalse(s.messages.containsKey(own));
    }

    @Test
    public void emptyFailedAndRateLimitedLoads() throws Exception {
        // dave's inbox loads empty, so the empty view shows the no-message text.
        signIn("dave");
        DirectMessageActivity empty = openInbox(null);
        TextView emptyView = empty.findViewById(R.id.empty_message);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(empty.getString(R.string.error_no_message), emptyView.getText().toString());

        // failNext makes the next direct_messages request answer 500, which the inbox shows as a
        // failed load rather than an empty one.
        server.failNext("direct_messages", 500);
        DirectMessageActivity failed = openInbox(null);
        TextView failedView = failed.findViewById(R.id.empty_message);
        assertEquals(View.VISIBLE, failedView.getVisibility());
        assertEquals(failed.getString(R.string.error_get_message_failed), failedView.getText().toString());

        // alice becomes current, since signIn makes the latest account current.
        signIn("alice");
        Intent intent = conversationWith(openInbox(null), "Bob Baker");
        // The 429 is set up after the inbox has loaded, so only the conversation's first request
        // is limited; the conversation shows the rate-limit toast and its empty view.
        server.failNext("direct_messages", 429);
        DirectMessageDetailsActivity limited = Robolectric.buildActivity(DirectMessageDetailsActivity.class, intent).setup().get();
        waitFor(() -> limited.findViewById(R.id.empty_message).getVisibility() == View.VISIBLE);
        assertEquals(limited.getString(R.string.toast_rate_limit), ShadowToast.getTextOfLatestToast());
    }
}
