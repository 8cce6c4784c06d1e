/*
 * Checks both ad states as AdUtils reports them. With ads on, the tweet and user details screens
 * each hold one banner view and About offers a store review. With ads off, the banners collapse,
 * the remove-ads drawer item is hidden and About's version line says ad-free. The purchase tests
 * open the remove-ads screen from the drawer, which binds to the PlayBillingService that the base
 * class registers. That service either answers the buy screen unpaid or reports the item owned, as
 * each test sets with setOwned.
 */
package net.zenritra.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Collections;

import net.zenritra.twitter.utils.ads.AdUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.playbilling.PlayBillingService;

/**
 * Remove ads, the banners of the details screens and the About dialog, as AdUtils says; the remove-ads purchase
 * against Google Play's billing stand-in.
 */
public class AdsTest extends AppTestCase {

    @Test
    public void withAdsOnBannersShowAndAboutOffersReview() throws Exception {
        signIn("alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With ads on, the version line carries no ad-free suffix.
        assertAbout(main, "Version 1.1.0");
        View review = main.getSupportFragmentManager().findFragmentByTag("AboutAppFragment").getView()
                .findViewById(R.id.about_app_review);
        review.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The review item starts a view intent for the store's page of the app's package.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=net.zenritra.twitter", store.getDataString());

        // Tweet 1014 and user 1001 open the two details screens; banner() also checks that the
        // container is visible, since it has a child.
        assertEquals(1, banner(Robolectric.buildActivity(TweetDetailsActivity.class,
                TweetDetailsActivity.createIntentById(context, 1014)).setup().get()).getChildCount());
        assertEquals(1, banner(Robolectric.buildActivity(UserDetailsActivity.class,
                UserDetailsActivity.createIntentForId(context, 1001)).setup().get()).getChildCount());
    }

    @Test
    public void removeAdsUnpaidInTheStoreSaysFailedClosesAndKeepsAds() throws Exception {
        signIn("alice");
        BillingActivity activity = openRemoveAds(Robolectric.buildActivity(MainActivity.class).setup().get());
        // No purchase is owned, so the billing library opens the buy screen, and answerBuyScreen
        // returns PlayBillingService's unpaid answer to it.
        answerBuyScreen(activity);
        // The screen closes itself after the failed purchase, so the test waits for that before
        // reading the toast.
        waitFor(activity::isFinishing);
        assertEquals(context.getString(R.string.message_failed_purchase), ShadowToast.getTextOfLatestToast());
        assertTrue(AdUtils.isAdsEnabled(context));
        // Only a completed purchase turns ads off: neither no purchase nor a pending one does.
        Purchase pending = new Purchase("{\"purchaseState\":4,\"purchaseToken\":\"t\"}", "sig");
        // Both calls pass an OK code, so only the purchase list decides the outcome: first an
        // empty list, then one pending purchase.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.emptyList());
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(pending));
        assertTrue(AdUtils.isAdsEnabled(context));
    }

    @Test
    public void removeAdsOwnedInTheStoreTurnsAdsOffAndHidesTheItem() throws Exception {
        signIn("alice");
        // With the item owned, the screen turns ads off without a buy screen, so no
        // answerBuyScreen call is needed before it finishes.
        PlayBillingService.setOwned(true);
        BillingActivity activity = openRemoveAds(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitFor(activity::isFinishing);
        assertEquals(context.getString(R.string.message_ads_have_been_removed), ShadowToast.getTextOfLatestToast());
        assertFalse(AdUtils.isAdsEnabled(context));
        // A newly built MainActivity reflects the flag the purchase turned off: its remove-ads
        // item is gone.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.navigation_remove_ads).getVisibility());
    }

    @Test
    public void withAdsOffBannersCollapseAndAboutSaysAdFree() throws Exception {
        signIn("alice");
        // The flag is set directly, skipping the purchase, so only the screens' reaction to it is
        // checked.
        AdUtils.setAdsEnabled(context, false);
        // banner() now also requires the empty container to be GONE.
        assertEquals(0, banner(Robolectric.buildActivity(TweetDetailsActivity.class,
                TweetDetailsActivity.createIntentById(context, 1014)).setup().get()).getChildCount());
        assertEquals(0, banner(Robolectric.buildActivity(UserDetailsActivity.class,
                UserDetailsActivity.createIntentForId(context, 1001)).setup().get()).getChildCount());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.navigation_remove_ads).getVisibility());
        // With ads off, About appends " (ad-free)" to the version.
        assertAbout(main, "Version 1.1.0 (ad-free)");
    }

    /** Opens About from the drawer and checks the version line. */
    private static void assertAbout(MainActivity main, String version) {
        // The click goes through a fragment transaction, which runs only once the main looper
        // idles.
        main.findViewById(R.id.navigation_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AboutAppFragment");
        assertTrue(about.getDialog().isShowing());
        assertEquals(version, ((TextView) about.getView().findViewById(R.id.version_name)).getText().toString());
    }

    /** Taps Remove ads in the drawer and opens the purchase screen it starts. */
    private static BillingActivity openRemoveAds(MainActivity main) {
        // Remove ads must be visible here; the tests reach this helper only while ads are on.
        View removeAds = main.findViewById(R.id.navigation_remove_ads);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is built into a BillingActivity, so the test drives the purchase
        // screen directly.
        Intent billing = shadowOf(main).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        return Robolectric.buildActivity(BillingActivity.class, billing).setup().get();
    }

    /** The banner container of a details screen: shown with an ad view, or collapsed and empty. */
    private static ViewGroup banner(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.layoutAd);
        // Checks that the container's visibility matches its content, VISIBLE with a child and
        // GONE when empty, which the assertions in both ad states rely on.
        assertEquals(container.getChildCount() > 0 ? View.VISIBLE : View.GONE, container.getVisibility());
        return container;
    }

    private static BillingResult result(int code) {
        // Only the response code matters to the listener calls in these tests; the debug message
        // stays unset.
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
