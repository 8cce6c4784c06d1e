/*
 * Exercises the settings screen under Robolectric. Each boolean setting is flipped from its row
 * and back from its checkbox, and the text size is picked from a list dialog. The choices are then
 * checked in SettingPrefs and on the rows of a running main screen's home timeline. Clearing the
 * timeline caches goes through a confirm dialog, with the io scheduler held so the progress dialog
 * can be seen, and ends by starting the main screen with FLAG_ACTIVITY_CLEAR_TOP. The helpers lay
 * the RecyclerView out at fixed sizes so that rows exist to inspect, and they idle the main looper
 * so that dialog clicks take effect.
 */
package net.zenritra.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.zenritra.twitter.fragment.TimelineFragment;
import net.zenritra.twitter.utils.manager.TimelineCacheManager;
import net.zenritra.twitter.utils.prefs.SettingPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import stub.twitterapi.ApiState;

/** The settings screen, where each setting is read, clearing the timeline caches and the licences. */
public class SettingsTest extends AppTestCase {

    @Test
    public void eachSettingTogglesFromRowAndCheckboxAndIsStored() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each pair is a row button followed by its checkbox; entry i must line up with stored[i]
        // and defaults[i], so the three arrays have to stay in the same order.
        int[][] views = {
                {R.id.btnSettingsUseDarkTheme, R.id.checkSettingsUseDarkTheme},
                {R.id.btnSettingsShowShortcut, R.id.checkSettingsShowShortcut},
                {R.id.btnSettingsInlinePreview, R.id.checkSettingsInlinePreview},
                {R.id.btnSettingsRefreshWhenAppOpens, R.id.checkSettingsRefreshWhenAppOpens},
                {R.id.btnSettingsScrollToTopAfterRefresh, R.id.checkSettingsScrollToTopAfterRefresh}};
        BooleanSupplier[] stored = {
                () -> SettingPrefs.isUseDarkTheme(context), () -> SettingPrefs.isShowShortcut(context),
                () -> SettingPrefs.isInlinePreview(context), () -> SettingPrefs.isRefreshWhenAppOpens(context),
                () -> SettingPrefs.isScrollToTopAfterRefresh(context)};
        // Expected values on a fresh install: dark theme off, the other four settings on.
        boolean[] defaults = {false, true, true, true, true};
        // For each setting, both the pref and the checkbox start at the default, a row click flips
        // both, and a checkbox click flips them back, so every setting ends where it began and the
        // later steps start from defaults.
        for (int i = 0; i < views.length; i++) {
            CheckBox check = activity.findViewById(views[i][1]);
            assertEquals(defaults[i], stored[i].getAsBoolean());
            assertEquals(defaults[i], check.isChecked());
            activity.findViewById(views[i][0]).performClick();
            assertEquals(!defaults[i], stored[i].getAsBoolean());
            assertEquals(!defaults[i], check.isChecked());
            check.performClick();
            assertEquals(defaults[i], stored[i].getAsBoolean());
            assertEquals(defaults[i], check.isChecked());
        }
        TextView size = activity.findViewById(R.id.txtSettingsTweetTextSizeValue);
        assertEquals(activity.getString(R.string.settings_view_tweet_text_size_medium), size.getText().toString());
        // Index 4 is the extra-large entry of the size dialog, which is expected to store the
        // value 18.
        chooseTextSize(activity, 4);
        assertEquals(18, SettingPrefs.getTweetTextSize(context));
        assertEquals(activity.getString(R.string.settings_view_tweet_text_size_extra_large), size.getText().toString());
        // Stored: a new settings screen shows the chosen values.
        activity.findViewById(R.id.btnSettingsShowShortcut).performClick();
        // A second activity built from scratch has to read the prefs again, so it proves the
        // values were stored and not just held in the first screen's views.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.checkSettingsShowShortcut)).isChecked());
        assertEquals(activity.getString(R.string.settings_view_tweet_text_size_extra_large),
                ((TextView) again.findViewById(R.id.txtSettingsTweetTextSizeValue)).getText().toString());
    }

    @Test
    public void timelineFollowsTheSettings() throws Exception {
        signIn("alice");
        // The picture bytes and type give the newest tweet a medium, so the row's media strip can
        // be checked against the inline preview setting.
        ApiState.Tweet photo = server.state().addTweet("bob", "Crust close-up");
        photo.picture = new byte[]{1};
        photo.pictureType = "png";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // More than three rows means the first page has loaded, so position 0 is the new photo
        // tweet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        View row = firstRow(list);
        assertTrue(((TextView) row.findViewById(R.id.txtText)).getText().toString().startsWith("Crust close-up"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutShortcut).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.scrollMedias).getVisibility());
        // The default size is 14sp; getTextSize reports pixels, so the expected value goes through
        // sp() and is compared within 0.01.
        assertEquals(sp(main, 14), ((TextView) row.findViewById(R.id.txtText)).getTextSize(), 0.01);
        assertEquals(R.color.text_secondary_light, themeSecondaryText(main));
        // Scroll-to-top is on by default, so a refresh after scrolling to the end must bring the
        // list back to row 0.
        assertEquals(0, firstVisibleAfterRefresh(main, list, "Warm rolls"));
        int rows = list.getAdapter().getItemCount();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Shortcut is turned off through its row and inline preview through its checkbox; size
        // index 0 is expected to give 12sp. The already open main screen must reflect this once
        // firstRow lays its list out again.
        settings.findViewById(R.id.btnSettingsShowShortcut).performClick();
        settings.findViewById(R.id.checkSettingsInlinePreview).performClick();
        chooseTextSize(settings, 0);
        row = firstRow(list);
        assertEquals(View.GONE, row.findViewById(R.id.layoutShortcut).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.scrollMedias).getVisibility());
        assertEquals(sp(main, 12), ((TextView) row.findViewById(R.id.txtText)).getTextSize(), 0.01);

        // A main screen opened again shows the cached rows and fetches the newer tweet.
        server.state().addTweet("bob", "Fetched on open");
        RecyclerView reopened = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.recycler_view);
        // Refresh-on-open is still on, so a newly built main screen fetches the newer tweet and
        // shows more rows than before.
        waitFor(() -> reopened.getAdapter().getItemCount() > rows);
        // The count after that fetch is what the next main screen should show from the cache
        // alone.
        int cached = reopened.getAdapter().getItemCount();

        // Dark theme shows on the next screen; without refresh-on-open that screen shows only the cached rows,
        // and without scroll-to-top a refresh leaves the list where it was.
        settings.findViewById(R.id.btnSettingsUseDarkTheme).performClick();
        settings.findViewById(R.id.btnSettingsRefreshWhenAppOpens).performClick();
        settings.findViewById(R.id.checkSettingsScrollToTopAfterRefresh).performClick();
        server.state().addTweet("bob", "Not fetched on open");
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.color.text_secondary_dark, themeSecondaryText(next));
        RecyclerView nextList = next.findViewById(R.id.recycler_view);
        // The wait only ensures that the cached rows are shown; settle then lets any late load
        // finish, and an unchanged count proves the newest tweet was not fetched.
        waitFor(() -> nextList.getAdapter().getItemCount() >= cached);
        settle();
        assertEquals(cached, nextList.getAdapter().getItemCount());
        // A position above 0 means the refresh left the list scrolled where it was.
        assertTrue(firstVisibleAfterRefresh(next, nextList, "Cold rolls") > 0);
    }

    /** Scrolls the home timeline to its end, refreshes it as a pull does with a new tweet there; the first row shown then. */
    private int firstVisibleAfterRefresh(MainActivity main, RecyclerView list, String newTweet) {
        int rows = list.getAdapter().getItemCount();
        list.scrollToPosition(rows - 1);
        layout(list);
        // The list must first be off position 0, or a result of 0 would prove nothing about
        // scroll-to-top.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        server.state().addTweet("carol", newTweet);
        // The TimelineFragment that owns this list is found by identity of its RecyclerView, and
        // its onRefresh is called directly, as the pull gesture would.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.recycler_view) == list) ((TimelineFragment) f).onRefresh();
        }
        waitFor(() -> list.getAdapter().getItemCount() > rows);
        // Idling the looper for two seconds lets delayed work posted after the refresh, such as a
        // scroll, run before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layout(list);
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void clearingTimelineCachesAsksShowsProgressEmptiesBothAndReturnsToMain() throws Exception {
        signIn("alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        // Rows are in the disk cache once they load without the memory cache.
        TimelineCacheManager cache = TimelineCacheManager.getInstance(context);
        // The memory cache is cleared on each attempt so that cachedRows counts only what has
        // reached the disk; the wait passes once the rows have been written.
        waitFor(() -> {
            cache.clearMemoryCache().await();
            return cachedRows() > 0;
        });
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Answering no must leave the cache intact and start no activity.
        clickClearAndAnswer(settings, DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertTrue(cachedRows() > 0);
        assertNull(shadowOf(settings).getNextStartedActivity());

        // The clear waits on a held io scheduler, so the progress dialog can be seen while it runs.
        TestScheduler io = new TestScheduler();
        // Every io scheduler is routed to this TestScheduler, so the clear stays pending until
        // triggerActions and the loading dialog can be observed.
        RxJavaHooks.setOnIOScheduler(s -> io);
        try {
            clickClearAndAnswer(settings, DialogInterface.BUTTON_POSITIVE);
            DialogFragment progress = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("loading");
            assertNotNull(progress);
            assertTrue(progress.getDialog().isShowing());
            io.triggerActions();
        } finally {
            // The hook is reset in finally so that a failed assertion cannot leave the held
            // scheduler in place for later tests.
            RxJavaHooks.reset();
        }
        // Idling delivers the clear's result on the main thread, which dismisses the loading
        // dialog and starts the main screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("loading"));
        assertEquals(0, cachedRows());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void openSourceLicencesDialogListsTheNotices() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.open_source_licenses).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's WebView is found by walking its decor view, and the HTML it last loaded is
        // checked for each name; the name doubles as the assertion message.
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        for (String name : new String[]{"Glide", "RxJava", "Twitter4J", "LicensesDialog", "Apache"}) {
            assertTrue(name, html.contains(name));
        }
    }

    /**
     * Opens the confirm dialog from the clear row, checks its message, presses the given button
     * and idles the main looper so the click's follow-up work runs.
     */
    private void clickClearAndAnswer(SettingsActivity settings, int button) {
        settings.findViewById(R.id.clear_timeline_caches).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(settings.getString(R.string.settings_clear_timeline_caches_dialog_message),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int cachedRows() {
        // Blocks until loadCache for timeline 0 completes and returns how many rows it emitted.
        return TimelineCacheManager.getInstance(context).loadCache(0, 1000, 100).count().toBlocking().single();
    }

    /** Picks the size at the index of the text size dialog that the size row opens. */
    private static void chooseTextSize(SettingsActivity activity, int index) {
        activity.findViewById(R.id.btnSettingsTweetTextSize).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click goes to the dialog's list with a null view and both position and id set to the
        // index.
        dialog.getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View firstRow(RecyclerView list) {
        layout(list);
        // The list is laid out first so that a view holder for position 0 has been created and
        // bound.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static void layout(RecyclerView list) {
        // An exact 1080x800 pixel frame makes the RecyclerView bind rows; with enough rows the
        // list is taller than this and can scroll off position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
    }

    private static float sp(Activity activity, int size) {
        // Converts sp to pixels with the activity's display metrics, matching the units of
        // TextView.getTextSize.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.getResources().getDisplayMetrics());
    }

    private static int themeSecondaryText(Activity activity) {
        TypedValue value = new TypedValue();
        // Resolving with references followed gives the colour resource behind textColorSecondary,
        // which tells the light theme from the dark one.
        activity.getTheme().resolveAttribute(android.R.attr.textColorSecondary, value, true);
        return value.resourceId;
    }

    private static <V extends View> V find(View root, Class<V> type) {
        // A depth-first search that returns the root if it matches, otherwise the first match in
        // child order, or null if there is none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
