package net.zenritra.twitter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.billingclient.api.ProxyBillingActivity;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.zenritra.twitter.network.TwitterAPIClient;
import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.utils.manager.TimelineCacheManager;
import net.zenritra.twitter.utils.manager.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rx.Scheduler;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import stub.playbilling.PlayBillingService;
import stub.twitterapi.TwitterApiServer;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Base of the app's tests: a fresh Twitter API stand-in (seed data) on the port that the build's twitter4j settings
 * name, the app's singletons dropped, Google Play's billing service stand-in (unpaid) bound as the device's Play Store
 * would be, and helpers that sign in and wait for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The app's io threads, which each test waits for at its end, so that no cache write or request reaches the next. */
    private static final ThreadPoolExecutor IO = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
            new SynchronousQueue<>(), r -> {
                Thread t = new Thread(r, "app-io");
                t.setDaemon(true);
                return t;
            });
    static final Scheduler IO_SCHEDULER = Schedulers.from(IO);

    protected TwitterApiServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        RxJavaHooks.setOnIOScheduler(scheduler -> IO_SCHEDULER);
        dropSnackbarQueue();
        server = TwitterApiServer.start(Integer.getInteger("stub.port"));
        context = RuntimeEnvironment.getApplication();
        UserManager.clearInstance();
        TimelineCacheManager.getInstance(context).clearMemoryCache().await();
        TimelineCacheManager.getInstance(context).clearDiskCache().await();
        installPlayBilling();
    }

    /**
     * Starts the material library's snackbar queue afresh, as a new process would. Robolectric keeps it from test to
     * test, and an earlier test's snackbar stays current there because its activity is never closed; a new snackbar
     * then waits behind it, held only weakly, so that a garbage collection could drop it before it shows.
     */
    private static void dropSnackbarQueue() throws ReflectiveOperationException {
        Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    /** Registers the billing stand-in as the Play Store's billing service and answers binds to it with its binder. */
    private void installPlayBilling() {
        PlayBillingService.setOwned(false);
        ComponentName service = new ComponentName(PlayBillingService.PACKAGE, PlayBillingService.class.getName());
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service, new IntentFilter(PlayBillingService.ACTION_BIND));
        Intent bind = new Intent(PlayBillingService.ACTION_BIND).setPackage(PlayBillingService.PACKAGE)
                .setComponent(service);
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
                bind, service, new PlayBillingService(context));
    }

    /**
     * Runs the purchase screen that the billing library starts from the activity, as Android would: its proxy activity
     * opens the store's buy screen for a result, and the stand-in's answer to that screen is returned to it.
     */
    protected static void answerBuyScreen(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        Activity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, purchase).setup().get();
        ShadowActivity.IntentSenderRequest buyScreen = shadowOf(proxy).getLastIntentSenderRequest();
        shadowOf(proxy).getNextStartedActivity(); // the store's buy screen, whose answer the stand-in gives
        shadowOf(proxy).callOnActivityResult(buyScreen.requestCode, PlayBillingService.buyScreenResultCode(),
                PlayBillingService.buyScreenResult());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        try {
            // Runs what the test left queued, such as ButterKnife's re-enabling of clicks after the last one.
            shadowOf(Looper.getMainLooper()).idle();
            // Lets the app's io work that is still running, such as a cache write, end before the next test clears the cache.
            long end = System.currentTimeMillis() + 10_000;
            while (IO.getActiveCount() > 0 && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        } finally {
            // Even after a failed test, so that the next one gets the port.
            server.stop();
        }
    }

    /** Runs the OAuth flow through the app's API client, answering the authorization page as a browser would. */
    protected static AccessToken authorize(String screenName) throws Exception {
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
        TwitterAPIClient client = new TwitterAPIClient(twitter);
        RequestToken requestToken = client.getOAuthRequestToken().toBlocking().value();
        String callback = answerAuthorizationPage(requestToken.getAuthorizationURL(), screenName);
        String verifier = android.net.Uri.parse(callback).getQueryParameter("oauth_verifier");
        return client.getOAuthAccessToken(requestToken, verifier).toBlocking().value();
    }

    /** Signs in on the authorization page as the given user and returns the callback URL it redirects to. */
    protected static String answerAuthorizationPage(String authorizationUrl, String screenName) throws Exception {
        HttpURLConnection connection =
                (HttpURLConnection) new URL(authorizationUrl + "&screen_name=" + screenName).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }

    /** Stores an account of the stand-in's seed user as the sign-in does, and makes it the current one. */
    protected AccessToken signIn(String screenName) throws Exception {
        AccessToken token = authorize(screenName);
        TwitterUtils.addAccessToken(context, token);
        TwitterUtils.setCurrentUserIndex(context, TwitterUtils.getAccountCount(context) - 1);
        UserManager.clearInstance();
        return token;
    }

    /** Holds the AsyncTasks started from now on, as a slow network would, until {@link #release} runs them. */
    protected static List<Runnable> holdAsyncTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Stops holding and runs the held AsyncTasks' background work in order; their results wait for the main looper. */
    protected static void release(List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
    }

    /** Runs the main looper, letting background threads finish, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the background work that is running now finish and its results reach the main thread. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
