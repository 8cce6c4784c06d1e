/*
 * Binds SearchResultActivity's view fields by looking up each id in the given source view, and
 * routes taps on the tweet button to onTweetButtonClick. Every lookup is required, so a layout
 * lacking any of these ids makes ButterKnife throw during construction rather than leaving a null
 * field. unbind undoes this once: it nulls the fields, detaches the button listener and throws on
 * a second call.
 */
package net.zenritra.twitter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

public class SearchResultActivity_ViewBinding implements Unbinder {
    private SearchResultActivity target;

    private View tweetButtonView;

    public SearchResultActivity_ViewBinding(final SearchResultActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field in the exception message if the view is missing
        // or has the wrong type.
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.noStatusView = Utils.findRequiredViewAsType(source, R.id.no_status, "field 'noStatusView'", TextView.class);
        // The button is kept in a field only so unbind can remove its listener.
        view = Utils.findRequiredView(source, R.id.tweet_button, "method 'onTweetButtonClick'");
        tweetButtonView = view;
        // ButterKnife's debouncing listener ignores rapid repeat taps, so one quick double tap
        // does not open two tweet screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTweetButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        SearchResultActivity target = this.target;
        // The target is cleared first, so a second unbind sees null and throws instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.coordinatorLayout = null;
        target.appBarLayout = null;
        target.toolbar = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.progressBar = null;
        target.noStatusView = null;

        // Detaching the listener drops the reference from the view back to the Activity.
        tweetButtonView.setOnClickListener(null);
        tweetButtonView = null;
    }
}
