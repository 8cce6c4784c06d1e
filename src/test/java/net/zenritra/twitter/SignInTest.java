/*
 * Drives sign-in through TwitterOAuthActivity. The activity opens an authorization page with an
 * ACTION_VIEW intent, answerAuthorizationPage answers it as the user, and the resulting callback
 * URL comes back as a new intent. The tests cover a first sign-in started from the main screen, a
 * recreate while the request token is held, a repeat sign-in of a stored account, and server
 * failures on each token request. completeSignIn is static so that other tests can reuse the same
 * flow.
 */
package net.zenritra.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import net.zenritra.twitter.utils.TwitterUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

public class SignInTest extends AppTestCase {

    /** Waits for the sign-in screen to open the authorization page, answers it as the user and hands back the callback. */
    static void completeSignIn(ActivityController<TwitterOAuthActivity> controller, String screenName) throws Exception {
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // removes the intent it returns, so it is read only once, inside the wait.
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        String callback = answerAuthorizationPage(page[0].getDataString(), screenName);
        // The callback is the assertion message, so a failure shows the URL that came back.
        assertTrue(callback, callback.startsWith("true://callback?"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        // The activity finishes on failure as well as on success, so the failure test can reuse
        // this helper.
        waitFor(() -> controller.get().isFinishing());
    }

    private void assertMainScreenStarted(TwitterOAuthActivity activity) {
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A main screen built with this intent stays open, unlike the one with no account in the
        // first test.
        assertFalse(Robolectric.buildActivity(MainActivity.class, main).create().get().isFinishing());
    }

    @Test
    public void newUserIsSentToSignInAndSignsIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // With no stored account, the main screen finishes in onCreate and starts the sign-in
        // screen.
        assertTrue(main.isFinishing());
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals(TwitterOAuthActivity.class.getName(), signIn.getComponent().getClassName());

        ActivityController<TwitterOAuthActivity> controller =
                Robolectric.buildActivity(TwitterOAuthActivity.class, signIn).setup();
        completeSignIn(controller, "alice");

        assertEquals(context.getString(R.string.twitter_oauth_message_authorization_successful),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, TwitterUtils.getAccountCount(context));
        assertEquals(0, TwitterUtils.getCurrentUserIndex(context));
        assertEquals(server.state().user("alice").token, TwitterUtils.getCurrentAccessToken(context).getToken());
        assertMainScreenStarted(controller.get());
    }

    @Test
    public void screenTurnedBeforeTheRequestTokenArrivedStillSignsIn() throws Exception {
        TestScheduler held = new TestScheduler();
        // Holding io keeps the request token fetch pending across recreate; triggerActions then
        // lets it answer, and the normal scheduler is restored before the page is answered.
        RxJavaHooks.setOnIOScheduler(scheduler -> held);
        ActivityController<TwitterOAuthActivity> controller = Robolectric.buildActivity(TwitterOAuthActivity.class).setup();
        // The screen turns while the request token is still being fetched.
        controller.recreate();
        held.triggerActions();
        RxJavaHooks.setOnIOScheduler(scheduler -> IO_SCHEDULER);
        completeSignIn(controller, "alice");
        assertEquals(1, TwitterUtils.getAccountCount(context));
        assertMainScreenStarted(controller.get());
    }

    @Test
    public void signingInAgainAsStoredUserAddsNoDuplicate() throws Exception {
        signIn("alice");
        signIn("bob");
        ActivityController<TwitterOAuthActivity> controller = Robolectric.buildActivity(TwitterOAuthActivity.class).setup();
        completeSignIn(controller, "alice");

        assertEquals(context.getString(R.string.twitter_oauth_message_account_already_registered),
                ShadowToast.getTextOfLatestToast());
        // Signing in again as alice keeps the count at two and sets the current index to 1.
        assertEquals(2, TwitterUtils.getAccountCount(context));
        assertEquals(1, TwitterUtils.getCurrentUserIndex(context));
        assertMainScreenStarted(controller.get());
    }

    @Test
    public void failedTokenRequestsShowFailureAndClose() throws Exception {
        String failed = context.getString(R.string.twitter_oauth_message_authorization_failed);

        // The next request_token call answers 500, so the activity closes with the failure toast
        // and opens no page.
        server.failNext("request_token", 500);
        TwitterOAuthActivity noPage = Robolectric.buildActivity(TwitterOAuthActivity.class).setup().get();
        waitFor(noPage::isFinishing);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        ActivityController<TwitterOAuthActivity> controller = Robolectric.buildActivity(TwitterOAuthActivity.class).setup();
        // Here the page is answered but the access token call fails with 401, so no account is
        // stored and no main screen is started.
        server.failNext("access_token", 401);
        completeSignIn(controller, "alice");
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(0, TwitterUtils.getAccountCount(context));
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }
}
